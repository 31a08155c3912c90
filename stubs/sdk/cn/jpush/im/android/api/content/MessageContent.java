// Stand-in for the JMessage IM SDK (not served by any registry): base of a message's content.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
