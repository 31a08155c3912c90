/*
 * Shows totals for the table and date range chosen in SearchPopupWindow, using two list views
 * backed by the same totalList. The class sends no request itself: results arrive through
 * parseManagerUploadSUMInfo, and failures through getUploadInfoFail, and both refresh the two
 * adapters. Row taps open TabRecordActivity only when either country-manager flag is "1".
 */
package com.ixnonix.app.tasktab.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.TotalAdapter;
import com.ixnonix.app.adapter.TotalStatisAdapter;
import com.ixnonix.app.entity.TotalEntity;
import com.ixnonix.app.tasktab.SearchPopupWindow;
import com.ixnonix.app.tasktab.TabRecordActivity;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报数总计
 * 
 */
public class SubmitedTaskStatisSingle {
	private MyTaskActivity activity;
	private SearchPopupWindow searchPopupWindow;
	private TotalAdapter totalAdapter;
	private MyListView totalListView,statisListView;
	private TotalStatisAdapter totalStatisAdapter;
	private TextView textViewTabInfo, textViewTabDate;
	private View view;
	/**
	 * Both adapters are built on this one list, so it is cleared and refilled in place.
	 */
	private List<TotalEntity> totalList = new ArrayList<TotalEntity>();

	public SubmitedTaskStatisSingle(MyTaskActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		initView();
	}

	private void initView() {
		textViewTabInfo = (TextView) view.findViewById(R.id.tv_tab_info);
		textViewTabDate = (TextView) view.findViewById(R.id.tv_single_date);
		view.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPopupWindow.showPopupWindow();
			}
		});
		//搜索弹窗显示数据
		searchPopupWindow = new SearchPopupWindow(activity);
		// The popup is created and filled here, before any click can reach the listener that shows
		// it.
		searchPopupWindow.initData();
		
		totalListView = (MyListView) view.findViewById(R.id.lv_view_total);
		// Non-managers get a transparent selector, matching the click handler, which ignores their
		// taps.
		if (!SharedPreUtil.read("isCountryManagerJY").equals("1") && !SharedPreUtil.read("isCountryManager").equals("1")) {
			totalListView.setSelector(R.color.all_trans);
		}
		totalAdapter = new TotalAdapter(activity, totalList);
		totalListView.setAdapter(totalAdapter);
		totalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (SharedPreUtil.read("isCountryManagerJY").equals("1")|| SharedPreUtil.read("isCountryManager").equals("1")) {
					Intent intent = new Intent();
					intent.setClass(activity, TabRecordActivity.class);
					// The filters come from the popup's current defaults, not from the values
					// shown beside the results.
					intent.putExtra("tabName", searchPopupWindow.defaultTab);
					intent.putExtra("startTime", searchPopupWindow.defaultDate);
					intent.putExtra("endTime", searchPopupWindow.defaultEndDate);
					intent.putExtra("userName", totalList.get(position).DPName);
					intent.putExtra("netid", totalList.get(position).NetID);
					activity.startActivityForResult(intent, 1001);
				}
			}
		});
		statisListView = (MyListView) view.findViewById(R.id.lv_view_total_statis);
		totalStatisAdapter = new TotalStatisAdapter(activity, totalList);
		statisListView.setAdapter(totalStatisAdapter);
		
	}

	// 显示统计信息
	public void parseManagerUploadSUMInfo(String result) {
		textViewTabInfo.setText(searchPopupWindow.getTabName());
		textViewTabDate.setText(searchPopupWindow.getDate());
		totalList.clear();
		String dpName = "";
		int nSum = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("mListTotalNum");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				TotalEntity totalEntity = new TotalEntity();
				// All whitespace is removed from the name, so "A B" becomes "AB".
				totalEntity.DPName = jsonObject2.getString("DPName").replaceAll("\\s+", "");
				totalEntity.nSum = jsonObject2.getInt("nSum");
				// NetID is optional; when it is absent the entity keeps its default value.
				if (jsonObject2.has("NetID")) {
					totalEntity.NetID = jsonObject2.getString("NetID");
				}
				// Tracks the longest name and the largest sum for the statistics adapter; sums 3,
				// 10 and 7 give 10, and sums that are all negative leave it at 0.
				if (dpName.length() < totalEntity.DPName.length()) {
					dpName = totalEntity.DPName;
				}
				if (nSum < totalEntity.nSum) {
					nSum = totalEntity.nSum;
				}
				totalList.add(totalEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (totalList.size() == 0) {
			activity.makeToastLong("无测报信息");
		}
		totalStatisAdapter.setData(dpName, nSum);
		totalStatisAdapter.notifyDataSetChanged();
		totalAdapter.notifyDataSetChanged();
	}

	public void getUploadInfoFail() {
		textViewTabInfo.setText(searchPopupWindow.getTabName());
		textViewTabDate.setText(searchPopupWindow.getDate());
		totalList.clear();
		totalStatisAdapter.notifyDataSetChanged();
		totalAdapter.notifyDataSetChanged();
		activity.makeToastLong("查询失败");
		// This overwrites the tab name set above, so the info text ends up empty after a failure.
		textViewTabInfo.setText("");
	}

}
