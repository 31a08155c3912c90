// Stand-in for the JMessage IM SDK (not served by any registry): options for sending a message (kept, not acted on in one process).
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
    private boolean retainOffline = true;

    public void setRetainOffline(boolean retainOffline) {
        this.retainOffline = retainOffline;
    }

    public boolean isRetainOffline() {
        return retainOffline;
    }
}
