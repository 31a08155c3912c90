/*
 * Opens a JMessage group chat and, when needed, finds or builds the group first. initView decides
 * the group name to look for from intent extras or stored preferences. initGroup, getGroupName and
 * hasInGroup then search the user's groups for that name and check membership. Each path ends in
 * createGroup, which routes on the flags countryCroupExsit and hasInCountryCroup: it opens the
 * chat, shows the not-a-member view, or builds the group from a web service user list. register
 * and init load the conversation. The scroll listener, sendMessage and onEventMainThread share
 * messageList, index and allCount to keep history paging in step with new messages.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ChartAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.jmessage.LoginUnit;
import com.ixnonix.app.util.KeyboardChangeListener;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * <p>
 * description:聊天界
 **/
public class ChatActivity extends BaseActivity {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate through
     * ChatActivity_ViewBinding, so they are null before that call.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.view_content)
    View viewContent;
    @BindView(R.id.view_noin)
    LinearLayout viewNoin;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    /**
     * chartAdapter renders messageList, which is kept oldest first: older pages are inserted at
     * position 0 and new messages are appended at the end.
     */
    private ChartAdapter chartAdapter;
    List<Message> messageList = new ArrayList<>();
    /**
     * Set by init, or by sendMessage if it is still null; the scroll listener and
     * onEventMainThread read it.
     */
    Conversation conversation;

    /**
     * groupName is the title shown; groupJGName is the JMessage group name matched against group
     * info; groupId is the matched or created group, 0 until one is known.
     */
    String groupName;
    String groupJGName;
    long groupId;

    /**
     * countryCroupExsit becomes true once a group named groupJGName is found, and
     * hasInCountryCroup once the stored NetID is seen among its members; createGroup acts on the
     * pair.
     */
    boolean countryCroupExsit = false;   //全国群
    boolean hasInCountryCroup = false;   //是否在全国群

    /**
     * This is the page size for history. index is the offset of the last page loaded and grows by
     * size each time the list reaches its top, and by one for each message sent or received.
     */
    int size = 20;
    int index = 0;
    /**
     * allCount is the number of conversation messages not in created status; top-of-list paging
     * stops once messageList holds that many.
     */
    int allCount = 0;

    List<Message> list = new ArrayList<>();
    int pointType;

    /**
     * Counts getGroupName replies in initGroup so that hasInGroup runs once, after the reply for
     * the last id.
     */
    int count = 0;

    /**
     * Maps member usernames to nicknames; checkGroupMembers fills it and check uses its keys to
     * find web service users who are not yet members.
     */
    Map<String, String> mapMembers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        new LoginUnit().MessageLoginMyUser();

        // initView must run before initGroup, because it sets groupJGName, groupId and the flags
        // that initGroup tests first.
        initView();
        initGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Entering the group conversation and registering this activity as event receiver lets
     * onEventMainThread receive its messages; init then loads the first page.
     */
    private void register() {
        JMessageClient.enterGroupConversation(groupId);
        JMessageClient.registerEventReceiver(this);
        viewContent.setVisibility(View.GONE);
        ivMore.setVisibility(View.VISIBLE);
        init();
    }


    @Override
    protected void onDestroy() {
        // Leaving the conversation and unregistering stops MessageEvent delivery to this destroyed
        // activity.
        JMessageClient.exitConversation();
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * <p>
     * description:    初始化控件
     **/
    private void initView() {
        initTileView("群聊");
        chartAdapter = new ChartAdapter(this, messageList);
        pointType = getIntent().getIntExtra("pointType", 0); //0 全部  1 重点测报户  2 普通测报户
        // A groupJGName extra means the caller already knows the group, so groupId comes from the
        // intent and both flags are set, which lets initGroup skip the lookup. Otherwise the name
        // is the stored groupId, plus ZD for pointType 1 or PT for 2; for example, stored 1001
        // with pointType 1 gives 1001ZD.
        String temp = getIntent().getStringExtra("groupJGName");
        if (null != temp) {
            groupJGName = temp;
            groupId = getIntent().getLongExtra("groupId", 0);
            hasInCountryCroup = true;
            countryCroupExsit = true;
        } else {
            if (pointType == 1) {
                groupJGName = SharedPreUtil.read("groupId") + "ZD";
            } else if (pointType == 2) {
                groupJGName = SharedPreUtil.read("groupId") + "PT";
            } else {
                groupJGName = SharedPreUtil.read("groupId");
            }
        }


        // Derives the title from the stored group name. For example, stored name X测报群 with
        // groupJGName 1001PT gives X普通点测报群; a name that matches none of the three forms, such as
        // one from the intent, is shown as it is.
        String GroupID = SharedPreUtil.read("groupId");
        String GroupName = SharedPreUtil.read("groupName");
        if (groupJGName.equals(GroupID)) {
            groupName = GroupName;
        } else if (groupJGName.equals(GroupID + "ZD")) {
            groupName = GroupName.replace("测报群", "") + "重点点测报群";
        } else if (groupJGName.equals(GroupID + "PT")) {
            groupName = GroupName.replace("测报群", "") + "普通点测报群";
        } else {
            groupName = groupJGName;
        }


        recyclerView.setAdapter(chartAdapter);


        // At the top of the list this loads the next older page. Trace with allCount 50: init
        // shows 20 at index 0; the first reach of the top sets index 20 and inserts 20 more,
        // giving 40; the next sets index 40 and inserts the last 10, giving 50, and loading stops.
        // Pages come newest first, so inserting each at 0 keeps the list chronological;
        // created-status messages are dropped and allCount is reduced so the size test can still
        // be met.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)) {
                    if (messageList.size() < allCount) {
                        index += size;
                        int before = messageList.size();
                        List<Message> list = conversation.getMessagesFromNewest(index, size);
                        for (Message message : list) {
                            if (message.getStatus() == MessageStatus.created) {
                                allCount--;
                            } else {
                                messageList.add(0, message);
                            }
                        }

                        chartAdapter.notifyDataSetChanged();
                        // Putting the newest inserted item, added minus 1, at the top keeps the
                        // reader where they were instead of jumping to the start of the list.
                        int added = messageList.size() - before;
                        if (added > 0) {
                            recyclerView.scrollToPosition(added - 1);
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(added - 1, 0);
                        }
                    }
                }
            }
        });


        // The send button is enabled only while the field holds text, so onViewClicked never sends
        // an empty string from the UI.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etMessage.getText().toString().equals("")) {
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // When the keyboard opens, this scrolls to the newest message so the keyboard does not
        // cover it.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int i) {
                if (isShow && messageList.size() > 0) {
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Passes the group's name to resultBack, or an empty string if the lookup fails.
     */
    private void getGroupName(long groupId, final ResultBack resultBack) {
        JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
            @Override
            public void gotResult(int i, String s, GroupInfo groupInfo) {
                String groupName = (i == 0 && groupInfo != null) ? groupInfo.getGroupName() : "";
                resultBack.onResultBack(groupName);
            }
        });
    }

    private void initGroup() {

        // Set by initView when the intent named the group, so no lookup is needed.
        if (countryCroupExsit && hasInCountryCroup) {
            dismissDialog();
            register();
            return;
        }

        JMessageClient.getGroupIDList(new GetGroupIDListCallback() {
            @Override
            public void gotResult(int i, String s, final List<Long> list) {
                // An empty id list makes createGroup run and the loop run zero times, so
                // hasInGroup is not reached; a null list returns right after createGroup.
                if (null == list || list.size() == 0) {
                    createGroup();
                    if (null == list) {
                        return;
                    }
                }

                // Replies arrive asynchronously and in any order. Each reply whose name equals
                // groupJGName sets groupId, so if several match, the last reply wins; count
                // triggers hasInGroup after the final reply.
                for (final Long id : list) {
                    getGroupName(id, new ResultBack() {
                        @Override
                        public void onResultBack(Object object) {
                            if (object.toString().equals(groupJGName)) {
                                countryCroupExsit = true;
                                groupId = id;
                            }
                            count++;
                            if (count == list.size()) {
                                hasInGroup();
                            }
                        }
                    });
                }
            }

        });
    }


    /**
     * Creates the group if no name matched. Otherwise it checks whether the current NetID is a
     * member. createGroup then opens the chat or shows the not-a-member view.
     */
    private void hasInGroup() {
        if (!countryCroupExsit) {
            createGroup();
        }

        // With a matched group, members are fetched and createGroup is called afterwards whatever
        // the scan finds, so it can pick the chat or the not-a-member view.
        if (countryCroupExsit) {
            JMessageClient.getGroupMembers(groupId, new RequestCallback<List<GroupMemberInfo>>() {
                @Override
                public void gotResult(int responseCode, String responseMessage, List<GroupMemberInfo> memberInfos) {
                    // A null member list leaves hasInCountryCroup false, so createGroup shows
                    // viewNoin rather than building a group.
                    if (null == memberInfos) {
                        createGroup();
                        return;
                    }
                    // Entries without user info are skipped, and the scan stops at the first
                    // username equal to the stored NetID.
                    for (GroupMemberInfo groupMemberInfo : memberInfos) {
                        UserInfo userInfo = groupMemberInfo.getUserInfo();
                        if (null == userInfo) {
                            continue;
                        }
                        if (userInfo.getUserName().equals(SharedPreUtil.read("NetID"))) {
                            hasInCountryCroup = true;
                            break;
                        }
                    }
                    createGroup();
                }
            });
        }
    }

    private void createGroup() {

        // Only the case with no matched group goes on to build one; the two other cases return
        // here.
        if (countryCroupExsit && hasInCountryCroup) {
            dismissDialog();
            register();
            return;
        } else if (countryCroupExsit && !hasInCountryCroup) {
            dismissDialog();
            viewContent.setVisibility(View.GONE);
            viewNoin.setVisibility(View.VISIBLE);
            return;
        } else {
            showDialog("正在创建群组...");
        }

        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        webParams.add(new WebParam("Country", SharedPreUtil.read("Country")));
        webParams.add(new WebParam("nUserType", SharedPreUtil.read("nUserType") + ""));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getCountryUsers", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String callName, String object) {
                try {
                    JSONArray jsonArray = new JSONArray(object);
                    final List<String> userList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String netId = jsonArray.getJSONObject(i).getString("NetID");
                        String name = jsonArray.getJSONObject(i).getString("Name");
                        int PointType = jsonArray.getJSONObject(i).getInt("PointType");
                        int nUserType = jsonArray.getJSONObject(i).getInt("nUserType");
                        // A user is kept when pointType is 0, when their nUserType is not 1, or
                        // when their PointType equals pointType. For example, with pointType 1 a
                        // type-1 user with PointType 2 is left out, while every user of another
                        // type is kept.
                        if (pointType == 0 || nUserType != 1 || PointType == pointType) {
                            // The current user is registered through LoginUnit like the others but
                            // is not put in the list of members to add.
                            if (!netId.equals(SharedPreUtil.read("NetID"))) {
                                userList.add(netId);
                            }
                            new LoginUnit().RegisterTagUser(netId, name);
                        }
                    }

                    // A group is created only when at least one other user qualifies. The callback
                    // takes groupID and adds members without checking responseCode; register then
                    // runs from addGroupMembers's callback.
                    if (userList.size() > 0) {
                        JMessageClient.createPublicGroup(groupJGName, "", new CreateGroupCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage, long groupID) {
                                groupId = groupID;
                                addGroupMembers(userList);
                                dismissDialog();
                            }
                        });
                    } else {
                        makeToast("群组创建失败");
                        dismissDialog();
                    }
                } catch (Exception e) {
                    makeToast("群组创建失败");
                    dismissDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void webserviceCallFailed(String callName, String object) {
                makeToast("群组创建失败");
                dismissDialog();
            }
        });


    }

    /**
     * register runs once the add call returns, whatever its result code; both createGroup and
     * check reach the chat this way.
     */
    private void addGroupMembers(final List<String> usernames) {
        JMessageClient.addGroupMembers(groupId, usernames, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                register();
            }
        });
    }

    /**
     * Gets or creates the conversation, counts all messages into allCount, and replaces
     * messageList with the newest page in oldest-first order. Created-status messages are skipped
     * and subtracted, as in the scroll listener. With index 0 the request is for offset 0 and
     * count 20.
     */
    private void init() {
        initTileView(groupName);
        conversation = JMessageClient.getGroupConversation(groupId);
        if (conversation == null) {
            conversation = Conversation.createGroupConversation(groupId);
        }
        // If no conversation can be obtained, nothing is loaded and messageList keeps its
        // contents.
        if (conversation == null) {
            return;
        }
        allCount = conversation.getAllMessage().size();
        List<Message> list = conversation.getMessagesFromNewest(index, index + size);
        if (list != null) {
            messageList.clear();
            for (Message message : list) {
                if (message.getStatus() == MessageStatus.created) {
                    allCount--;
                } else {
                    messageList.add(0, message);
                }
            }
            chartAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    private void scrollToBottom() {        //滚动到最底部
        // The target position is size minus 1, so an empty list is left alone.
        if (messageList.size() > 0) {
            recyclerView.scrollToPosition(messageList.size() - 1);
        }
    }


    /**
     * The message is shown before it is sent. allCount and index each rise by one so that paging
     * offsets still line up with the conversation's newest-first order; for example, after 3 sends
     * the next top-of-list load starts at offset 23, just past the 20 already shown.
     */
    private void sendMessage(String msg) {
        if (conversation == null) {
            conversation = Conversation.createGroupConversation(groupId);


        }
        Message message = conversation.createSendMessage(new TextContent(msg));
        etMessage.setText("");
        messageList.add(message);
        allCount++;
        index++;
        chartAdapter.notifyDataSetChanged();
        scrollToBottom();
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {

            }
        });
        MessageSendingOptions options = new MessageSendingOptions();
        options.setRetainOffline(false);
        JMessageClient.sendMessage(message);
    }


    @SuppressWarnings("unused")
    public void onEvent(NotificationClickEvent event) {
        Message message = event.getMessage();
    }


    /**
     * Handles each incoming message. Messages whose target id is not this groupId as a string, or
     * that are in created status, are ignored. Accepted ones move allCount and index as
     * sendMessage does, and the unread count is reset because the chat is on screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        Message message = event.getMessage();
        if (!message.getTargetID().equals(String.valueOf(groupId))) {
            return;
        }
        if (message.getStatus() == MessageStatus.created) {
            return;
        }
        allCount++;
        index++;
        messageList.add(message);
        chartAdapter.notifyDataSetChanged();
        conversation.resetUnreadCount();
        scrollToBottom();
    }

    /**
     * The more button opens GroupUserctivity with this group's id and title; the send button posts
     * the field's current text.
     */
    @OnClick({R.id.iv_more, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                Intent intent = new Intent(this, GroupUserctivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
                break;
            case R.id.btn_send:
                sendMessage(etMessage.getText().toString());
                break;
        }
    }

    /**
     * Collects current members into mapMembers and then runs check. A null or empty member list
     * only dismisses the dialog, so check does not run.
     */
    private void checkGroupMembers() {
        showDialog("正在检查成员信息");

        //检查群成员
        JMessageClient.getGroupMembers(groupId, new RequestCallback<List<GroupMemberInfo>>() {
            @Override
            public void gotResult(int i, String s, List<GroupMemberInfo> groupMemberInfos) {
                if (groupMemberInfos == null || groupMemberInfos.size() == 0) {
                    dismissDialog();
                    return;
                }

                for (GroupMemberInfo groupMemberInfo : groupMemberInfos) {
                    UserInfo userInfo = groupMemberInfo.getUserInfo();
                    if (userInfo == null) {
                        continue;
                    }
                    mapMembers.put(userInfo.getUserName(), userInfo.getNickname());
                }

                check();
            }
        });
    }


    /**
     * Adds every web service user whose NetID is not a key in mapMembers, registering each through
     * LoginUnit first; unlike createGroup, no pointType filter applies. register runs at the end
     * after success, a parsing error or a failed request.
     */
    private void check() {

        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        webParams.add(new WebParam("Country", SharedPreUtil.read("Country")));
        webParams.add(new WebParam("nUserType", SharedPreUtil.read("nUserType") + ""));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getCountryUsers", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String callName, String object) {
                try {
                    JSONArray jsonArray = new JSONArray(object);
                    final List<String> userList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String netId = jsonArray.getJSONObject(i).getString("NetID");
                        String name = jsonArray.getJSONObject(i).getString("Name");
                        if (!mapMembers.containsKey(netId)) {
                            new LoginUnit().RegisterTagUser(netId, name);
                            userList.add(netId);
                        }
                    }

                    if (userList.size() > 0) {
                        addGroupMembers(userList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissDialog();
                register();
            }

            @Override
            public void webserviceCallFailed(String callName, String object) {
                dismissDialog();
                register();
            }
        });
    }
}
