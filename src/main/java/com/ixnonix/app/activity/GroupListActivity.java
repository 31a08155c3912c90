package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.view_noin)
    LinearLayout viewNoin;

    ArrayList<Group> groupList = new ArrayList<Group>();
    ArrayList<Group> groupShowList = new ArrayList<Group>();
    GroupAdapter groupAdapter;
    boolean firstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        //注册事件监听
        JMessageClient.registerEventReceiver(this);

        if (firstIn) {
            firstIn = false;
        } else {
            initData();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //注销事件监听
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * 接收消息事件，刷新群列表。
     *
     * @param event 消息事件
     */
    public void onEventMainThread(MessageEvent event) {
        event.getMessage();
        initData();
    }

    private void initView() {
        initTileView("群聊");

        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);

        JMessageClient.getGroupIDList(new GetGroupIDListCallback() {
            @Override
            public void gotResult(int i, String s, final List<Long> list) {
                if (i == 0 && (list == null || list.size() == 0)) {
                    viewNoin.setVisibility(View.VISIBLE);
                    return;
                }

                if (list == null) return;

                for (final Long tmpGroupID : list) {
                    getGroupName(tmpGroupID, new ResultBack(){
                        @Override
                        public void onResultBack(Object data) {
                            if(!data.toString().equals("")){
                                Group group = new Group(tmpGroupID, data.toString());
                                groupList.add(group);
                            }
                            count ++;
                            if(count == list.size()){
                                initData();
                            }
                        }
                    });

                }
            }
        });
    }

    int count = 0;
    private void getGroupName(long tmpGroupID, final ResultBack resultBack) {
        JMessageClient.getGroupInfo(tmpGroupID, new GetGroupInfoCallback() {
            @Override
            public void gotResult(int i, String s, GroupInfo groupInfo) {
                String name = "";
                if (i == 0) {
                    name = groupInfo.getGroupName();
                }
                resultBack.onResultBack(name);
            }
        });
    }


    private void initData() {
        for (int i = 0; i < groupList.size(); i++) {
            Conversation conversation = JMessageClient.getGroupConversation(groupList.get(i).groupId);
            if (conversation != null) {
                groupList.get(i).unReadCount = conversation.getUnReadMsgCnt();

                // 取最新的一条非草稿消息
                for (Message message : conversation.getMessagesFromNewest(0, 3)) {
                    if (message.getStatus() == MessageStatus.created) continue;
                    groupList.get(i).message = message;

                    break;
                }
            }
        }

        groupShowList.clear();
        groupShowList.addAll(groupList);

        groupAdapter.notifyDataSetChanged();
    }

    class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(GroupListActivity.this).inflate(R.layout.item_group, parent, false);
            return new ViewContentHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            ViewContentHolder holder = (ViewContentHolder) viewHolder;

            final Group data = groupShowList.get(position);

            String groupName = getGroupName(data, holder);
            holder.tv_name.setText(groupName);

            holder.badgeView.setBadgeCount(data.unReadCount);
            if (data.unReadCount > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }

            if (data.message == null) {
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_time.setVisibility(View.GONE);

            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_time.setVisibility(View.VISIBLE);

                String content = ((TextContent) data.message.getContent()).getText();
                String from = data.message.getFromUser().getNickname();
                String contentTime = DateTimeTool.getChartTime(data.message.getCreateTime(), 1);

                holder.tv_time.setText(contentTime);
                holder.tv_content.setText(from + ":" + content);
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
                    intent.putExtra("groupId", data.groupId);
                    intent.putExtra("groupJGName", data.groupName);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return groupShowList.size();
        }

        public class ViewContentHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public ImageView iv_head;
            public TextView tv_name;
            public TextView tv_time;
            public TextView tv_content;
            public BadgeView badgeView;

            public ViewContentHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
                tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                tv_time = (TextView) rootView.findViewById(R.id.tv_time);
                tv_time = (TextView) rootView.findViewById(R.id.tv_time);
                tv_content = (TextView) rootView.findViewById(R.id.tv_content);
                badgeView = (BadgeView) rootView.findViewById(R.id.bage_view);
            }
        }

        private String getGroupName(Group group, ViewContentHolder holder) {
            String groupNameAll = SharedPreUtil.read("groupName");
            String groupName = SharedPreUtil.read("groupId");

            if (group.groupName.equals(groupName)) {
                holder.iv_head.setImageResource(R.mipmap.icon_group_all);
                return groupNameAll;
            } else if (group.groupName.equals(groupName + "ZD")) {
                holder.iv_head.setImageResource(R.mipmap.icon_group_zd);
                return groupNameAll.replace("测报群","") + "重点点测报群";
            } else if (group.groupName.equals(groupName + "PT")) {
                holder.iv_head.setImageResource(R.mipmap.icon_group_pt);
                return groupNameAll.replace("测报群","") + "普通点测报群";
            } else {
                holder.iv_head.setImageResource(R.mipmap.icon_group);
                return group.groupName;
            }
        }
    }

    class Group {
        public Long groupId;
        public String groupName;
        public int unReadCount;
        public Message message;

        public Group(Long groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }
    }
}
