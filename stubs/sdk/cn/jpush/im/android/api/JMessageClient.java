// Stand-in for the JMessage IM SDK (not served by any registry): users, groups, conversations and messages kept in memory in this process; results come back on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps users, passwords, groups, members and event receivers in static maps in this process, so
 * accounts and groups last only as long as the process and are shared by every caller in it. The
 * real SDK keeps them on the JMessage server instead. Each call checks this state under the class
 * lock and posts its callback to the main looper. sendMessage hands events to the receivers of the
 * other group members, calling onEvent at once and posting onEventMainThread.
 */
public class JMessageClient {
    public static final int USER_NOT_EXIST = 801003, INVALID_PASSWORD = 801004, USER_EXIST = 898001,
            GROUP_NOT_EXIST = 898002, NOT_GROUP_MEMBER = 810007, NOT_LOGIN = 871300;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<Long, GroupInfo> groups = new LinkedHashMap<>();
    private static final Map<Long, Set<String>> members = new HashMap<>();
    /** Each receiver with the user logged in when it registered (null: whoever is logged in). */
    private static final List<Object[]> receivers = new ArrayList<>();
    private static volatile UserInfo me;
    private static long nextGroupId = 10001;

    /**
     * Does nothing in this stub, whereas the real SDK starts its service here, so no setup is
     * needed before register or login.
     */
    public static void init(Context context) {
    }

    public static synchronized void register(String userName, String password, RegisterOptionalUserInfo info, BasicCallback callback) {
        int code = users.containsKey(userName) ? USER_EXIST : 0;
        if (code == 0) {
            users.put(userName, new UserInfo(userName, info == null ? "" : info.getNickname()));
            passwords.put(userName, password);
        }
        result(callback, code);
    }

    public static synchronized void login(String userName, String password, BasicCallback callback) {
        // Checks the password against the in-memory map rather than a server.
        int code = !users.containsKey(userName) ? USER_NOT_EXIST : !passwords.get(userName).equals(password) ? INVALID_PASSWORD : 0;
        if (code == 0) {
            me = users.get(userName);
        }
        result(callback, code);
    }

    public static synchronized void logout() {
        me = null;
    }

    public static UserInfo getMyInfo() {
        return me;
    }

    public static synchronized void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me != null && info != null && field == UserInfo.Field.nickname) {
            me.setNickname(info.getNickname());
        }
        result(callback, me == null || info == null ? NOT_LOGIN : 0);
    }

    public static synchronized void registerEventReceiver(Object receiver) {
        unRegisterEventReceiver(receiver);
        receivers.add(new Object[]{receiver, me == null ? null : me.getUserName()});
    }

    public static synchronized void unRegisterEventReceiver(Object receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i)[0] == receiver) {
                receivers.remove(i);
            }
        }
    }

    public static void enterGroupConversation(long groupId) {
    }

    public static void exitConversation() {
    }

    public static synchronized void createPublicGroup(String groupName, String groupDesc, final CreateGroupCallback callback) {
        final int code = me == null ? NOT_LOGIN : 0;
        final long id = code == 0 ? nextGroupId++ : 0;
        if (code == 0) {
            groups.put(id, new GroupInfo(groupName));
            members.put(id, new LinkedHashSet<String>());
            members.get(id).add(me.getUserName());
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, desc(code), id);
            }
        });
    }

    public static synchronized void addGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        int code = me == null ? NOT_LOGIN : !groups.containsKey(groupId) ? GROUP_NOT_EXIST : 0;
        for (int i = 0; code == 0 && i < userNames.size(); i++) {
            code = users.containsKey(userNames.get(i)) ? 0 : USER_NOT_EXIST;
        }
        if (code == 0) {
            members.get(groupId).addAll(userNames);
        }
        result(callback, code);
    }

    public static synchronized void getGroupIDList(final GetGroupIDListCallback callback) {
        final int code = me == null ? NOT_LOGIN : 0;
        final List<Long> ids = code == 0 ? new ArrayList<Long>() : null;
        for (long id : groups.keySet()) {
            if (code == 0 && members.get(id).contains(me.getUserName())) {
                ids.add(id);
            }
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, desc(code), ids);
            }
        });
    }

    public static synchronized void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo info = me == null ? null : groups.get(groupId);
        final int code = me == null ? NOT_LOGIN : info == null ? GROUP_NOT_EXIST : 0;
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, desc(code), info);
            }
        });
    }

    public static synchronized void getGroupMembers(long groupId, final RequestCallback<List<GroupMemberInfo>> callback) {
        final int code = me == null ? NOT_LOGIN : !groups.containsKey(groupId) ? GROUP_NOT_EXIST : 0;
        final List<GroupMemberInfo> list = code == 0 ? new ArrayList<GroupMemberInfo>() : null;
        if (code == 0) {
            for (String name : members.get(groupId)) {
                list.add(new GroupMemberInfo(users.get(name)));
            }
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, desc(code), list);
            }
        });
    }

    public static Conversation getGroupConversation(long groupId) {
        return Conversation.of(groupId, false);
    }

    public static int getAllUnReadMsgCount() {
        int n = 0;
        for (Conversation c : Conversation.getAll()) {
            n += c.getUnReadMsgCnt();
        }
        return n;
    }

    /** Stores the message as sent, counts it unread for the other members and hands a MessageEvent to their receivers. */
    public static void sendMessage(Message message) {
        List<Object[]> targets = new ArrayList<>();
        int code;
        synchronized (JMessageClient.class) {
            long groupId = Long.parseLong(message.getTargetID());
            Set<String> group = members.get(groupId);
            String sender = message.getFromUser() == null ? null : message.getFromUser().getUserName();
            code = me == null || sender == null ? NOT_LOGIN : group == null ? GROUP_NOT_EXIST : !group.contains(sender) ? NOT_GROUP_MEMBER : 0;
            message.setStatus(code == 0 ? MessageStatus.send_success : MessageStatus.send_fail);
            if (code == 0) {
                Conversation conversation = Conversation.of(groupId, true);
                for (String user : group) {
                    if (!user.equals(sender)) {
                        conversation.countUnread(user);
                    }
                }
                for (Object[] r : receivers) {
                    String owner = r[1] != null ? (String) r[1] : me.getUserName();
                    if (!owner.equals(sender) && group.contains(owner)) {
                        targets.add(r);
                    }
                }
            }
        }
        result(message.getOnSendCompleteCallback(), code);
        MessageEvent event = new MessageEvent(message);
        for (Object[] r : targets) {
            deliver(r[0], event);
        }
    }

    /** Calls the receiver's onEvent(event) at once and posts its onEventMainThread(event) to the main thread. */
    private static void deliver(final Object receiver, final Object event) {
        for (final Method m : receiver.getClass().getMethods()) {
            if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            Runnable call = new Runnable() {
                public void run() {
                    try {
                        m.invoke(receiver, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            if (m.getName().equals("onEvent")) {
                call.run();
            } else if (m.getName().equals("onEventMainThread")) {
                post(call);
            }
        }
    }

    private static void result(final BasicCallback callback, final int code) {
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.gotResult(code, desc(code));
                }
            });
        }
    }

    private static String desc(int code) {
        return code == 0 ? "Success" : "error " + code;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
