/*
 * Shows the members of a user group in a RecyclerView: a round avatar, the name, the network name
 * and, for known user types, a colored role badge. onBindViewHolder maps nUserType "1" to "4" to a
 * Chinese role label. The same code then decides the badge color and whether NetID is shown. The
 * constructor reads the stored "NetID" preference once, when the adapter is built.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixnonix.app.R;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.util.SharedPreUtil;

import java.util.List;

public class GroupUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MyUser> list;
    private Activity activity;
    String myUserId, urlHost;

    public GroupUserAdapter(Activity activity, List<MyUser> list) {
        this.list = list;
        this.activity = activity;
        myUserId = SharedPreUtil.read("NetID");
        urlHost = "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_group_user, parent, false);
        return new ViewContentHolder(vg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        MyUser user = list.get(position);
        // Memory and disk caching are both turned off, so the avatar is fetched from headUrl on
        // every bind and a changed picture at the same URL shows at once. CircleCrop trims it to a
        // circle.
        Glide.with(activity).load(user.headUrl)
                .placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true)//跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewContentHolder.iv_head);

        viewContentHolder.tv_name.setText(user.Name);
        viewContentHolder.tv_netname.setText(user.NetName);
        String typeStr = "";
        // nUserType must not be null, since a switch on a null String throws NullPointerException.
        // Any unknown code leaves typeStr empty.
        switch (user.nUserType) {
            case "1":
                typeStr = "测报员";
                break;
            case "2":
                typeStr = "检疫员";
                break;
            case "3":
                typeStr = "植保站";
                break;
            case "4":
                typeStr = "检疫站";
                break;


        }
        // Types 1 and 2 show "(NetID)" with a green badge, types 3 and 4 hide NetID and use a
        // yellow badge, and any other code hides both. Every branch sets both visibilities because
        // the holder may be recycled from a row of another type.
        if (user.nUserType.equals("1") || user.nUserType.equals("2")) {

            viewContentHolder.tv_netid.setVisibility(View.VISIBLE);
            viewContentHolder.tv_netid.setText("(" + user.NetID + ")");
            viewContentHolder.tv_type.setVisibility(View.VISIBLE);
            viewContentHolder.tv_type.setText(typeStr);
            viewContentHolder.tv_type.setBackgroundResource(R.drawable.bg_green);
        } else if (user.nUserType.equals("3") || user.nUserType.equals("4")) {

            viewContentHolder.tv_netid.setVisibility(View.GONE);
            viewContentHolder.tv_type.setVisibility(View.VISIBLE);
            viewContentHolder.tv_type.setText(typeStr);
            viewContentHolder.tv_type.setBackgroundResource(R.drawable.bg_yellow);
        } else {
            viewContentHolder.tv_netid.setVisibility(View.GONE);
            viewContentHolder.tv_type.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's avatar and its four text views, looked up once per created view.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView iv_head;
        public TextView tv_name, tv_netname, tv_type, tv_netid;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            iv_head = (ImageView) rootView.findViewById(R.id.iv_head);

            tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            tv_netname = (TextView) rootView.findViewById(R.id.tv_netname);
            tv_type = (TextView) rootView.findViewById(R.id.tv_type);
            tv_netid = (TextView) rootView.findViewById(R.id.tv_netid);

        }
    }

}
