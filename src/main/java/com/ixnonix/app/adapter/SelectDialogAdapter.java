/*
 * Backs a single-choice list dialog over a string array. Each row shows its text and a radio icon,
 * which is on only for the row whose index equals select. The selection is fixed when the adapter
 * is built, either as an index or by matching a string to an entry, and no method here changes it
 * afterwards. Entries that contain "@" also show a secondary text row.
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

public class SelectDialogAdapter extends BaseAdapter {

    private String[] list;
    private Activity activity;
    /**
     * Index of the checked row; the default of -1 leaves every radio icon off.
     */
    private int select = -1;

    public SelectDialogAdapter(Activity activity, String[] list, int select) {
        this.list = list;
        this.activity = activity;
        this.select = select;
    }
    /**
     * Picks the first entry equal to select, so with list {"A","B","B"} and select "B" index 1 is
     * checked. No match keeps -1. select must not be null.
     */
    public SelectDialogAdapter(Activity activity, String[] list, String select) {
        this.list = list;
        this.activity = activity;
        for (int i = 0; i <list.length ; i++) {
            if (select.equals(list[i])){
                this.select = i;
                break;
            }
        }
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
        // A new row is inflated only when no recycled view is passed in, and its child views are
        // cached in a Holder tag so later binds skip the lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_dialog, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.radioButton = (ImageView) convertView.findViewById(R.id.radiobutton);
            holder.viewOther = (RelativeLayout) convertView.findViewById(R.id.rl_other);
            holder.textViewOther = (TextView) convertView.findViewById(R.id.text_other);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.textView.setText(name);
        // Both branches set visibility, so a recycled row that held an "@" entry loses its
        // secondary row. An entry "Other@" shows "Other" there, because every "@" is removed.
        if (name.contains("@")) {
            holder.viewOther.setVisibility(View.VISIBLE);
            String otherText = name.replace("@", "");
            holder.textViewOther.setText(otherText);
        } else {
            holder.viewOther.setVisibility(View.GONE);
        }
        if (select == position) {
            holder.radioButton.setImageResource(R.mipmap.radio_on);
        } else {
            holder.radioButton.setImageResource(R.mipmap.radio_off);
        }
        return convertView;
    }

    private class Holder {
        TextView textView, textViewOther;
        ImageView radioButton;
        RelativeLayout viewOther;
    }
}
