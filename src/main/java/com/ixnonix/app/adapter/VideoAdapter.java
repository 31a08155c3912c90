/*
 * Shows an ArrayList of Video objects in a ListView, one item_video row each with the name and a
 * cover loaded by Glide. Rows are recycled through a Holder in the view tag. On each call the
 * cover is loaded again into that row's ImageView, with a placeholder while it loads.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.entity.Video;

import java.util.ArrayList;

/**
 * 视频列表: a cover image and the title of each video.
 */
public class VideoAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Video> list;

    public VideoAdapter(Activity activity, ArrayList<Video> list) {
        this.activity = activity;
        this.list = list;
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_video, null);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Video video = list.get(position);
        holder.tv_name.setText(video.name);
        // Without a cover image the video's own address is loaded, as PlayVideoActivity does.
        String imgUrl = video.imgUrl != null && !video.imgUrl.equals("") ? video.imgUrl : video.videoUrl;
        // Glide.with(activity) ties the load to the activity's lifecycle. A new load into a
        // recycled ImageView replaces the request left from its earlier position, so a reused row
        // does not end up with the previous video's cover.
        Glide.with(activity).load(imgUrl).placeholder(R.mipmap.icon_default_image).into(holder.iv_cover);
        return convertView;
    }

    private class Holder {
        ImageView iv_cover;
        TextView tv_name;
    }
}
