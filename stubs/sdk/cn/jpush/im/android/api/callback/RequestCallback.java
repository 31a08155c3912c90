// Stand-in for the JMessage IM SDK (not served by any registry): result carrying a value of type T.
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
