// Stand-in for the JMessage IM SDK (not served by any registry): event of a tapped notification (the stand-in posts none, so it carries no message).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {
    public Message getMessage() {
        return null;
    }
}
