// Stand-in for the JMessage IM SDK (not served by any registry): result with the ids of the logged-in user's groups.
package cn.jpush.im.android.api.callback;

import java.util.List;

public abstract class GetGroupIDListCallback {
    public abstract void gotResult(int responseCode, String responseMessage, List<Long> groupIDList);
}
