/*
 * Lists village names from a list of strings held by reference, one item_string row each. Rows are
 * recycled without a holder, so findViewById runs on every getView call.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;

import java.util.List;

/**
 * 村屯列表: one row per village name.
 */
public class VillageInFoAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> list;

    public VillageInFoAdapter(Activity activity, List<String> list) {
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
        // The string itself is the item and its position is its id, so after the list is edited,
        // notifyDataSetChanged is needed for the rows to follow.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_string, null);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position));
        return convertView;
    }
}
