/*
 * Lists a task's tabs inside MyTaskActivity, one row per TaskTab with its name, a status icon, an
 * optional complete button and, on the last row, a complete-all button. Tapping a row opens
 * TaskTabListActivity for that tab. The complete buttons hand off to a CompleteSurvey built from
 * the same activity, but only when activity.hasLocation() returns true. typeName, set through
 * setType, is passed to all these actions, so set it before rows can be clicked.
 */
package com.ixnonix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.tasktab.CompleteSurvey;
import com.ixnonix.app.tasktab.TaskTabListActivity;
import com.ixnonix.app.tasktab.main.MyTaskActivity;

import java.io.Serializable;
import java.util.List;

public class TabGroupAdapter extends BaseAdapter {

    private List<TaskTab> tabList;
    private MyTaskActivity activity;
    /**
     * The type passed as the tabType extra and to CompleteSurvey. It is null until setType is
     * called.
     */
    public String typeName;
    private CompleteSurvey completeSurvey;

    public TabGroupAdapter(MyTaskActivity activity, List<TaskTab> tabList) {
        this.tabList = tabList;
        this.activity = activity;
        completeSurvey = new CompleteSurvey(activity);
    }

    public void setType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public Object getItem(int position) {
        return tabList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TaskTab taskTab = tabList.get(position);
        // Views are not recycled: every call inflates a fresh row, so the listeners and
        // visibilities below always start from the layout defaults.
        Holder holder = new Holder();
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_child_task2, null);
        holder.textViewName = (TextView) convertView.findViewById(R.id.tv_child_name);
        holder.textViewComplete = (TextView) convertView.findViewById(R.id.btn_complete);
        holder.btnCompleteAll = (TextView) convertView.findViewById(R.id.btn_complete_all);
        holder.viewTab = (RelativeLayout) convertView.findViewById(R.id.ll_text);
        holder.textViewStatue = (TextView) convertView.findViewById(R.id.tv_satue);
        holder.viewSatue = (LinearLayout) convertView.findViewById(R.id.ll_satue);
        holder.textViewName.setText(taskTab.tabName);
        holder.viewSatue.setVisibility(View.VISIBLE);
        // status 1: survey in progress
        if (taskTab.taskStatue == 1) {
            holder.viewSatue.setBackgroundResource(R.mipmap.icon_ing);
        } else {
            // Any status other than 1 shows the complete icon.
            holder.viewSatue.setBackgroundResource(R.mipmap.icon_compelete);
        }
        if (taskTab.completeNeed) {
            holder.textViewComplete.setVisibility(View.VISIBLE);
        } else {
            holder.textViewComplete.setVisibility(View.GONE);
        }
        // The complete-all button appears only on the last row, and only when more than one tab
        // needs completion. With completeNeed values {true, false, true}, len reaches 2 and the
        // button shows; with a single such tab it stays hidden.
        if (position == tabList.size() - 1) {
            int len = 0;
            for (TaskTab taskTab2 : tabList) {
                if (taskTab2.completeNeed) {
                    len = len + 1;
                }
            }
            if (len > 1) {
                holder.btnCompleteAll.setVisibility(View.VISIBLE);
            } else {
                holder.btnCompleteAll.setVisibility(View.GONE);
            }
        } else {
            holder.btnCompleteAll.setVisibility(View.GONE);
        }
        holder.viewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when activity.isDoubleClick() reports true, so a quick second tap
                // does not start the activity twice.
                if (activity.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, TaskTabListActivity.class);
                intent.putExtra("tabName", taskTab.tabName);
                intent.putExtra("tabType", typeName);
                // tabItems is sent as a Serializable extra, so its runtime type must implement
                // Serializable or the cast throws.
                intent.putExtra("tabList", (Serializable) tabList.get(position).tabItems);
                activity.startActivity(intent);
            }
        });
        holder.textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.hasLocation()) {
                    return;
                }
                completeSurvey.complete(typeName, taskTab);
            }
        });
        holder.btnCompleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.hasLocation()) {
                    return;
                }
                // completeAll receives the whole tab list, including tabs whose completeNeed is
                // false.
                completeSurvey.completeAll(typeName, tabList);
            }
        });
        return convertView;
    }

    private class Holder {
        TextView textViewName, textViewStatue, textViewComplete, btnCompleteAll;
        LinearLayout viewSatue;
        RelativeLayout viewTab;
    }
}
