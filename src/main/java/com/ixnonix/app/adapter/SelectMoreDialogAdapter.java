/*
 * Backs a multi-choice list dialog in which each row shows a string from the array and a checkbox
 * icon. The icon is checked when that string is in the static AlertDialogUtil.selectMoreList.
 * Checked state lives in that shared list, not in this adapter, so the icons change only when
 * getView runs again after the list is edited.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.util.AlertDialogUtil;

import java.util.List;

public class SelectMoreDialogAdapter extends BaseAdapter {

    private String[] list;
    private String[] edltTextValue;
    private Activity activity;
    private List<String> selectValue;
    public SelectMoreDialogAdapter(Activity activity, String[] list, String edltTextValue) {
        this.list = list;
        this.activity = activity;
        // Splits the comma-separated text into parts, so "a,b" becomes {"a","b"}. The value must
        // not be null.
        this.edltTextValue=edltTextValue.split(",");
    }
    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        String name = list[position];
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_more_dialog, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.viewOther = (RelativeLayout) convertView.findViewById(R.id.rl_other);
            holder.textViewOther = (TextView) convertView.findViewById(R.id.text_other);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.textView.setText(name);
        // Visibility is set in both branches so recycled rows are reset. The secondary text is the
        // entry with every "@" removed.
        if (name.contains("@")) {
            holder.viewOther.setVisibility(View.VISIBLE);
            String otherText = name.replace("@", "");
            holder.textViewOther.setText(otherText);
        } else {
            holder.viewOther.setVisibility(View.GONE);
        }
        // Matching is exact string equality against the shared list, so equal entries in the array
        // are checked or unchecked together.
        if (AlertDialogUtil.selectMoreList.contains(name)){
            holder.checkbox.setImageResource(R.mipmap.checkbox_y);
        }else{
            holder.checkbox.setImageResource(R.mipmap.checkbox_n);
        }
        return convertView;
    }

    private class Holder {
        TextView textView, textViewOther;
        ImageView checkbox;
        RelativeLayout viewOther;
    }
}
