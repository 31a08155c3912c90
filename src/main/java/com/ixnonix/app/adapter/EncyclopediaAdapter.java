/*
 * Binds sick-pet photo records to a RecyclerView in which each cell shows an image and a caption
 * built by getShowStr. Items are treated in groups of three consecutive indexes (0–2, 3–5, ...).
 * onBindViewHolder sets the caption as the text and the longest caption in the item's group as the
 * hint, so every label in a group is measured against the same longest text. Tapping the image
 * opens ShowSickPetPhotoActivity with the tapped position and the whole list, so the viewer can
 * move through all records.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.ShowSickPetPhotoActivity;
import com.ixnonix.app.entity.SickPetPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EncyclopediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SickPetPhoto> list;
    private Activity activity;

    public EncyclopediaAdapter(Activity activity, List<SickPetPhoto> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_encylopedia, parent, false);
        return new ViewContentHolder(vg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        final SickPetPhoto sickPetPhoto = list.get(position);
        final String showStr = getShowStr(sickPetPhoto);
        final String maxName = getMaxName(position);
        // The hint is set before the text because a TextView measures the larger of its text and
        // its hint, so a short caption takes the size of its group's longest one.
        viewContentHolder.textViewName.setHint(maxName);
        viewContentHolder.textViewName.setText(showStr);
        // The description line is not used in this list and is hidden on every bind.
        viewContentHolder.textViewDes.setVisibility(View.GONE);
        // The placeholder icon shows until the photo at PhotoPath has loaded into the cell.
        Glide.with(activity).load(sickPetPhoto.PhotoPath)
                .placeholder(R.mipmap.icon_default)
                .into(viewContentHolder.imageView);

        viewContentHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ShowSickPetPhotoActivity.class);
                intent.putExtra("currentPosition", position);
                // This cast needs the list's runtime class to be Serializable, as ArrayList is;
                // any other list type throws ClassCastException here on click.
                intent.putExtra("tabList", (Serializable) list);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView imageView;
        public TextView textViewName, textViewDes;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            textViewName = (TextView) rootView.findViewById(R.id.tv_name);
            imageView = (ImageView) rootView.findViewById(R.id.image);
            textViewDes = (TextView) rootView.findViewById(R.id.tv_des);
        }
    }

    /**
     * Returns "SickName-Note" when both parts are non-empty, otherwise whichever part is
     * non-empty. For example, "A" and "B" give "A-B", "A" and "" give "A", and two empty parts
     * give "". Both fields must be non-null, since equals is called on each of them.
     */
    private String getShowStr(SickPetPhoto sickPetPhoto) {

        String separator = "";
        if (!sickPetPhoto.SickName.equals("") && !sickPetPhoto.Note.equals("")) {
            separator = "-";
        }
        if (sickPetPhoto.SickName.equals("")) {
            return sickPetPhoto.Note;
        }
        if (sickPetPhoto.Note.equals("")) {
            return sickPetPhoto.SickName;
        }

        return sickPetPhoto.SickName + separator + sickPetPhoto.Note;
    }

    /**
     * Finds the longest caption in the group of three holding position, where groups start at 0,
     * 3, 6, .... (position+1)%3 gives the slot: 1 is first, 2 is middle, 0 is last. For example,
     * position 4 gives 5%3 = 2, so items 3, 4 and 5 are compared. The last group may be short, so
     * only forward lookups check the size; slots 2 and 0 always have their earlier items.
     */
    private String getMaxName(int position) {

        List<String> list = new ArrayList<>();
        switch ((position + 1) % 3) {
            case 0:
                list.add(getShowStr(this.list.get(position - 2)));
                list.add(getShowStr(this.list.get(position - 1)));
                list.add(getShowStr(this.list.get(position)));
                break;
            case 1:
                list.add(getShowStr(this.list.get(position)));
                if (position + 1 < this.list.size()) {
                    list.add(getShowStr(this.list.get(position + 1)));
                }
                if (position + 2 < this.list.size()) {
                    list.add(getShowStr(this.list.get(position + 2)));
                }
                break;
            case 2:
                list.add(getShowStr(this.list.get(position - 1)));
                list.add(getShowStr(this.list.get(position)));
                if (position + 1 < this.list.size()) {
                    list.add(getShowStr(this.list.get(position + 1)));
                }
                break;

        }
        String maxName = "";
        for (String name : list
                ) {
            // Strict > keeps the first of several equally long captions, and an empty caption
            // never replaces the starting value.
            if (name.length() > maxName.length()) {
                maxName = name;
            }
        }

        return maxName;
    }
}
