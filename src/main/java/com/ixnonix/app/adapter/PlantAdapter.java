/*
 * Draws a list of plant names and highlights one entry, whose position is held in index. Tapping a
 * name moves the selection there, redraws every row, and asks EncyclopediaActivity to load data
 * for that position.
 */
package com.ixnonix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.EncyclopediaActivity;
import com.ixnonix.app.entity.SickPetPhoto;

import java.util.ArrayList;
import java.util.List;

public class PlantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EncyclopediaActivity activity;
    private List<String> list;
    /**
     * Selected position, starting at the first entry; nothing checks it against the list size.
     */
    private int index = 0;
    private List<List<SickPetPhoto>> photoList = new ArrayList<>();
    public PlantAdapter(EncyclopediaActivity activity, List<String> list) {
        this.activity = activity;
        this.list = list;

    }

    /**
     * Changes the selection without notifying the adapter, so the caller must refresh the list for
     * the highlight to move.
     */
    public void setIndex(int i){
        this.index = i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_plant, viewGroup, false);
        return new ViewContentHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        String name = list.get(position);
        viewContentHolder.plantname.setText(name);
        // Both the text's selected state and the row background follow index; with index 2, only
        // the third row gets bg_tab_select2.
        viewContentHolder.plantname.setSelected(index == position);
        if(index == position) {
            viewContentHolder.rootView.setBackgroundResource(R.drawable.bg_tab_select2);
        }else {
            viewContentHolder.rootView.setBackgroundResource(R.drawable.bg_task_nomal);
        }
        viewContentHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row so the previously selected one loses its
                // highlight, and then updateData loads content for the new position.
                index = position;
                notifyDataSetChanged();
                activity.updateData(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public TextView plantname;

        public View rootView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.plantname = (TextView) rootView.findViewById(R.id.tv_plantname);

        }
    }

}
