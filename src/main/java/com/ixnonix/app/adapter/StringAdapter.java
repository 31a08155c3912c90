/*
 * A RecyclerView adapter that shows each string of a list as the text of one item_string row. It
 * keeps the list by reference, so edits to that list appear after the usual RecyclerView notify
 * calls.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.app.R;

import java.util.List;

public class StringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> list;
    private Activity activity;

    public StringAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout parameters without attaching
        // it, because RecyclerView attaches the view itself.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_string, parent, false);
        return new ViewContentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        String s = list.get(position);
        viewContentHolder.tv_name.setText(s);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_name;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            // The view lookup runs once per holder, so onBindViewHolder only sets the text.
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }
}
