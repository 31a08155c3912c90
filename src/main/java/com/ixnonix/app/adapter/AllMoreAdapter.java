/*
 * Binds a list of CountrySum records to rows of a ListView-style widget. Each row shows a name, a
 * total and a table label. Rows are recycled through a holder attached as the view's tag. The
 * string stored by setMaxName becomes the hint on every row's name field, so callers set it before
 * the list is drawn or refreshed.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.CountrySum;

import java.util.List;

public class AllMoreAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list reference, so edits to it show only after the widget
     * asks again for the count and views.
     */
    private List<CountrySum> list;

    Activity activity;

    private String maxName;

    public AllMoreAdapter(Activity activity, List<CountrySum> list) {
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

    /**
     * The value is only stored here and affects rows bound after this call.
     */
    public void setMaxName(String maxName){
        this.maxName = maxName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first inflation the holder is stored with setTag, so recycled rows skip the three
        // findViewById lookups.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_all_more, null);
            holder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.textViewNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.textViewTab = (TextView) convertView.findViewById(R.id.tv_tab);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CountrySum countrySum = list.get(position);
        // The same hint goes on every row; it is displayed only where the name text is empty.
        holder.textViewName.setHint(maxName);
        holder.textViewName.setText(countrySum.Name);
        holder.textViewNum.setText(countrySum.SumTotal);

        holder.textViewTab.setText(countrySum.TableName);

        return convertView;
    }

    class Holder {
        TextView textViewName;
        TextView textViewNum;
        TextView textViewTab;
    }

}
