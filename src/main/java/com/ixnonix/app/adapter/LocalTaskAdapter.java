/*
 * Lists saved local survey tasks in a ListView, each row showing the table name, the survey date
 * and two actions. Tapping the location area asks the activity's savedTaskFragment to show the
 * task on a map. Tapping delete hands the row's position to the ItemClick set through
 * setItemClick, and that callback does the removal.
 */
package com.ixnonix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.xml.TaskEntity;

import java.util.List;

public class LocalTaskAdapter extends BaseAdapter {
    private List<TaskEntity> list;
    /**
     * Typed as MyTaskActivity rather than Activity because the location click reaches its
     * savedTaskFragment.
     */
    private MyTaskActivity activity;
    private ItemClick itemClick;

    public LocalTaskAdapter(MyTaskActivity activity, List<TaskEntity> list) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * Optional; until it is set, delete taps do nothing.
     */
    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Holder holder;
        final TaskEntity data = list.get(position);

        if (view == null) {
            holder = new Holder();
            // A row is inflated only when no recycled view is offered; its views are then cached
            // in the Holder tag.
            view = LayoutInflater.from(activity).inflate(R.layout.item_local_task, null);
            holder.textViewName = (TextView) view.findViewById(R.id.tv_name);
            holder.textViewTime = (TextView) view.findViewById(R.id.tv_time);
            holder.locationView = (RelativeLayout) view.findViewById(R.id.ll_location);
            holder.deleteView = (RelativeLayout) view.findViewById(R.id.rl_delete);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Tasks with status 1 hide the map and delete buttons
        if (data.statue == 1) {
            holder.locationView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind so a recycled row acts on its current task and
        // position, not on the one it first showed.
        holder.locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.savedTaskFragment.showMap(data);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemClick(position);
                }
            }
        });
        holder.textViewName.setText(data.tabName);
        holder.textViewTime.setText(data.surveyDate);
        return view;
    }

    private class Holder {
        TextView textViewName, textViewTime;
        RelativeLayout locationView, deleteView;
    }
}
