/*
 * Signs the user stored in SharedPreUtil into JMessageClient, using the stored NetID as both user
 * name and password and the stored Name as nickname. MessageLoginMyUser reuses an existing session
 * when the user matches, otherwise logs out and logs in. On a no-such-user response it registers
 * and then calls itself again, and updateMyInfo pushes the stored nickname to the server.
 */
package com.ixnonix.app.jmessage;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

import com.ixnonix.app.util.SharedPreUtil;

public class LoginUnit {
    /**
     * Registers userName with itself as password; the response is ignored, so callers learn
     * nothing of success.
     */
    public void RegisterTagUser(String userName,String Nickname){
        RegisterOptionalUserInfo optionalInfo = new RegisterOptionalUserInfo();
        optionalInfo.setNickname(Nickname);

        JMessageClient.register(userName, userName, optionalInfo, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
    }

    public void MessageLoginMyUser(){
        final String  userName= SharedPreUtil.read("NetID");
        final String  userNickName= SharedPreUtil.read("Name");
        UserInfo userInfo = JMessageClient.getMyInfo();
        if (userInfo != null) {
            String  userNGet =userInfo.getNickname();
            // A session for the same user is kept, and only the nickname is resynced when it
            // differs from the stored Name.
            if(userInfo.getUserName().equals(userName)){
                if(!userNGet.equals(userNickName)){
                    updateMyInfo();
                }
                return;
            }
            else{
                JMessageClient.logout();
            }
        }

        // Reached with no session or after logging out a different user; the callback runs
        // asynchronously and 0 means success.
        JMessageClient.login(userName, userName, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    //user login successed.
                    updateMyInfo();
                }
                if(responseCode==JMessageCons.noUser){
                    RegisterOptionalUserInfo optionalInfo = new RegisterOptionalUserInfo();
                    optionalInfo.setNickname(userNickName);

                    JMessageClient.register(userName, userName, optionalInfo, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            // After a successful register the whole method runs again, which now
                            // takes the login path.
                            if (responseCode == 0) MessageLoginMyUser();
                        }
                    });
                }
            }
        });
    }

    public void updateMyInfo(){
        UserInfo userInfo = JMessageClient.getMyInfo();
        if (userInfo != null) {
            // clone is the same object as userInfo, so the nickname change lands on the instance
            // sent below.
            UserInfo clone = userInfo;
            clone.setNickname(SharedPreUtil.read("Name"));
        }
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
    }


}
