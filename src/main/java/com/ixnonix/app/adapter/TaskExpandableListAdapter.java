/*
 * Feeds an ExpandableListView from a list of MyTask objects held by reference. Each MyTask is a
 * group row with its name and a badge, and each entry of its tabList is a child row showing the
 * tab name. Ids are plain positions and not stable, so a caller that edits the list or a tabList
 * must call notifyDataSetChanged for the rows to follow.
 */
package com.ixnonix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.MyTask;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.widget.BadgeView;

import java.util.List;

/**
 * Task groups of the new-task page (检疫任务, 定制任务, 未知病虫测报); a group's children are its tabs.
 */
public class TaskExpandableListAdapter extends BaseExpandableListAdapter {

    private MyTaskActivity activity;
    private List<MyTask> list;

    public TaskExpandableListAdapter(MyTaskActivity activity, List<MyTask> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose tabList is empty has no children, so expanding it shows nothing; tabList
        // itself must not be null.
        return list.get(groupPosition).tabList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).tabList.get(childPosition);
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_task_group, null);
        // The group row is refilled on every call, so a recycled row never keeps another task's
        // name or badge.
        MyTask task = list.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_task_name)).setText(task.taskName);
        // 检疫任务 counts its tables in cycle; 定制任务 counts the missions once they are loaded.
        int count = task.tabList.size() > 0 ? task.tabList.size() : task.count;
        BadgeView badgeView = (BadgeView) convertView.findViewById(R.id.bage_view);
        badgeView.setBadgeCount(count);
        // A zero count (no tabs and task.count 0) hides the badge instead of showing 0; with two
        // tabs the badge shows 2, whatever task.count holds.
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows reuse the single-text item_string layout.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_string, null);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(groupPosition).tabList.get(childPosition).tabName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's OnChildClickListener.
        return true;
    }
}
