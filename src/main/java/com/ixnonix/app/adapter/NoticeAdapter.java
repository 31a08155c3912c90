/*
 * Lists Notity notices in a RecyclerView, each card showing a title, an author, a formatted time
 * and an optional cover image. Tapping a card opens MessageActivity for result with request code
 * 1001 and passes the notice and its position, so the outcome returns to the hosting activity's
 * onActivityResult.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MessageActivity;
import com.ixnonix.app.entity.Notity;
import com.ixnonix.app.util.DateTimeTool;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Notity> list;

    public NoticeAdapter(Activity activity, List<Notity> list) {
        this.activity = activity;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_notice, viewGroup, false);
        return new ViewContentHolder(inflate);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        Notity data = list.get(position);
        // The position is captured when the card is bound, but the notice is read from the list
        // again at click time, so the tap sends whatever entry holds that index when it happens.
        viewContentHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("notity", list.get(position));
                intent.putExtra("position", position);
                intent.setClass(activity,MessageActivity.class);
                activity.startActivityForResult(intent,1001);
            }
        });
        // A null or empty cover hides the image. Setting GONE or VISIBLE on every bind stops a
        // recycled card from keeping an earlier cover.
        if (data.cover != null && !data.cover.equals("")) {
            //加载图片
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(5)).override(300 , 300);
            viewContentHolder.imageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(data.cover).placeholder(R.mipmap.icon_default_image).apply(options)
                    .thumbnail(0.5f).into(viewContentHolder.imageView);
        }else {
            viewContentHolder.imageView.setVisibility(View.GONE);
        }
        viewContentHolder.textViewTitle.setText(data.title);
        // The raw create_date is passed to DateTimeTool, which produces the text shown.
        viewContentHolder.textViewTime.setText(DateTimeTool.getCommunicateTime(data.create_date));
        viewContentHolder.textViewUser.setText(data.author);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Field names differ from the layout ids: imageView is iv_photo and textViewUser is tv_user.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewTime;
        TextView textViewUser;
        ImageView imageView;

        public View rootView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.imageView = (ImageView) rootView.findViewById(R.id.iv_photo);
            this.textViewTitle = (TextView) rootView.findViewById(R.id.tv_title);
            this.textViewTime = (TextView) rootView.findViewById(R.id.tv_time);
            this.textViewUser = (TextView) rootView.findViewById(R.id.tv_user);
        }
    }

}
