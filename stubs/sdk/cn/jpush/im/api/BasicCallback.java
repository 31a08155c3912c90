// Stand-in for the JMessage IM SDK (not served by any registry): result of an IM call, 0 on success, an error code otherwise.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
