/*
 * Lists MorbidityEntity records in a ListView as three-column rows with alternating background
 * colors. getView reuses a recycled row when one is given and keeps its TextViews in a Holder set
 * as the tag. It then fills the columns from NetID, IArea and DArea.
 */
package com.ixnonix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.MorbidityEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class InStatisticalAdapter extends BaseAdapter {
    private List<MorbidityEntity> list;
    private Activity activity;
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");

    public InStatisticalAdapter(Activity activity, List<MorbidityEntity> list) {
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
    public View getView(int position, View view, ViewGroup parent) {

        Holder holder;
        final MorbidityEntity data = list.get(position);

        if (view == null) {
            holder = new Holder();
            // Inflating with a null parent means the layout params on the XML row's root are not
            // applied.
            view = LayoutInflater.from(activity).inflate(R.layout.item_in_statistical, null);
            holder.UploadTime = (TextView) view.findViewById(R.id.UploadTime);
            holder.Dishes = (TextView) view.findViewById(R.id.Dishes);
            holder.Price = (TextView) view.findViewById(R.id.Price);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // UploadTime shows NetID, Dishes shows IArea and Price shows DArea.
        holder.UploadTime.setText(data.NetID);
        holder.Dishes.setText(data.IArea);
        holder.Price.setText(data.DArea);
        // Even rows (0, 2, ...) get the all_trans color and odd rows get top_title, which stripes
        // the list. Both branches set a color, so a recycled row is repainted for its new index.
        if (position % 2 == 0) {

            view.setBackgroundColor(activity.getResources().getColor(R.color.all_trans));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.top_title));
        }

        return view;
    }

    private class Holder {
        public TextView UploadTime, Dishes, Price;
    }
}
