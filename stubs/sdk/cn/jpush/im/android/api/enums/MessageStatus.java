// Stand-in for the JMessage IM SDK (not served by any registry): a message's state (created until sent).
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_success, send_fail
}
