/*
 * Feeds a list of media thumbnails. Each row loads the item's photoPath through Glide into an
 * image view and shows a video badge when filelastname mentions mp4. Rows are recycled through a
 * Holder tag.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.entity.Media;

import java.util.ArrayList;
import java.util.List;

public class ShowMediaAdapter extends BaseAdapter {

    private List<Media> list = new ArrayList<Media>();
    private Activity activity;

    public ShowMediaAdapter(Activity activity, List<Media> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        Media media = (Media) list.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo, null);
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.iv_vedio = (ImageView) convertView.findViewById(R.id.iv_vedio);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Glide shows icon_default until loading finishes. thumbnail(0.5f) first shows a half-size
        // version of the same image.
        Glide.with(activity)
                .load(media.photoPath)
                .placeholder(R.mipmap.icon_default)
                .thumbnail(0.5f).into(holder.iv_photo);
        // This is a substring test, so any filelastname containing "mp4" counts, and filelastname
        // must not be null. Visibility is set in both branches so recycled rows drop the badge.
        if (media.filelastname.contains("mp4")){
            holder.iv_vedio.setVisibility(View.VISIBLE);
        }else {
            holder.iv_vedio.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class Holder {
        ImageView iv_photo, iv_vedio;
    }

}
