/*
 * Shows per-cycle counts in a RecyclerView, one row per CycleCount with its name and count. Rows
 * are banded by the parsed month number: even months get one background and odd months another, so
 * consecutive rows from the same month share a colour. Every item layout carries a title block,
 * but only the row at position 0 shows it.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.CycleCount;

import java.util.List;

public class CycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CycleCount> list;

    private Activity activity;

    public CycleAdapter(Activity activity, List<CycleCount> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_cycle, parent, false);
        return new ViewContentHolder(vg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        ViewContentHolder holder = (ViewContentHolder) h;

        final CycleCount cycleCount = list.get(position);

        // Alternate the row background by month
        int nMonthNum = 0;
        // A non-numeric or null nMonth throws NumberFormatException, which is logged, and the
        // value stays 0, which counts as even.
        try {
            nMonthNum = Integer.parseInt(cycleCount.nMonth);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: "3" gives 3 % 2 == 1 and the tab_item colour, while "4" or an unparsable value
        // gives all_trans.
        if (nMonthNum % 2 == 0) {
            holder.linearLayoutData.setBackgroundResource(R.color.all_trans);
        } else {
            holder.linearLayoutData.setBackgroundResource(R.color.tab_item);
        }

        holder.textViewName.setText(cycleCount.cycleName);
        // The count is converted to a String so setText receives text rather than an int, which it
        // would treat as a resource id.
        holder.textViewNum.setText(String.valueOf(cycleCount.count));

        // Visibility is set both ways, so a holder that was once the first row does not keep the
        // title when bound further down.
        if (position == 0) {
            holder.linearLayoutTitle.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewContentHolder extends RecyclerView.ViewHolder {

        public View rootView;

        LinearLayout linearLayoutTitle;

        LinearLayout linearLayoutData;

        TextView textViewName;

        TextView textViewNum;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            textViewName = (TextView) rootView.findViewById(R.id.tv_name);
            textViewNum = (TextView) rootView.findViewById(R.id.tv_num);

            linearLayoutTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
            linearLayoutData = (LinearLayout) rootView.findViewById(R.id.ll_data);
        }
    }

}
