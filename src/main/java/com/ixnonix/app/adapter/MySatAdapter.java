/*
 * Binds CebaoStatistics entries into a RecyclerView, one item_my_sta card per entry. Every text
 * field goes through Html.fromHtml, so the values may carry markup, and the four optional figures
 * are hidden when their string is empty. The adapter stores the caller's list reference, so edits
 * to that list appear only after the caller notifies the adapter.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.CebaoStatistics;

import java.util.List;

public class MySatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity activity;
    private List<CebaoStatistics> list;

    public MySatAdapter(Activity activity, List<CebaoStatistics> list) {
        this.activity = activity;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the card its layout params
        // from the RecyclerView, which attaches it later.
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_my_sta, viewGroup, false);
        return new ViewContentHolder(inflate);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        final CebaoStatistics data = list.get(i);
        // Name and total are always shown; only the four fields checked below can be hidden.
        viewContentHolder.tv_name.setText(Html.fromHtml(data.tableName));
        viewContentHolder.tv_num.setText(Html.fromHtml(data.SumTotal));
        viewContentHolder.tv_dis_num.setText(Html.fromHtml(data.disNum));
        viewContentHolder.tv_check_area.setText(Html.fromHtml(data.checkArea));
        viewContentHolder.tv_plant_area.setText(Html.fromHtml(data.PlantArea));
        viewContentHolder.tv_check_pro.setText(Html.fromHtml(data.percentage));

        // Visibility is set both ways on each bind because holders are recycled, so a GONE from an
        // earlier entry does not persist. The equals calls need every one of these fields
        // non-null, otherwise binding throws a NullPointerException.
        viewContentHolder.tv_dis_num.setVisibility(data.disNum.equals("")?View.GONE:View.VISIBLE);
        viewContentHolder.tv_check_area.setVisibility(data.checkArea.equals("")?View.GONE:View.VISIBLE);
        viewContentHolder.tv_plant_area.setVisibility(data.PlantArea.equals("")?View.GONE:View.VISIBLE);
        viewContentHolder.tv_check_pro.setVisibility(data.percentage.equals("")?View.GONE:View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the six text views once per inflated card, so binding does not repeat findViewById.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        public  TextView tv_name;
        public  TextView tv_num;
        public  TextView tv_dis_num;
        public  TextView tv_check_area;
        public  TextView tv_plant_area;
        public  TextView tv_check_pro;

        public View rootView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_num = (TextView) rootView.findViewById(R.id.tv_num);
            this.tv_dis_num = (TextView) rootView.findViewById(R.id.tv_dis_num);
            this.tv_check_area = (TextView) rootView.findViewById(R.id.tv_check_area);
            this.tv_plant_area = (TextView) rootView.findViewById(R.id.tv_plant_area);
            this.tv_check_pro = (TextView) rootView.findViewById(R.id.tv_check_pro);
        }
    }


}
