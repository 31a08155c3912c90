/*
 * Lists plant types as selectable tabs. Each row shows a TaskPlantType's name and switches its
 * background and text color on the isCheck flag. The adapter only reads that flag, so changing the
 * selection means updating the entities and redrawing the list.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TaskPlantType;

import java.util.List;

public class TabTypeAdater extends BaseAdapter {

    private List<TaskPlantType> list;
    private Activity activity;

    public TabTypeAdater(Activity activity, List<TaskPlantType> list) {
        this.list = list;
        this.activity = activity;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskPlantType taskPlantType = list.get(position);
        Holder holder = null;
        // A new row is inflated only when no recycled view is passed in, and its text view is
        // cached in a Holder tag for later binds.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_child_type, null);
            holder.textViewName = (TextView) convertView.findViewById(R.id.tv_child_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.textViewName.setText(taskPlantType.name);
        // Both branches set the background and the color, so a recycled row never keeps the
        // previous row's selected look.
        if (taskPlantType.isCheck) {
            convertView.setBackgroundResource(R.drawable.bg_tab_select);
            // Context.getColor exists from API 23 (M) on. Older devices use ContextCompat, which
            // resolves the same color resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewName.setTextColor(activity.getColor(R.color.white));
            } else {
                holder.textViewName.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
        } else {
            convertView.setBackgroundResource(R.drawable.bg_task_nomal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewName.setTextColor(activity.getColor(R.color.text_color));
            } else{
                holder.textViewName.setTextColor(ContextCompat.getColor(activity, R.color.text_color));
            }
        }
        return convertView;
    }

    private class Holder {
        TextView textViewName;
    }
}
