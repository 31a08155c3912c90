// Stand-in for the JMessage IM SDK (not served by any registry): a message of a group conversation, its sender, time, status and send callback.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * Holds the group id, sender, content and status in memory, and stores the send callback for the
 * stub client's sendMessage to run.
 */
public class Message {
    private final long groupId;
    private final UserInfo fromUser;
    private final MessageContent content;
    private final long createTime = System.currentTimeMillis();
    private MessageStatus status = MessageStatus.created;
    private BasicCallback onSendComplete;

    public Message(long groupId, UserInfo fromUser, MessageContent content) {
        this.groupId = groupId;
        this.fromUser = fromUser;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTargetID() {
        return String.valueOf(groupId);
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }
}
