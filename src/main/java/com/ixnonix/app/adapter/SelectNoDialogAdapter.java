/*
 * Backs a single-choice list dialog over an ArrayList of strings whose last row also shows an add
 * area. The constructor picks the checked row by matching a string, and getView draws the radio
 * icons from that index. On the last row only, getView wires the add area to the ResultBack
 * callback, which receives an empty string and leaves the caller to decide what adding does.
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
import com.ixnonix.app.interfaces.ResultBack;

import java.util.ArrayList;

public class SelectNoDialogAdapter extends BaseAdapter {

    private ArrayList<String> list;
    private Activity activity;
    private int select = -1;
    /**
     * Receives the add-area click. It must be non-null whenever the list has rows, because the
     * last row calls it.
     */
    ResultBack callback;

    public SelectNoDialogAdapter(Activity activity, ArrayList<String> list, String select, ResultBack callback) {
        this.list = list;
        this.activity = activity;
        this.callback = callback;
        // The first equal entry wins. No match keeps -1, so no row is checked. select must not be
        // null.
        for (int i = 0; i < list.size(); i++) {
            if (select.equals(list.get(i))) {
                this.select = i;
                break;
            }
        }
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
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_dialog, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.radioButton = (ImageView) convertView.findViewById(R.id.radiobutton);
            holder.viewOther = (RelativeLayout) convertView.findViewById(R.id.rl_other);
            holder.textViewOther = (TextView) convertView.findViewById(R.id.text_other);
            holder.rl_text = (RelativeLayout) convertView.findViewById(R.id.rl_text);
            holder.rl_add = (RelativeLayout) convertView.findViewById(R.id.rl_add);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String name = list.get(position);
        holder.textView.setText(name);

        if (select == position) {
            holder.radioButton.setImageResource(R.mipmap.radio_on);
        } else {
            holder.radioButton.setImageResource(R.mipmap.radio_off);
        }
        // Only the last position shows the add area: with 4 entries that is position 3. The else
        // branch hides it again on recycled views that once held the last row, and the listener is
        // reattached on every bind.
        if (position == list.size() - 1) {
            holder.rl_add.setVisibility(View.VISIBLE);
            holder.rl_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResultBack("");
                }
            });
        } else {
            holder.rl_add.setVisibility(View.GONE);
        }
        return convertView;

    }

    private class Holder {
        TextView textView, textViewOther;
        ImageView radioButton;
        RelativeLayout viewOther, rl_text, rl_add;

    }
}
