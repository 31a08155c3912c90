// Stand-in for the JMessage IM SDK (not served by any registry): a group's name.
package cn.jpush.im.android.api.model;

public class GroupInfo {
    private final String groupName;

    public GroupInfo(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
