/*
 * Lists crop area entries in a ListView-style widget. Each row shows the crop name, the area
 * followed by a unit suffix, and a type label. The type label gets a highlight background when the
 * type is non-empty and a white one when it is empty. Rows are recycled through a holder attached
 * as the view's tag.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.CropAreaEntity;

import java.util.List;

public class CropAreaInFoAdapter extends BaseAdapter {
    private List<CropAreaEntity> list;

    private Activity activity;

    public CropAreaInFoAdapter(Activity activity, List<CropAreaEntity> list) {
        this.list = list;
        this.activity = activity;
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
        // The entry is fetched first; the branch below only decides whether to inflate a new row
        // or reuse one.
        CropAreaEntity cropAreaEntity = list.get(position);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_crop_area, null);
            holder.tv_pant = (TextView) convertView.findViewById(R.id.tv_pant);
            holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_pant.setText(cropAreaEntity.Crops);
        // Area is joined by string concatenation, so whatever its type, its string form is printed
        // before the unit.
        holder.tv_area.setText(cropAreaEntity.Area + "亩");
        // Type must be non-null, or this equals call throws NullPointerException.
        if (!cropAreaEntity.Type.equals("")){
            holder.tv_type.setText(cropAreaEntity.Type);
            // Both branches set the text and background, so a recycled row never keeps the
            // previous row's highlight.
            holder.tv_type.setBackgroundResource(R.color.crop_type);
        }else {
            holder.tv_type.setText(cropAreaEntity.Type);
            holder.tv_type.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    private class Holder {
        TextView tv_pant;
        TextView tv_area;
        TextView tv_type;
    }
}
