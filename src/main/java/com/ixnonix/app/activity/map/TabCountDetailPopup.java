/*
 * Shows a bottom popup over the map screen that lists the report entries of one TabPosition.
 * showPopupWindow builds the window and binds its views once, then setData copies the entries into
 * the list the adapter reads. setData also fills the header from the activity's tab selection
 * popup. Tapping a row opens TaskTableUpdateActivity for that entry, and dismissPop closes the
 * window and calls closeDetail on the activity's shp util.
 */
package com.ixnonix.app.activity.map;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.entity.TabDetaiCount;
import com.ixnonix.app.entity.TabPosition;
import com.ixnonix.app.tasktab.report.TaskTableUpdateActivity;

import java.util.ArrayList;
import java.util.List;

public class TabCountDetailPopup {
	RecyclerView recyclerView;
	TabPosition tabPosition;
	/**
	 * Backing list of the adapter, cleared and refilled in place so the adapter keeps the same
	 * reference.
	 */
	List<TabDetaiCount> tabDetailList = new ArrayList<>();
	DetailAdapter adapter;

	private MapActivity activity;
	TextView tv_content_title, tv_time_title;
	private PopupWindow mPopWindow;
	private View popView;
	private TextView textViewDate;
	private TextView textViewName;

	public TabCountDetailPopup(MapActivity cont) {
		this.activity = cont;
		// Anchor for showAtLocation, looked up at construction, so rl_back must already be in the
		// activity's layout.
		popView = activity.findViewById(R.id.rl_back);
	}

	public void showPopupWindow(TabPosition tabPosition) {
		this.tabPosition = tabPosition;
		// The window and its views are created only on the first call; later calls reuse them and
		// just refresh the data.
		if (mPopWindow == null) {
			View customView = View.inflate(activity, R.layout.view_tabcount_detail, null);

			//创建并显示popWindow
			mPopWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopWindow.setFocusable(false);
			initPopupWindow(customView);
		}
		setData();
		int[] loaction = new int[2];
		popView.getLocationOnScreen(loaction);
		mPopWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
		mPopWindow.update();
	}

	private void initPopupWindow(View view) {
		textViewDate = (TextView) view.findViewById(R.id.tv_date);
		textViewName = (TextView) view.findViewById(R.id.tv_name);
		tv_time_title = (TextView) view.findViewById(R.id.tv_time_title);
		tv_content_title = (TextView) view.findViewById(R.id.tv_content_title);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		// The close icon and the popup_view area both dismiss the popup.
		view.findViewById(R.id.iv_close).setOnClickListener(listener);
		view.findViewById(R.id.popup_view).setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
			case R.id.popup_view:
				dismissPop();
				break;
			}
		}
	};

	private void setData() {
		tabDetailList.clear();
		tabDetailList.addAll(tabPosition.tabDetailList);
		// The first call attaches a new adapter; later calls only notify it that the list was
		// replaced.
		if (adapter == null) {
			adapter = new DetailAdapter();
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		textViewName.setText(activity.tabSelectPopupWindow.tv_tab.getText().toString() + "上报详情");
		textViewDate.setText(
				activity.tabSelectPopupWindow.defaultDate + "至" + activity.tabSelectPopupWindow.defaultEndDate);
		// The time column hint takes the first entry's RDatetime; with no entries the earlier hint
		// stays.
		if (tabDetailList.size() > 0) {
			tv_time_title.setHint(tabDetailList.get(0).RDatetime);
		}
	}

	public void dismissPop() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		// closeDetail runs even when the window was not showing.
		activity.getShpUtil().closeDetail();
	}

	class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_tabcount_detail, parent, false);
			return new ViewContentHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
			ViewContentHolder holder = (ViewContentHolder) h;
			final TabDetaiCount data = tabDetailList.get(position);
			holder.tv_time.setText(data.RDatetime);
			holder.tv_content.setText(data.DiseaseInfo);
			// The selected state is on only for a DiseaseVaule above zero, so the layout can style
			// those rows differently.
			holder.tv_content.setSelected(data.DiseaseVaule > 0);
			// The listener is set again on every bind because holders are recycled; it captures
			// this position's entry.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, TaskTableUpdateActivity.class);
					intent.putExtra("Guid", data.Guid);
					intent.putExtra("TabName", tabPosition.TabName);
					intent.putExtra("PlantStyle", tabPosition.PlantStyle);
					// netId and typeName are passed on from the activity's own launch intent only
					// when present.
					String netId = activity.getIntent().getStringExtra("netId");
					if (netId != null) {
						intent.putExtra("netId", netId);
					}
					String typeName = activity.getIntent().getStringExtra("typeName");
					if (typeName != null) {
						intent.putExtra("typeName", typeName);
					}
					activity.startActivity(intent);
				}
			});
			// Rows alternate backgrounds, for example position 0 gets all_trans and 1 gets
			// top_title; both branches set a color so a recycled row never keeps its old one.
			if (position % 2 == 0) {
				holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.all_trans));
			} else {
				holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.top_title));
			}
		}

		@Override
		public int getItemCount() {
			return tabDetailList.size();
		}

		public class ViewContentHolder extends RecyclerView.ViewHolder {
			public View rootView;
			public TextView tv_time;
			public TextView tv_content;

			public ViewContentHolder(View rooView) {
				super(rooView);
				this.rootView = rooView;
				tv_time = (TextView) rooView.findViewById(R.id.tv_time);
				tv_content = (TextView) rooView.findViewById(R.id.tv_content);
			}
		}
	}
}
