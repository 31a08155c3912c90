/*
 * Lists TotalEntity rows, held by reference, in a ListView, one item_total row per entry with the
 * unit name and its upload sum. Rows are recycled through a Holder stored in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.ixnonix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TotalEntity;
import com.ixnonix.app.tasktab.main.MyTaskActivity;

import java.util.List;

/**
 * 报数总计: one row per unit with its name and upload count.
 */
public class TotalAdapter extends BaseAdapter {

    private MyTaskActivity activity;
    private List<TotalEntity> list;

    public TotalAdapter(MyTaskActivity activity, List<TotalEntity> list) {
        this.activity = activity;
        this.list = list;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_total, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the Holder set in its tag when it was first inflated.
            holder = (Holder) convertView.getTag();
        }
        TotalEntity data = list.get(position);
        holder.tv_name.setText(data.DPName);
        // nSum is turned into a String first, since an int passed to setText is read as a string
        // resource id.
        holder.tv_count.setText(String.valueOf(data.nSum));
        return convertView;
    }

    private class Holder {
        TextView tv_name, tv_count;
    }
}
