/*
 * A RecyclerView adapter for task records. Each row shows a TaskEntity's tab name and survey date
 * plus a marker image for morbidity. A tap reports the row's position to the ItemClick callback
 * the caller supplies.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.xml.TaskEntity;

import java.util.List;

public class TabRecorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TaskEntity> list;
    private Activity activity;
    private ItemClick itemClick;

    public TabRecorAdapter(Activity activity, List<TaskEntity> list, ItemClick itemClick) {
        this.list = list;
        this.activity = activity;
        this.itemClick = itemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_tab_record, parent, false);
        return new ViewContentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskEntity tabTask = list.get(position);
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        viewContentHolder.textViewName.setText(tabTask.tabName);
        viewContentHolder.textViewTime.setText(tabTask.surveyDate);
        // morbidity is compared as the text "true" and must not be null. The marker is hidden
        // for other values.
        if (tabTask.morbidity.equals("true")) {
            viewContentHolder.bing.setVisibility(View.VISIBLE);
            // Glide loads the marker from a mipmap resource into the image view each time the row
            // is bound.
            Glide.with(activity).load(R.mipmap.icon_bingfa).into(viewContentHolder.bing);
        } else {
            viewContentHolder.bing.setVisibility(View.GONE);
        }
        // position is the value at bind time, and the listener is replaced whenever the row is
        // bound again.
        viewContentHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returning the position makes every row its own view type. As a result, onCreateViewHolder
     * runs per position and a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        TextView textViewName, textViewTime;
        ImageView bing;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.textViewName = (TextView) rootView.findViewById(R.id.tv_name);
            this.textViewTime = (TextView) rootView.findViewById(R.id.tv_time);
            this.bing = (ImageView) rootView.findViewById(R.id.bing);
        }
    }
}
