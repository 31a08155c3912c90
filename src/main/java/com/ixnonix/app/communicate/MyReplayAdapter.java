/*
 * Binds the user's own replies, each a MyReplay item from a list shared with the host activity,
 * into rows showing the reply, the reply it answers if any, and the post it belongs to. When
 * replyUserName is set, the main text becomes "回复 name: content" and a second line quotes the
 * answered reply; otherwise only the plain content shows. Tapping a row opens
 * CommunicateDetailActivity for a result. The delete area calls MyReplyActivity.delete() when that
 * activity is the host. Avatars are fetched by URL with caching off.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.MyReplay;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;

import java.util.List;

public class MyReplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<MyReplay> list;
    /**
     * Main text when replying to someone. Example: replyUserName "A" and content "hi" give 回复,
     * then A in blue, then ": hi".
     */
    private String content = "回复<font color='#2F76AD'>%s</font>: %s";

    /**
     * Quoted reply line when no previous name is set: replyUserName in blue, then the reply text.
     */
    private String replyContent = "<font color='#2F76AD'>%s</font>: %s";
    /**
     * Quoted reply line naming both the replier and previousName, each in blue, followed by the
     * reply text.
     */
    private String previousContent = "<font color='#2F76AD'>%s</font>回复<font color='#2F76AD'>%s</font>: %s";

    public MyReplayAdapter(Activity activity, List<MyReplay> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_myreply_list,
                parent, false);
        return new ViewContentHolder(group);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewHolder = (ViewContentHolder) holder;
        final MyReplay data = list.get(position);

        // An empty replyUserName gives plain content and no quoted line. Each branch sets text,
        // visibility and backgrounds, because a recycled holder may still show the other branch's
        // state.
        if (data.replyUserName.equals("")) {
            viewHolder.my_reply.setText(data.content);
            viewHolder.tv_reply.setVisibility(View.GONE);
            viewHolder.ll_view.setBackgroundResource(R.color.all_trans);
            viewHolder.com_view.setBackgroundResource(R.color.qs_back_color);
        } else {
            // formatContent first builds the main text and is then reused for the quoted line
            // below.
            String formatContent = String.format(content, data.replyUserName, data.content);
            viewHolder.my_reply.setText(Html.fromHtml(formatContent));

            viewHolder.tv_reply.setVisibility(View.VISIBLE);
            viewHolder.ll_view.setBackgroundResource(R.color.qs_back_color);
            viewHolder.com_view.setBackgroundResource(R.color.white);

            // previousName chooses between the two-argument and the three-argument template.
            if(data.previousName.equals("")){
                formatContent = String.format(replyContent, data.replyUserName, data.replyContent);
            }else{
                formatContent = String.format(previousContent, data.replyUserName,data.previousName, data.replyContent);
            }
            viewHolder.tv_reply.setText(Html.fromHtml(formatContent));
        }

        // Every row uses the avatar for the id stored under NetID, not the item's userId.
        String myDataId = SharedPreUtil.read("NetID");
        String myImgUrl = Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + myDataId + ".png";
        // Memory and disk caching are off, so the image downloads on each bind. The placeholder
        // shows until it arrives, and the result is cropped to a circle.
        Glide.with(activity)
                .load(myImgUrl)
                .placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true)//不使用内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewHolder.my_head_img);
        viewHolder.my_name.setText(data.userName);
        viewHolder.my_time.setText(DateTimeTool.getCommunicateTime(data.dateTime));

        // A null communicate means the post was deleted. The row shows the notice, hides the post
        // block and resets that avatar, so a recycled row keeps no old image.
        if (data.communicate == null) {
            viewHolder.delete_tv.setVisibility(View.VISIBLE);
            viewHolder.ll_com.setVisibility(View.GONE);

            Glide.with(activity).load(R.mipmap.icon_user_head).into(viewHolder.com_head_img);
        } else {
            viewHolder.delete_tv.setVisibility(View.GONE);
            viewHolder.ll_com.setVisibility(View.VISIBLE);

            String dataId = data.communicate.userID;
            String imgUrl = Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + dataId + ".png";
            Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.mipmap.icon_user_head)
                    .skipMemoryCache(true)//不使用内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.com_head_img);
            viewHolder.com_name.setText(data.communicate.userName);
            viewHolder.com_content.setText(data.communicate.content);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an existing post can be opened; the toast branch casts the host to
                // BaseActivity.
                if (data.communicate != null) {
                    Intent intent = new Intent(activity, CommunicateDetailActivity.class);
                    intent.putExtra("detail", "false");
                    // The row's bind-time position goes into the Intent. The detail screen is
                    // started for a result, with CommunicateActivity.updateDetail as the request
                    // code.
                    intent.putExtra("position", position);
                    intent.putExtra("Communicate", data.communicate);
                    activity.startActivityForResult(intent, CommunicateActivity.updateDetail);
                } else {
                    ((BaseActivity) activity).makeToast("该条发布已删除,无法查看详情");
                }
            }
        });

        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only when the host is MyReplyActivity; with any other host the tap
                // does nothing.
                if (activity instanceof MyReplyActivity) {
                    String guid = "";
                    // Passes the post's Guid when the post still exists, otherwise an empty
                    // string, together with this reply's own Guid.
                    if (data.communicate != null) {
                        guid = data.communicate.Guid;
                    }
                    ((MyReplyActivity) activity).delete(position, data.Guid, guid);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds every child view once when the row is created, including ll_delete for the delete
     * area.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView my_head_img;
        public TextView my_name, my_time, my_reply, tv_reply;

        public ImageView com_head_img;
        public TextView com_name, com_content;
        public RelativeLayout com_view;
        public TextView delete_tv;
        public LinearLayout ll_delete;
        public LinearLayout ll_view;
        public LinearLayout ll_com;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            my_head_img = (ImageView) rootView.findViewById(R.id.my_head_img);
            my_name = (TextView) rootView.findViewById(R.id.my_name);
            my_time = (TextView) rootView.findViewById(R.id.my_time);
            my_reply = (TextView) rootView.findViewById(R.id.my_reply);
            ll_delete = (LinearLayout) rootView.findViewById(R.id.ll_delete);
            ll_view = (LinearLayout) rootView.findViewById(R.id.ll_view);
            com_view = (RelativeLayout) rootView.findViewById(R.id.com_view);
            tv_reply = (TextView) rootView.findViewById(R.id.tv_reply);
            com_head_img = (ImageView) rootView.findViewById(R.id.com_head_img);
            com_name = (TextView) rootView.findViewById(R.id.com_name);
            com_content = (TextView) rootView.findViewById(R.id.com_content);
            delete_tv = (TextView) rootView.findViewById(R.id.delete_tv);
            ll_com = (LinearLayout) rootView.findViewById(R.id.ll_com);
        }
    }
}
