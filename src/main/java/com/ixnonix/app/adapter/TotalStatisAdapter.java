/*
 * Draws a horizontal bar chart in a ListView from TotalEntity rows held by reference. Each row
 * holds the unit name, the sum, and a bar and a space whose layout weights split the row in
 * proportion to nSum. setData should be called with the longest name and the largest sum before
 * the rows are drawn; otherwise names get the width of an empty string and the largest sum is
 * zero. Rows are recycled through a Holder kept in the view tag.
 */
package com.ixnonix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TotalEntity;
import com.ixnonix.app.tasktab.main.MyTaskActivity;

import java.util.List;

/**
 * 报数统计图: one bar per unit, its length nSum against the largest sum. Every name column is as
 * wide as the longest name, so the bars start in line.
 */
public class TotalStatisAdapter extends BaseAdapter {

    private MyTaskActivity activity;
    private List<TotalEntity> list;
    private String longestName = "";
    private int maxSum = 0;

    public TotalStatisAdapter(MyTaskActivity activity, List<TotalEntity> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Only stores the values; rows already on screen keep their old widths and weights until the
     * list draws them again.
     */
    public void setData(String longestName, int maxSum) {
        this.longestName = longestName;
        this.maxSum = maxSum;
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_total_statis, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.bar = convertView.findViewById(R.id.view_bar);
            holder.space = convertView.findViewById(R.id.view_space);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TotalEntity data = list.get(position);
        holder.tv_name.setText(data.DPName);
        // The width is the text width of longestName in this row's paint plus the horizontal
        // padding, so a shorter name leaves blank space and every bar begins at the same x.
        holder.tv_name.setWidth((int) holder.tv_name.getPaint().measureText(longestName)
                + holder.tv_name.getPaddingLeft() + holder.tv_name.getPaddingRight());
        holder.tv_count.setText(String.valueOf(data.nSum));
        // The bar and the space share the row by weight: nSum 30 of a largest 120 fills a quarter.
        ((LinearLayout.LayoutParams) holder.bar.getLayoutParams()).weight = data.nSum;
        ((LinearLayout.LayoutParams) holder.space.getLayoutParams()).weight = Math.max(maxSum - data.nSum, 0);
        // Changing a weight in place does not relayout the row by itself; requestLayout applies
        // the new weights, which matters when a recycled row gets a different nSum.
        holder.bar.requestLayout();
        return convertView;
    }

    private class Holder {
        TextView tv_name, tv_count;
        View bar, space;
    }
}
