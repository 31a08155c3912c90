/*
 * Adapter showing one row per TaskRule with its table name. For a rule inside its reporting cycle
 * the row also shows the required count, the reported count and the cycle start and end; outside
 * the cycle both counts are blank and a notice takes the date slot. setTaskType("1") switches to a
 * second row layout.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TaskRule;

import java.util.List;

public class TabListAdapter extends BaseAdapter {
    private List<TaskRule> list;
    private Activity activity;
    /**
     * Any value other than "1", including this default, selects item_tab_list.
     */
    private String otherTask = "0";

    public TabListAdapter(Activity activity, List<TaskRule> list) {
        this.list = list;
        this.activity = activity;
    }

    public void setTaskType(String taskType) {
        this.otherTask = taskType;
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
        // The list position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        TaskRule rule = list.get(position);
        if (view == null) {
            holder = new Holder();
            // The layout is chosen only when a row is first inflated, and recycled rows keep
            // theirs, so the task type should be set before the list first draws. Both layouts
            // must contain the four view ids read below.
            if(otherTask.equals("1")){
                view = LayoutInflater.from(activity).inflate(R.layout.item_tab_list2, null);
            }else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_tab_list, null);
            }

            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_rnum = (TextView) view.findViewById(R.id.tv_rnum);
            holder.tv_cnum = (TextView) view.findViewById(R.id.tv_cnum);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.tv_name.setText(rule.TableCharName);
        // Both branches set all three fields, so a recycled row never shows values left over from
        // another rule.
        if (!rule.isInCycle) {
            holder.tv_rnum.setText("");
            holder.tv_cnum.setText("");
            holder.tv_date.setText("不在测报时间内");
        } else {
            holder.tv_rnum.setText("规定数量:" + rule.RNum);
            holder.tv_cnum.setText("已上报数量:" + rule.CNum);
            holder.tv_date.setText("时间: " + rule.CycleStart
                    + "至" + rule.CycleEnd);
        }

        return view;
    }

    private class Holder {
        TextView tv_name, tv_rnum, tv_cnum, tv_date;
    }

}
