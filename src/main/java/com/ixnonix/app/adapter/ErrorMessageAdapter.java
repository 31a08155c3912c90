/*
 * Feeds error-message records to a ListView, one row per ErrorMsgEntity showing its type name,
 * description and time. getView inflates a row only when the ListView offers no recycled view. It
 * caches the row's three TextViews in a Holder stored as the view's tag, and later binds read the
 * holder back to skip repeated lookups.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.ErrorMsgEntity;

import java.util.List;

public class ErrorMessageAdapter extends BaseAdapter {
    private List<ErrorMsgEntity> list;
    private Activity activity;

    public ErrorMessageAdapter(Activity activity, List<ErrorMsgEntity> list) {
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
        // The row id is just the index, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Holder holder;
        final ErrorMsgEntity errorMsgEntity = list.get(position);
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_tab_error_message, null);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_MessageDesc = (TextView) view.findViewById(R.id.tv_MessageDesc);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // All three fields are set on every bind so a recycled row never keeps text from its
        // previous item.
        holder.tv_name.setText(errorMsgEntity.TypeName);
        holder.tv_MessageDesc.setText(errorMsgEntity.MessageDesc);
        holder.tv_time.setText(errorMsgEntity.MessageRDatetime);
        return view;
    }

    private class Holder {
        TextView tv_name, tv_MessageDesc, tv_time;
    }

}
