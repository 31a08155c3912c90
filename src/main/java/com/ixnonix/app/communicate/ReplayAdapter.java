/*
 * Renders the replies under one Communicate in a RecyclerView, one row per Reply. Each row shows
 * the author, time, text (with the replied-to name before it when there is one), avatar and a
 * support count. Tapping the row passes it to CommunicateUtil.setData. Tapping support calls
 * CommunicateUtil.support, and once that reports back the row's support state is flipped and
 * redrawn. setDataSatue is the one place the support icon, color and count are drawn, both at bind
 * time and after a toggle.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixnonix.app.R;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.entity.Reply;
import com.ixnonix.app.communicate.util.CommunicateUtil;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.util.DateTimeTool;

import java.util.List;

public class ReplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity activity;
    /**
     * Rows are read from this list at bind time; the adapter never changes its size, and
     * getItemCount reports it.
     */
    private List<Reply> list;
    /**
     * The parent item, whose Guid goes with every reply tap.
     */
    private Communicate communicate;
    private CommunicateUtil communicateUtil;

    public ReplayAdapter(Activity activity,List<Reply> list,Communicate communicate) {
        this.activity = activity;
        this.list = list;
        this.communicate = communicate;
        communicateUtil = new CommunicateUtil(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_reply_list, parent, false);
        return new ViewContentHolder(view);
    }

    /**
     * Format for a reply to another user: the first %s is the target name inside a blue font tag
     * and the second is the reply text, and the result is parsed with Html.fromHtml.
     */
    private String content = "回复<font color='#2F76AD'>%s</font>: %s";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewContentHolder viewContentHolder = (ViewContentHolder) holder;

        final Reply data = list.get(position);
        viewContentHolder.textViewName.setText(data.name);
        viewContentHolder.textViewTime.setText(DateTimeTool.getCommunicateTime(data.datetime));
        // An empty replyName marks a reply with no target, shown as plain text without the prefix.
        if(data.replyName.equals("")){
            viewContentHolder.textViewReply.setText(data.content);
        }else {
            String strContent = String.format(content, data.replyName, data.content);
            viewContentHolder.textViewReply.setText(Html.fromHtml(strContent));
        }
        // The divider under the last row is hidden, and it is set both ways because a recycled
        // holder keeps the visibility of the row it showed before.
        if (position == list.size() - 1){
            viewContentHolder.line_bottom.setVisibility(View.GONE);
        }else {
            viewContentHolder.line_bottom.setVisibility(View.VISIBLE);
        }
        //设置数据状态
        setDataSatue(data,viewContentHolder);
        // The avatar is fetched by user id from the service's media folder with memory and disk
        // caching both off, so every bind reloads it; the default head icon shows until it
        // arrives.
        String url = Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + data.userid + ".png";
        Glide.with(activity)
                .load(url)
                .placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewContentHolder.imageViewHead);

        viewContentHolder.ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the parent Guid, this reply's Guid, the author's name and the author's
                // user id.
                communicateUtil.setData(2,communicate.Guid,data.Guid,data.name,data.userid);
            }
        });


        viewContentHolder.ll_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communicateUtil.support(data.Guid, "2",new ResultBack() {
                    @Override
                    public void onResultBack(Object object) {
                        // Runs only when support reports back, and the count moves one step
                        // against the old state, e.g. 5 and supported becomes 4 and unsupported.
                        if(data.supported){
                            data.support = data.support - 1;
                        }
                        else{
                            data.support = data.support + 1;
                        }
                        data.supported = !data.supported;
                        // By the time the callback runs the holder may have been recycled for
                        // another row, so it is redrawn only if it still shows this same Reply
                        // object; otherwise the changed data appears at the next bind.
                        int pos = viewContentHolder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION && pos < list.size() && list.get(pos) == data) {
                            setDataSatue(data,viewContentHolder);
                        }
                    }
                });
            }
        });
    }

    private void setDataSatue(Reply data,ViewContentHolder holder){
        int color ;
        if(data.supported){
            color = R.color.base_color;
            holder.iv_zc.setImageResource(R.mipmap.icon_zhichi_on);
        }
        else{
            color = R.color.imgcolor;
            holder.iv_zc.setImageResource(R.mipmap.icon_zhichi);
        }
        // Context.getColor exists from API 23 on, and older versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.tv_zc.setTextColor(activity.getColor(color));
        } else {
            holder.tv_zc.setTextColor(ContextCompat.getColor(activity,color));
        }
        // A count of zero shows no number, only the icon.
        if(data.support == 0)
            holder.tv_zc.setText("");
        else{
            holder.tv_zc.setText(String.valueOf(data.support));
        }

    }


    public class ViewContentHolder extends RecyclerView.ViewHolder{

        public TextView textViewName;
        public TextView textViewTime;
        public TextView textViewReply;

        private ImageView imageViewHead;
        private View line_bottom;

        private LinearLayout ll_reply;
        //赞
        private LinearLayout ll_support;
        private ImageView iv_zc;
        private TextView tv_zc;

        public ViewContentHolder(View itemView) {
            super(itemView);
            textViewReply = (TextView) itemView.findViewById(R.id.tv_reply);
            textViewName = (TextView) itemView.findViewById(R.id.tv_username);
            textViewTime = (TextView) itemView.findViewById(R.id.tv_time);
            imageViewHead = (ImageView) itemView.findViewById(R.id.iv_head);
            line_bottom = itemView.findViewById(R.id.line_bottom);

            ll_reply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
            ll_support = (LinearLayout) itemView.findViewById(R.id.ll_support);
            iv_zc = (ImageView) itemView.findViewById(R.id.iv_zc);
            tv_zc = (TextView) itemView.findViewById(R.id.tv_zc);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
