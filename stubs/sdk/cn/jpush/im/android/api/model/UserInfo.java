// Stand-in for the JMessage IM SDK (not served by any registry): an IM user (user name and nickname).
package cn.jpush.im.android.api.model;

public class UserInfo {
    public enum Field { nickname }

    private final String userName;
    private String nickname;

    public UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }
}
