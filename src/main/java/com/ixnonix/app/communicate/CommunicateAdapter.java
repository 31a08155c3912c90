/*
 * Renders each post of a Communicate list as a RecyclerView row with author, time, text, images
 * and collect, support, reply, share and (optionally) delete controls. Every bind re-attaches
 * click listeners that capture that bind's position and Communicate, so a recycled holder never
 * acts on a previous item. Collect and support requests go through CommunicateUtil; their
 * callbacks flip flags on the shared Communicate objects and then redraw the row through
 * setDataSatue. Tapping a row opens CommunicateDetailActivity for a result, and the hosting
 * Activity's concrete type decides extra behaviour such as showing the delete button or forwarding
 * collection changes.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.ixnonix.app.activity.MyCollectionctivity;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.util.CommunicateUtil;
import com.ixnonix.app.communicate.util.NineGrid;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.wxapi.WxShareUtils;

import java.util.List;

public class CommunicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, not copied, so callbacks that mutate entries change the same objects
     * the owning screen holds.
     */
    private List<Communicate> list;

    private CommunicateUtil communicateUtil;

    private WxShareUtils wxShareUtils;

    private Activity activity;

    /**
     * When true, the last row shows the "no more" footer; see onBindViewHolder.
     */
    private boolean nodata = false;

    public CommunicateAdapter(Activity activity, List<Communicate> list) {
        this.activity = activity;
        this.list = list;
        this.communicateUtil = new CommunicateUtil(activity);
        this.wxShareUtils = new WxShareUtils();
    }

    /**
     * Only read during binding, so the footer changes only for rows bound after this call.
     */
    public void setNodata(boolean nodata) {
        this.nodata = nodata;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = null;
        // There is one row layout; viewType is ignored.
        itemView = (ViewGroup) LayoutInflater.from(activity)
                    .inflate(R.layout.item_communicate_list, parent, false);
        return new ViewContentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns ViewContentHolder.
        final ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        final Communicate data = list.get(position);
        viewContentHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that isDoubleClick reports as too quick, so two detail
                // screens are not stacked.
                if (((BaseActivity) activity).isDoubleClick()) return;
                Intent intent = new Intent(activity, CommunicateDetailActivity.class);
                intent.putExtra("position",position);
                intent.putExtra("Communicate", data);
                // The detail screen sends back this position and the possibly updated Communicate
                // under the same extra names.
                activity.startActivityForResult(intent, CommunicateActivity.updateDetail);
            }
        });
        viewContentHolder.ll_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The collect request runs asynchronously; the row is redrawn only from its
                // callback.
                communicateUtil.collection(data, new ResultBack() {
                    @Override
                    public void onResultBack(Object obj) {

                        // Uses the position captured at bind time, toggling collectioned on that
                        // list entry before redrawing and, inside MyCollectionctivity, passing the
                        // updated entry back by position.
                        list.get(position).collectioned = !list.get(position).collectioned;
                        setDataSatue(list.get(position), viewContentHolder);
                        if(activity instanceof MyCollectionctivity){
                            ((MyCollectionctivity) activity).updateData(position, list.get(position));
                        }
                    }
                });
            }
        });
        viewContentHolder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rl_back view of the whole Activity is handed to the share helper alongside a
                // link formatted with this post's Guid.
                View v_bg = activity.findViewById(R.id.rl_back);
                String link = String.format(Constants.address("http://203.0.113.10:9989/#/JiaoLiuDetail/%s"), data.Guid);
                wxShareUtils.shareCommun(activity, v_bg,link,data.content);

            }
        });
        viewContentHolder.ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before setData so the reply helper knows which row the
                // reply belongs to.
                communicateUtil.setPosition(position);
                communicateUtil.setData(1,data.Guid,"","","");
            }
        });
        viewContentHolder.ll_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicateUtil.support(data.Guid,"1", new ResultBack() {
                    @Override
                    public void onResultBack(Object obj) {
                        // Updates the count before flipping the flag: with support 5 and supported
                        // false the count becomes 6 and supported true; tapping again gives 5 and
                        // false.
                        if(data.supported == true){
                            data.support = data.support - 1;
                        }else{
                            data.support = data.support + 1;
                        }
                        data.supported = !data.supported;
                        int pos = viewContentHolder.getAdapterPosition();
                        // The holder may have been recycled for another post while the request
                        // ran, so the views are redrawn only if it still shows this same object;
                        // the data itself is updated either way.
                        if (pos != RecyclerView.NO_POSITION && pos < list.size() && list.get(pos) == data) {
                            setDataSatue(data, viewContentHolder);
                        }
                    }
                });
            }
        });

        // Example: with 10 posts and nodata true only position 9 shows the footer; every other row
        // hides it explicitly, because recycled holders keep their old visibility.
        if (nodata && position == list.size() - 1) {
            viewContentHolder.textViewNomore.setVisibility(View.VISIBLE);
        } else {
            viewContentHolder.textViewNomore.setVisibility(View.GONE);
        }
        setDataSatue(data,viewContentHolder);
        viewContentHolder.tv_reply_num.setText(String.valueOf(data.reply));
        viewContentHolder.textViewTitle.setText(data.content);
        viewContentHolder.textViewName.setText(data.userName);
        viewContentHolder.textViewTime.setText(DateTimeTool.getCommunicateTime(data.datetime));
        // The avatar URL depends only on userID.
        String headUrl = Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + data.userID + ".png";

        // Both memory and disk caching are off, so each bind fetches the image at that URL instead
        // of reusing a cached copy.
        Glide.with(activity).load(headUrl).placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewContentHolder.imageViewHead);
        // A new NineGrid is built per bind over this holder's three image rows, so images always
        // follow the current post's imgList.
        NineGrid nineGrid = new NineGrid(activity, viewContentHolder.layoutOneImg,
                viewContentHolder.layoutTwoImg, viewContentHolder.layoutThreeImg);
        nineGrid.showImg(data.imgList);

        // Delete appears only inside MyPublishActivity; the else branch hides it so a recycled
        // holder does not keep a visible delete button.
        if(activity instanceof  MyPublishActivity){
            viewContentHolder.ll_delete.setVisibility(View.VISIBLE);
            viewContentHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyPublishActivity)activity).delete(position,data.Guid);
                }
            });
        }else{
            viewContentHolder.ll_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the collect icon and label color from collectioned, and the support icon, count and
     * selected state from supported and support.
     */
    private void setDataSatue(Communicate data,ViewContentHolder viewContentHolder) {
        int colorId;
        if (data.collectioned) {
            colorId = R.color.base_color;
            viewContentHolder.iv_sc.setImageResource(R.mipmap.tz_shoucang_on);
        } else {
            colorId = R.color.imgcolor;
            viewContentHolder.iv_sc.setImageResource(R.mipmap.tz_shoucang);
        }

        // Context.getColor(int) exists from API 23; older versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            viewContentHolder.tv_sc.setTextColor(activity.getColor(colorId));
        } else {
            viewContentHolder.tv_sc.setTextColor(ContextCompat.getColor(activity, colorId));
        }

        if (data.supported) {
            viewContentHolder.iv_zc.setImageResource(R.mipmap.icon_zhichi_on);
        } else {
            viewContentHolder.iv_zc.setImageResource(R.mipmap.icon_zhichi);
        }
        viewContentHolder.tv_zc_num.setText(String.valueOf(data.support));
        // The selected state lets a state-list color or background on the count reflect whether
        // the user has supported the post.
        viewContentHolder.tv_zc_num.setSelected(data.supported);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row so binds do not repeat findViewById.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView textViewTitle;
        public TextView textViewName;
        public TextView textViewTime;
        private ImageView imageViewHead;

        public LinearLayout layoutOneImg;
        public LinearLayout layoutTwoImg;
        public LinearLayout layoutThreeImg;
        private ImageView iv_sc;
        private TextView tv_sc;
        ImageView iv_zc;
        private LinearLayout ll_reply;
        private LinearLayout ll_share;
        private LinearLayout ll_sc;
        private LinearLayout ll_zc;
        private TextView tv_reply_num;
        private TextView tv_zc_num;
        private LinearLayout ll_delete;
        private TextView textViewNomore;

        public ViewContentHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            textViewTitle = itemView.findViewById(R.id.tv_title);
            textViewName = itemView.findViewById(R.id.tv_username);
            textViewTime = itemView.findViewById(R.id.tv_time);
            imageViewHead = itemView.findViewById(R.id.iv_head);
            iv_sc= itemView.findViewById(R.id.iv_sc);
            iv_zc= itemView.findViewById(R.id.iv_zc);
            tv_sc=itemView.findViewById(R.id.tv_sc);
            tv_zc_num = itemView.findViewById(R.id.tv_zc_num);
            tv_reply_num = itemView.findViewById(R.id.tv_reply_num);
            ll_sc=itemView.findViewById(R.id.ll_sc);
            ll_share=itemView.findViewById(R.id.ll_share);
            textViewNomore = itemView.findViewById(R.id.tv_nomore);
            ll_delete = itemView.findViewById(R.id.ll_delete);
            ll_reply = itemView.findViewById(R.id.ll_reply);
            ll_zc = itemView.findViewById(R.id.ll_zc);
            layoutOneImg = itemView.findViewById(R.id.ll_one_img);
            layoutTwoImg = itemView.findViewById(R.id.ll_two_img);
            layoutThreeImg =  itemView.findViewById(R.id.ll_three_img);
        }
    }
}
