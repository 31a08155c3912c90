/*
 * Shows the members of a chat group together with details from the app's web service. JMessage
 * returns the group members, and each member's user name and nickname go into mapMembers. The web
 * service then returns the users of the current country into userList. initData keeps only those
 * users whose NetID is a key in the map and shows them under their group nickname. Each step
 * starts inside the previous step's callback, so the map is always filled before it is matched:
 * onCreate, initView, getGroupMembers, getUserInfo, initData.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.GroupUserAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupUserctivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * userList holds every user the web service returns. membersList holds the subset that belongs
     * to the group and is what the adapter shows.
     */
    List<MyUser> userList = new ArrayList<>();
    List<MyUser> membersList = new ArrayList<>();
    /**
     * Maps each member's user name (used as NetID) to their nickname. A repeated user name
     * overwrites the earlier entry.
     */
    Map<String,String> mapMembers=new HashMap<>();

    long groupId;
    String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_userctivity);
        ButterKnife.bind(this);
        initView();
    }

    GroupUserAdapter groupUserAdapter;
    private void initView() {
        groupName=getIntent().getStringExtra("groupName");
        initTileView(groupName);
        // Falls back to 0 when the intent carries no groupId.
        groupId =getIntent().getLongExtra("groupId",0);
        showDialog("加载中...");
        getGroupMembers();
    }

    /**
     * 得到分组成员
     */
    private void getGroupMembers() {
        JMessageClient.getGroupMembers(groupId, new RequestCallback<List<GroupMemberInfo>>() {
            @Override
            public void gotResult(int i, String s, List<GroupMemberInfo> groupMemberInfos) {
                // On a null or empty member list the flow stops here: no web request is made, no
                // adapter is set, and the title keeps no count.
                if(groupMemberInfos==null||groupMemberInfos.size()==0){
                    dismissDialog();
                    return;
                }
                UserInfo info;
                MyUser tUser;
                for (GroupMemberInfo gmInfo:groupMemberInfos){
                    info=gmInfo.getUserInfo();
                    // Members without UserInfo are skipped, so they are neither counted in the
                    // title nor matched.
                    if(info==null)continue;
                    tUser=new MyUser();
                    tUser.NetID=info.getUserName();
                    tUser.Name=info.getNickname();
                    mapMembers.put(tUser.NetID,tUser.Name);
                }
                // Called only after the loop so that initData sees the complete map.
                getUserInfo();
            }
        });
    }

    private void getUserInfo(){
        List<WebParam> webParams=new ArrayList<>();
        webParams.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        webParams.add(new WebParam("Country", SharedPreUtil.read("Country")));
        // Concatenating with "" turns the stored value into a string.
        webParams.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")+""));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE,
                Constants.WEBSERVICE_ADDRESS, "getCountryUsers", webParams, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String mehod, String result) {
                        // A parse error keeps the users parsed before it, and the screen is still
                        // built from them.
                        try {
                            Gson gson=new Gson();
                            JSONArray jsonArray=new JSONArray(result);
                            for(int i=0;i<jsonArray.length();i++){
                                MyUser user = gson.fromJson(jsonArray.getJSONObject(i).toString(),MyUser.class);
                                userList.add(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissDialog();
                        initData();

                    }

                    @Override
                    public void webserviceCallFailed(String method, String info) {
                        dismissDialog();
                        // On failure userList stays empty, so the list shows no rows, while the
                        // title still shows the member count.
                        initData();
                    }
                });
    }

    private void initData(){
        // The count is the map size, not the number of rows. For example, with 5 members of whom 3
        // appear in the web service result, the title reads "(5)" and 3 rows are listed.
        if(mapMembers.size()>0){
            initTileView(groupName+"("+mapMembers.size()+")");
        }
        try{
            MyUser user;
            for(int i=0;i<userList.size();i++){
                user=userList.get(i);
                if(mapMembers.containsKey(user.NetID)){
                    // The web service name is replaced by the nickname from the group.
                    user.Name=mapMembers.get(user.NetID);
                    membersList.add(user);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        groupUserAdapter=new GroupUserAdapter(this,membersList);
        recyclerView.setAdapter(groupUserAdapter);
    }


}
