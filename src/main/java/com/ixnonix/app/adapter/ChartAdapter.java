/*
 * Renders a chat message list in a RecyclerView whose single item layout holds a left half for
 * other senders and a right half for the current user. The current user's id is read once from
 * shared preferences at construction and compared with each sender's user name to pick the half. A
 * time header appears only on the first row or after a gap from the previous message. The avatar
 * is loaded with Glide from a URL built from a host prefix and the sender's user name. Every
 * message's content is cast to TextContent, so the list must hold text messages only.
 */
package com.ixnonix.app.adapter;

import com.ixnonix.app.config.Constants;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixnonix.app.R;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base for avatar URLs; each row appends the sender's user name and ".png".
     */
    String urlHost = Constants.address("http://203.0.113.10:9008/media/HeadImage/");

    private List<Message> list;

    private Activity activity;

    String myUserId;

    public ChartAdapter(Activity activity, List<Message> list) {
        this.list = list;
        this.activity = activity;
        // This is read once, so a later change to the stored id is not seen by an existing
        // adapter.
        myUserId = SharedPreUtil.read("NetID");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving attachment to RecyclerView.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_chat, parent, false);
        return new ViewContentHolder(vg);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {

        ViewContentHolder holder = (ViewContentHolder) h;

        // A message whose content is not text makes this cast throw ClassCastException.
        String text = ((TextContent) list.get(position).getContent()).getText();
        String userName = list.get(position).getFromUser().getUserName();
        String nickName = list.get(position).getFromUser().getNickname();
        long createTime = list.get(position).getCreateTime();

        // Show the time only for the first message or after a gap of at least five minutes
        String time = "";
        // Format selector passed through to DateTimeTool.getChartTime.
        int type = 2;
        if (position == 0) {
            time = DateTimeTool.getChartTime(createTime, type);
        } else {
            long createTimeBefore = list.get(position - 1).getCreateTime();
            // Example: messages at 10:00:00 and 10:04:59 differ by 299000 ms, which is below
            // 300000, so there is no header; a gap of exactly 300000 ms shows one.
            long timeJian = createTime - createTimeBefore;
            if (timeJian >= (5 * 60 * 1000)) {
                time = DateTimeTool.getChartTime(createTime, type);
            }
        }

        holder.timeView.setText(time);
        // Visibility is set in both cases because holders are recycled; otherwise a header from an
        // earlier row would stay visible.
        if (time.equals("")) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        String imgUrl = urlHost + userName + ".png";

        // Both branches set both halves' visibility for the same recycling reason. Other senders
        // show on the left with their nickname, and own messages show on the right with no name.
        if (!userName.equals(myUserId)) {
            holder.viewLeft.setVisibility(View.VISIBLE);
            holder.viewRight.setVisibility(View.GONE);
            // With DiskCacheStrategy.NONE nothing is written to disk, so an avatar not held in
            // memory is fetched again, and the circle crop runs on each load.
            Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.mipmap.icon_user_head)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.imageViewLeft);
            holder.textViewLeftName.setText(text);
            holder.textViewUserName.setText(nickName);
        } else {
            holder.viewLeft.setVisibility(View.GONE);
            holder.viewRight.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.mipmap.icon_user_head)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.imageViewRight);
            holder.textViewRightName.setText(text);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the lookups for both halves so binding only toggles visibility and fills fields.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView timeView;

        public View viewLeft;
        public TextView textViewLeftName;
        public ImageView imageViewLeft;

        public View viewRight;
        public TextView textViewRightName;
        public ImageView imageViewRight;

        public TextView textViewUserName;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            viewLeft = rootView.findViewById(R.id.rl_left);
            textViewLeftName = (TextView) rootView.findViewById(R.id.tv_left_name);
            imageViewLeft = (ImageView) rootView.findViewById(R.id.iv_head_left);
            viewRight = rootView.findViewById(R.id.rl_right);
            textViewRightName = (TextView) rootView.findViewById(R.id.tv_right_name);
            imageViewRight = (ImageView) rootView.findViewById(R.id.iv_head_right);
            textViewUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        }
    }

}
