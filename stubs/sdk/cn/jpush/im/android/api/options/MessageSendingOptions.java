// Stand-in for the JMessage IM SDK (not served by any registry): options for sending a message (not acted on in one process).
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
    public void setRetainOffline(boolean retainOffline) {
    }
}
