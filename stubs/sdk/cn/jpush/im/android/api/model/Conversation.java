// Stand-in for the JMessage IM SDK (not served by any registry): a group's conversation: its messages (oldest first) and each user's unread count.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
    private static final Map<Long, Conversation> all = new HashMap<>();
    private final long groupId;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> unread = new HashMap<>();

    private Conversation(long groupId) {
        this.groupId = groupId;
    }

    public static Conversation createGroupConversation(long groupId) {
        return of(groupId, true);
    }

    /** The group's conversation in this process; made when missing if create is set, else null. */
    public static synchronized Conversation of(long groupId, boolean create) {
        Conversation c = all.get(groupId);
        if (c == null && create) {
            all.put(groupId, c = new Conversation(groupId));
        }
        return c;
    }

    public static synchronized List<Conversation> getAll() {
        return new ArrayList<>(all.values());
    }

    public synchronized Message createSendMessage(MessageContent content) {
        Message message = new Message(groupId, JMessageClient.getMyInfo(), content);
        messages.add(message);
        return message;
    }

    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** Newest first: skips offset messages from the newest, then gives at most limit. */
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> page = new ArrayList<>();
        for (int i = messages.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
            page.add(messages.get(i));
        }
        return page;
    }

    public synchronized int getUnReadMsgCnt() {
        Integer n = unread.get(me());
        return n == null ? 0 : n;
    }

    public synchronized boolean resetUnreadCount() {
        unread.remove(me());
        return true;
    }

    /** Counts one more unread message for userName. */
    public synchronized void countUnread(String userName) {
        Integer n = unread.get(userName);
        unread.put(userName, n == null ? 1 : n + 1);
    }

    private static String me() {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? null : me.getUserName();
    }
}
