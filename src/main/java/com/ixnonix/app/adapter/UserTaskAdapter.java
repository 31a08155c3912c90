/*
 * Feeds an ExpandableListView from CebaoUserGroup objects held by reference. The group row shows
 * the investigator's name and how many tasks they hold, and each TaskRule in taskList is a child
 * row with the table name, the required and reported counts and the cycle dates. Ids are positions
 * and not stable, and child rows take no clicks, so this list only shows the assignment.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.CebaoUserGroup;
import com.ixnonix.app.entity.TaskRule;

import java.util.List;

/**
 * 调查员任务: each investigator is a group and the tables given to them are its children, shown
 * like the table list (规定数量, 已上报数量, 测报时间).
 */
public class UserTaskAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<CebaoUserGroup> list;

    public UserTaskAdapter(Activity activity, List<CebaoUserGroup> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // taskList starts as an empty list in CebaoUserGroup, so an investigator with no tasks is
        // a group with no children.
        return list.get(groupPosition).taskList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).taskList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_task_group, null);
        // The count text is the size of taskList followed by 项任务; three rules give "3项任务".
        CebaoUserGroup group = list.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(group.Name);
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(group.taskList.size() + "项任务");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tab_list, null);
        // Child rows reuse the item_tab_list layout, and every field is written on each call, so a
        // recycled row never keeps another rule's text.
        TaskRule rule = list.get(groupPosition).taskList.get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(rule.TableCharName);
        ((TextView) convertView.findViewById(R.id.tv_rnum)).setText("规定数量:" + rule.RNum);
        ((TextView) convertView.findViewById(R.id.tv_cnum)).setText("已上报数量:" + rule.CNum);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText("时间: " + rule.CycleStart + "至" + rule.CycleEnd);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // With false, child rows are shown but child clicks are not delivered.
        return false;
    }
}
