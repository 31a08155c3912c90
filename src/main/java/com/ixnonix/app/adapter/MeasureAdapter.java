/*
 * Lists saved area measurements inside MapActivity, each row showing a name, a time and the area
 * in both mu and square meters. Both row actions go through one ResultBack. The location button
 * passes the MeasureEntity itself. Delete first asks for confirmation through the activity's
 * dialog and only then passes the row position. The adapter never changes the list itself.
 */
package com.ixnonix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.entity.MeasureEntity;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;

import java.text.DecimalFormat;
import java.util.List;

public class MeasureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MeasureEntity> list;
    private MapActivity activity;
    private ResultBack resultBack;
    /**
     * Formats with at most one decimal place and no trailing zero, so 1.50 prints "1.5" and 2.0
     * prints "2".
     */
    private DecimalFormat df = new DecimalFormat("#.#");

    public MeasureAdapter(MapActivity activity, List<MeasureEntity> list, ResultBack resultBack) {
        this.list = list;
        this.activity = activity;
        this.resultBack = resultBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_measure, parent, false);
        return new ViewContentHolder(vg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        final MeasureEntity data = list.get(position);
        // area is in square meters and each square meter counts as 0.0015 mu, so 1000 m² shows
        // "1.5亩 1000平方米".
        double mu = data.area * 0.0015;
        StringBuilder sb = new StringBuilder();
        sb.append(df.format(mu)).append("亩 ").append(df.format(data.area)).append("平方米");
        viewContentHolder.textViewArea.setText(sb.toString());
        viewContentHolder.textViewName.setText(data.name);
        viewContentHolder.textViewTime.setText(data.dateTime);
        viewContentHolder.locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultBack.onResultBack(data);
            }
        });
        viewContentHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is passed on unless the dialog's positive button is pressed, and the
                // position sent is the one captured at bind time.
                activity.showAlertDialog("确定删除?", "删除", R.color.base_color, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        resultBack.onResultBack(position);
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's text views and the two action areas, looked up once per created view.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textViewName, textViewTime, textViewArea;
        RelativeLayout locationView, deleteView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            textViewName = (TextView) rootView.findViewById(R.id.tv_name);
            textViewTime = (TextView) rootView.findViewById(R.id.tv_time);
            locationView = (RelativeLayout) rootView.findViewById(R.id.ll_location);
            deleteView = (RelativeLayout) rootView.findViewById(R.id.rl_delete);
            textViewArea = (TextView) rootView.findViewById(R.id.tv_area);
        }
    }

}
