/*
 * Adapts the activity's TaskTab list to item_tab_list rows showing each mission's name, reported
 * count and start-to-end time; the list is held by reference, so in-place count changes appear
 * after notifyDataSetChanged.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TaskTab;

import java.util.List;

public class MissionAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<TaskTab> list;

	public MissionAdapter(Activity activity, List<TaskTab> list) {
		inflater = LayoutInflater.from(activity);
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TaskTab tab = list.get(position);
		
		Holder holder = null;
		// Rows are recycled: the views are looked up only when a new row is inflated, then cached
		// in a Holder stored as the view's tag.
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.item_tab_list, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_rnum = (TextView) view.findViewById(R.id.tv_rnum);
			holder.tv_cnum = (TextView) view.findViewById(R.id.tv_cnum);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		holder.tv_name.setText(tab.mission.typename);
		holder.tv_cnum.setText("已上报数量:" + tab.mission.count);
		holder.tv_date.setText("时间: " + tab.mission.MissionStartDatetime + "至"
				+ tab.mission.MissionEndDatetime);
		
		return view;
	}

	private class Holder {
		TextView tv_name;
		TextView tv_rnum;
		TextView tv_cnum;
		TextView tv_date;
	}

}
