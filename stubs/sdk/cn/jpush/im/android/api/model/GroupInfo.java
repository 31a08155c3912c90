// Stand-in for the JMessage IM SDK (not served by any registry): a group's id, name and description.
package cn.jpush.im.android.api.model;

public class GroupInfo {
    private final long groupID;
    private final String groupName;
    private final String groupDescription;

    public GroupInfo(long groupID, String groupName, String groupDescription) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }
}
