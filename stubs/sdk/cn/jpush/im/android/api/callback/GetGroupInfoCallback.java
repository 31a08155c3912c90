// Stand-in for the JMessage IM SDK (not served by any registry): result with one group's info.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {
    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);
}
