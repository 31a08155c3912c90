/*
 * Displays sick pet photos in a RecyclerView, each with an image loaded by Glide and a caption
 * built from the sickness name and note. Tapping an image opens ShowSickPetPhotoActivity with the
 * tapped position and the whole list as extras. Items are treated as three per row. Each caption's
 * hint is the longest caption among the up to three items of its row, computed from the list at
 * bind time.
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

public class DiscernHelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    private List<SickPetPhoto> list;

    public DiscernHelpAdapter(Activity activity, List<SickPetPhoto> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_discern_help, parent, false);
        return new ViewContentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        ViewContentHolder holder = (ViewContentHolder) h;

        SickPetPhoto sickPetPhoto = list.get(position);

        // The placeholder shows until the image at PhotoPath loads.
        Glide.with(activity).load(sickPetPhoto.PhotoPath)
                .placeholder(R.mipmap.icon_default)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ShowSickPetPhotoActivity.class);
                intent.putExtra("currentPosition",position);
                // The cast to Serializable throws ClassCastException if the list implementation is
                // not Serializable.
                intent.putExtra("tabList",(Serializable)list);
                activity.startActivity(intent);
            }
        });

        String showStr = getShowStr(sickPetPhoto);

        String maxName = getMaxName(position);

        // The hint shows only when the caption is empty.
        holder.textViewName.setHint(maxName);
        holder.textViewName.setText(showStr);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Joins with a dash only when both parts are non-empty: ("Rust","leaf") gives "Rust-leaf",
     * ("","leaf") gives "leaf", and both empty give "". Neither field may be null.
     */
    private String getShowStr(SickPetPhoto sickPetPhoto) {
        String strModel = (sickPetPhoto.SickName.equals("") || sickPetPhoto.Note.equals("")) ? "" : "-";
        return sickPetPhoto.SickName.equals("") ? sickPetPhoto.Note : sickPetPhoto.Note.equals("") ? sickPetPhoto.SickName : sickPetPhoto.SickName + strModel + sickPetPhoto.Note;
    }

    // Longest label among the items sharing the same row of three
    private String getMaxName(int position) {
        List<String> listMax = new ArrayList<>();
        // (position + 1) % 3 is the item's place in its row: 1 is first, 2 is second and 0 is
        // third. Example: position 5 gives 0, so items 3, 4 and 5 are compared; position 7 gives
        // 2, so items 6, 7 and 8 if present.
        switch ((position + 1) % 3) {
            case 0:
                listMax.add(getShowStr(list.get(position - 2)));
                listMax.add(getShowStr(list.get(position - 1)));
                listMax.add(getShowStr(list.get(position)));
                break;
            case 1:
                listMax.add(getShowStr(list.get(position)));
                // The last row may hold fewer than three items, so forward reads are
                // bounds-checked; (position + 2) - 1 is simply position + 1.
                if ((position + 2) - 1 < list.size()) {
                    listMax.add(getShowStr(list.get(position + 1)));
                }

                if ((position + 2 + 1) - 1 < list.size()) {
                    listMax.add(getShowStr(list.get(position + 2)));
                }
                break;
            case 2:
                listMax.add(getShowStr(list.get(position - 1)));
                listMax.add(getShowStr(list.get(position)));

                if ((position + 1 + 1) - 1 < list.size()) {
                    listMax.add(getShowStr(list.get(position + 1)));
                }

                break;
        }

        String maxStr = "";

        // The strict > keeps the earliest of equal-length captions, and length counts UTF-16
        // units.
        for (String s : listMax) {
            if (s.length() > maxStr.length()) {
                maxStr = s;
            }
        }

        return maxStr;
    }

    public class ViewContentHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView textViewName;

        public ImageView imageView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            textViewName = (TextView) rootView.findViewById(R.id.tv_name);
            imageView = (ImageView) rootView.findViewById(R.id.image);
        }
    }

}
