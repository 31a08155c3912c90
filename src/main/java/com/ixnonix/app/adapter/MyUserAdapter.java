/*
 * Lists MyUser accounts in a RecyclerView and wires each card's actions. Binding fills the account
 * texts, labels the net type, hides the password and phone rows when they are empty, and picks the
 * visible action buttons from the adapter's type and the stored nUserType. A tap on the card goes
 * to the ResultBack callback with its position. The update, village-info and task buttons each
 * open their own activity; the update screen is started for result with request code 1001, so its
 * result comes back to the hosting activity's onActivityResult.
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

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyUserActivity;
import com.ixnonix.app.activity.UpdateUserActivity;
import com.ixnonix.app.activity.VillageManageInFoActivity;
import com.ixnonix.app.activity.VillageTaskActivity;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.util.SharedPreUtil;

import java.util.List;

public class MyUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<MyUser> list;
    /**
     * Screen mode compared against MyUserActivity's index constants; it decides which buttons show
     * and which pointType the task screen gets.
     */
    int type;
    /**
     * Receives the position of a tapped card.
     */
    ResultBack resultBack;

    public MyUserAdapter(Activity activity, List<MyUser> list, int type, ResultBack resultBack) {
        this.activity = activity;
        this.list = list;
        this.type = type;
        this.resultBack = resultBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_myuser, viewGroup, false);
        return new ViewContentHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        final MyUser data = list.get(position);
        viewContentHolder.tv_name.setText(data.Name);
        viewContentHolder.tv_netid.setText(data.NetID);
        viewContentHolder.tv_tel.setText(data.TelPhone);
        viewContentHolder.tv_pass.setText(data.PassWord);
        viewContentHolder.tv_netname.setText(data.NetName);
        // Recreated on each bind, so the callback gets the position this holder currently shows
        // rather than one from an earlier binding.
        viewContentHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultBack.onResultBack(position);
            }
        });
        viewContentHolder.btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,UpdateUserActivity.class);
                // The whole MyUser goes as an extra, which needs it to be Serializable or
                // Parcelable, and its list position goes with it.
                intent.putExtra("MyUser",data);
                intent.putExtra("position",position);
                activity.startActivityForResult(intent,1001);
            }
        });
        viewContentHolder.btn_village_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The village-info screen receives only the NetID.
                Intent intent = new Intent(activity,VillageManageInFoActivity.class);
                intent.putExtra("NetID",data.NetID);
                activity.startActivity(intent);
            }
        });
        // netType 1 shows a "监测点" badge and 2 shows a "诱集区" badge, each with its own background;
        // any other value hides the badge. Each branch sets visibility explicitly so a recycled
        // card does not keep a badge from another user.
        if (data.netType == 1) {
            viewContentHolder.tv_type.setVisibility(View.VISIBLE);
            viewContentHolder.tv_type.setText("监测点");
            viewContentHolder.tv_type.setBackgroundResource(R.drawable.bg_jcd);
        } else if ( data.netType == 2) {
            viewContentHolder.tv_type.setVisibility(View.VISIBLE);
            viewContentHolder.tv_type.setText("诱集区");
            viewContentHolder.tv_type.setBackgroundResource(R.drawable.bg_yjq);
        }else {
            viewContentHolder.tv_type.setVisibility(View.GONE);
        }
        // PassWord and TelPhone must be non-null; an empty string hides both the value and its
        // title.
        if(data.PassWord.equals("")){
            viewContentHolder.tv_pass.setVisibility(View.GONE);
            viewContentHolder.tv_pass_title.setVisibility(View.GONE);
        }else {
            viewContentHolder.tv_pass.setVisibility(View.VISIBLE);
            viewContentHolder.tv_pass_title.setVisibility(View.VISIBLE);
        }
        if(data.TelPhone.equals("")){
            viewContentHolder.tv_tel_title.setVisibility(View.GONE);
            viewContentHolder.tv_tel.setVisibility(View.GONE);
        }else {
            viewContentHolder.tv_tel.setVisibility(View.VISIBLE);
            viewContentHolder.tv_tel_title.setVisibility(View.VISIBLE);
        }
        // In indexManager mode all three buttons are hidden. Otherwise a stored nUserType of "4"
        // shows only update, and any other user type shows task and update.
        if(type == MyUserActivity.indexManager) {
            viewContentHolder.btn_update.setVisibility(View.GONE);
            viewContentHolder.btn_task.setVisibility(View.GONE);
            viewContentHolder.btn_village_info.setVisibility(View.GONE);
        }else if(SharedPreUtil.read("nUserType").equals("4")){
            viewContentHolder.btn_task.setVisibility(View.GONE);
            viewContentHolder.btn_village_info.setVisibility(View.GONE);
            viewContentHolder.btn_update.setVisibility(View.VISIBLE);
        }else {
            viewContentHolder.btn_task.setVisibility(View.VISIBLE);
            viewContentHolder.btn_update.setVisibility(View.VISIBLE);
        }
        // Opens VillageTaskActivity for this net; pointType is 1 in indexImport mode and 2 in
        // indexNomal mode, and it is not sent at all in any other mode.
        viewContentHolder.btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,VillageTaskActivity.class);
                intent.putExtra("netId",data.NetID);
                intent.putExtra("name",data.Name);
                if(type == MyUserActivity.indexImport) {
                    intent.putExtra("pointType",1);
                }else if(type == MyUserActivity.indexNomal) {
                    intent.putExtra("pointType",2);
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card's views once per inflation; the btn_ fields are ImageViews used as tap
     * targets.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_netid;
        public TextView tv_tel;
        public TextView tv_pass;
        public TextView tv_netname;
        public ImageView btn_update;
        public ImageView btn_village_info;
        public TextView tv_type;
        public ImageView btn_task;
        public TextView tv_pass_title;
        public TextView tv_tel_title;

        public View rootView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_netid = (TextView) rootView.findViewById(R.id.tv_netid);
            this.tv_tel = (TextView) rootView.findViewById(R.id.tv_tel);
            this.tv_pass = (TextView) rootView.findViewById(R.id.tv_pass);
            this.tv_netname = (TextView) rootView.findViewById(R.id.tv_netname);
            this.btn_update = (ImageView) rootView.findViewById(R.id.btn_update);
            this.tv_type = (TextView) rootView.findViewById(R.id.tv_type);
            this.btn_task = (ImageView) rootView.findViewById(R.id.btn_task);
            this.tv_pass_title = (TextView) rootView.findViewById(R.id.tv_pass_title);
            this.tv_tel_title = (TextView) rootView.findViewById(R.id.tv_tel_title);
            this.btn_village_info = (ImageView) rootView.findViewById(R.id.btn_village_info);
        }
    }

}
