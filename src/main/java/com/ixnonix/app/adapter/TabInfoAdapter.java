/*
 * Shows rows built from a JSONArray of objects. Each row renders several string fields as HTML
 * text and hides a field's view when its text is empty. When the hosting activity is
 * UserUploadCountActivity a location area is shown, and tapping it passes the row's type,
 * tablename and sqlName to that activity's ToMap. JSON errors are printed and swallowed: getItem
 * then returns null, and getView still returns the row.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.UserUploadCountActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabInfoAdapter extends BaseAdapter {

    Activity activity;
    JSONArray jsonArray;

    public TabInfoAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the entry at position is missing or is not an object, so callers must
        // handle a null item.
        Object object = null;
        try {
            object = jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tab_info, null);
            holder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.textViewNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_morbidity = (TextView) convertView.findViewById(R.id.tv_morbidity);
            holder.tv_checkArea = (TextView) convertView.findViewById(R.id.tv_checkArea);
            holder.tv_renumber = (TextView) convertView.findViewById(R.id.tv_renumber);
            holder.ll_location = (RelativeLayout) convertView.findViewById(R.id.ll_location);
            holder.tv_monitoring_area = (TextView) convertView.findViewById(R.id.tv_monitoring_area);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // In any other host the location area is GONE and cannot be clicked. That is what keeps
        // the cast in the click listener below from failing.
        if (activity instanceof UserUploadCountActivity) {
            holder.ll_location.setVisibility(View.VISIBLE);
        } else {
            holder.ll_location.setVisibility(View.GONE);
        }
        try {
            // getString throws when a key is absent, and the outer catch ends the bind at that
            // point. Every key read below must therefore be present for the row to be fully set.
            final JSONObject jsonObject = jsonArray.getJSONObject(position);
            holder.textViewName.setText(Html.fromHtml(jsonObject.getString("tablename")));
            holder.textViewNum.setText(Html.fromHtml(jsonObject.getString("num")));
            holder.tv_morbidity.setText(Html.fromHtml(jsonObject.getString("morbidity")));
            holder.tv_checkArea.setText(Html.fromHtml(jsonObject.getString("checkArea")));
            holder.tv_renumber.setText(Html.fromHtml(jsonObject.getString("renumber")));
            holder.tv_monitoring_area.setText(Html.fromHtml(jsonObject.getString("monitoring")));

            // Each branch sets visibility explicitly, so a recycled row whose earlier field was
            // hidden shows again when it has text.
            if (jsonObject.getString("morbidity").equals("")) {
                holder.tv_morbidity.setVisibility(View.GONE);
            } else {
                holder.tv_morbidity.setVisibility(View.VISIBLE);
            }
            if (jsonObject.getString("checkArea").equals("")) {
                holder.tv_checkArea.setVisibility(View.GONE);
            } else {
                holder.tv_checkArea.setVisibility(View.VISIBLE);
            }
            if (jsonObject.getString("renumber").equals("")) {
                holder.tv_renumber.setVisibility(View.GONE);
            } else {
                holder.tv_renumber.setVisibility(View.VISIBLE);
            }
            if (jsonObject.getString("monitoring").equals("")) {
                holder.tv_monitoring_area.setVisibility(View.GONE);
            } else {
                holder.tv_monitoring_area.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind and captures this row's jsonObject, so a
            // recycled view opens the map for the row it shows now.
            holder.ll_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // type and sqlName are read only at click time. A row missing them still
                        // binds, and the click just prints the error.
                        String type = jsonObject.getString("type");
                        String tablename = jsonObject.getString("tablename");
                        String sqlName = jsonObject.getString("sqlName");
                        ((UserUploadCountActivity)activity).ToMap(type,tablename,sqlName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Holder {
        TextView textViewName, textViewNum, tv_morbidity, tv_renumber, tv_checkArea, tv_monitoring_area;
        RelativeLayout ll_location;
    }

}
