/*
 * Shows per-row upload sums from the QueryCountryAllUploadSituation2020 web service for a
 * committed date range and investigator name. The constructor builds the list, picks a default
 * range by user type, loads local user names and sends the first request. A popup, built on first
 * open, edits copies of the filters; its query button copies them back and requests again. The
 * investigator picker reads names from the local database and fetches them from GetManageUsers
 * when it holds no more than the "全部" entry. Tapping a row opens TabRecordActivity for that row's
 * table, name and the committed range.
 */
package com.ixnonix.app.tasktab.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.AllMoreAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.CountrySum;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.tasktab.TabRecordActivity;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报数详情
 * 
 */
public class SubmitedTaskStatisMore {
	private MyTaskActivity activity;
	private TextView textViewdate,textViewTitleName;
	private AllMoreAdapter allMoreAdapter;
	private ListView allMoreList;
	/**
	 * The adapter is built on this same list object, which is never reassigned, so results are
	 * cleared and refilled in place.
	 */
	private List<CountrySum> list = new ArrayList<CountrySum>();
	private DateTimeTool dateTimeTool;
	/**
	 * The committed filters that the request sends; popup edits reach them only when the query
	 * button is pressed.
	 */
	private String defaultDate, defaultEndDate,defaultUserName;
	private EditText editTextUserName, editTextDate, editTextDateEnd;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * search() puts "全部" at index 0, so a size of 1 means no users are stored locally.
	 */
	private List<String> userNameList = new ArrayList<String>();
	private PopupWindow mPopWindow;
	private View view,popView;
	private LinearLayout ll_title;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_select://查询
				try {
					// If either date fails to parse, the exception is only logged and the query
					// still goes ahead with the raw text.
					if (activity.dfDate.parse(editTextDate.getText().toString()).after(activity.dfDate.parse(editTextDateEnd.getText().toString()))) {
						activity.makeToastLong("开始日期不能大于结束日期");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The fields are copied before the request because getCountryAllUploadSituation
				// reads them.
				defaultEndDate = editTextDateEnd.getText().toString();
				defaultDate = editTextDate.getText().toString();
				defaultUserName = editTextUserName.getText().toString();
				textViewdate.setText(defaultDate + " 至 " + defaultEndDate);
				getCountryAllUploadSituation();
				mPopWindow.dismiss();
				break;

			case R.id.et_name:
				// Only the "全部" placeholder is present, so users are fetched first; loadData opens
				// the picker itself once they are stored.
				if (userNameList.size()<=1) {
					loadData();
				}else{
					selectName();
				}
				break;
			case R.id.et_date:
				dateTimeTool.showDatePickerDialog(editTextDate);
				break;
			case R.id.et_date_end:
				dateTimeTool.showDatePickerDialog(editTextDateEnd);
				break;
			case R.id.rl_pop_view://消失选择窗口
				mPopWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initView must run first: it sets the default dates and the views that the request's
	 * callbacks update.
	 */
	public SubmitedTaskStatisMore(MyTaskActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		initView();
		getCountryAllUploadSituation();
	}

	public void initView() {
		textViewdate = (TextView) view.findViewById(R.id.tv_date);
		allMoreList = (ListView) view.findViewById(R.id.lv_allmore_list);
		allMoreAdapter = new AllMoreAdapter(activity, list);
		allMoreList.setAdapter(allMoreAdapter);
		allMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(activity, TabRecordActivity.class);
					intent.putExtra("tabName", list.get(position).TableName);
					intent.putExtra("startTime", defaultDate);
					intent.putExtra("endTime", defaultEndDate);
					intent.putExtra("userName", list.get(position).Name);
					activity.startActivityForResult(intent, 1001);
			}
		});
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		textViewTitleName = (TextView) view.findViewById(R.id.tv_title_name);
		initdata();
	}

	private void initdata() {
		dateTimeTool = new DateTimeTool(activity);
		dateTimeTool.setLimit(false);
		alertDialogUtil = new AlertDialogUtil(activity);
		List<String> cycleTimes;
		// User types "4" and "2" take their range from getJianYiCycleTimes; index 0 is the start
		// date and index 1 the end date.
		if (SharedPreUtil.read("nUserType").equals("4")||SharedPreUtil.read("nUserType").equals("2")) {
			cycleTimes = DateTimeTool.getJianYiCycleTimes();
		} else {
			cycleTimes = DateTimeTool.getCycleTimes();
		}
		defaultDate = cycleTimes.get(0);
		defaultEndDate = cycleTimes.get(1);
		defaultUserName = "全部";
		textViewdate.setText(defaultDate + " 至 " + defaultEndDate);
		view.findViewById(R.id.ll_search_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		search();
	}

	private void search() {
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		userNameList = dataBaseUtil.getUsers();
		// "全部" is always the first choice and is also the default name sent with the first
		// request.
		userNameList.add(0, "全部");
		dataBaseUtil.close();
	}

	private void selectName() {
		final String[] strings = userNameList.toArray(new String[userNameList.size()]);
		alertDialogUtil.showUserNameDialog(editTextUserName, "选择调查员", strings, new ResultBack() {
			public void onResultBack(Object result) {
				activity.hideSoftInput();
				// Picking the name already shown leaves the field unchanged.
				if (result.toString().equals(editTextUserName.getText().toString())) {
					return;
				} else {
					editTextUserName.setText(result.toString());
				}
			};
		});
	}

	private void initPopupWindow(View view) {
		editTextDate = (EditText) view.findViewById(R.id.et_date);
		editTextDateEnd = (EditText) view.findViewById(R.id.et_date_end);
		editTextUserName = (EditText) view.findViewById(R.id.et_name);
		Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_down);
		// The arrow is drawn at half its minimum width and height, and the same drawable is shared
		// by all three fields.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
		editTextDate.setCompoundDrawables(null, null, drawable, null);
		editTextDateEnd.setCompoundDrawables(null, null, drawable, null);
		editTextUserName.setCompoundDrawables(null, null, drawable, null);
		editTextDate.setOnClickListener(listener);
		editTextDateEnd.setOnClickListener(listener);
		editTextUserName.setOnClickListener(listener);
		view.findViewById(R.id.btn_select).setOnClickListener(listener);
		view.findViewById(R.id.rl_pop_view).setOnClickListener(listener);
		view.findViewById(R.id.ll_crop).setVisibility(View.GONE);//隐藏作物选择
		view.findViewById(R.id.ll_tab).setVisibility(View.GONE);//隐藏表类型
		view.findViewById(R.id.ll_user).setVisibility(View.VISIBLE);//显示区县调查员类型
	}

	// 显示选择框
	public void showPopupWindow() {
		// Created lazily, so the popup's EditText fields stay null until the first show; the
		// listener's field cases only fire from inside the popup.
		if (mPopWindow == null) {
			popView = activity.findViewById(R.id.pop_view);
			View contentView = View.inflate(activity, R.layout.view_popup_window_tab_total, null);
			mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
			initPopupWindow(contentView);
		}
		// Refilled on every show, so edits made without pressing the query button are discarded.
		editTextDate.setText(defaultDate);
		editTextDateEnd.setText(defaultEndDate);
		editTextUserName.setText(defaultUserName);
		mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
		mPopWindow.update();
	}

	// 查询各个区县的进度信息
	private void getCountryAllUploadSituation() {
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("netId", SharedPreUtil.read("NetID")));
		params.add(new WebParam("Country", SharedPreUtil.read("Country")));
		params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
		// Whole-day bounds, so both the first and the last chosen day are fully included.
		params.add(new WebParam("startTime", defaultDate + " 00:00:00"));
		params.add(new WebParam("endTime", defaultEndDate + " 23:59:59"));
		params.add(new WebParam("name", defaultUserName));
		activity.showDialog("正在加载...");
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "QueryCountryAllUploadSituation2020", params, new WebServiceCallBack() {

			@Override
			public void webserviceCallSucess(String methodName, String result) {
				activity.dismissDialog();
				getCountryAllUploadSituationTrue(result);
			}

			@Override
			public void webserviceCallFailed(String methodName, String result) {
				// The failure handler dismisses the loading dialog itself.
				getCountryAllUploadSituationFalse();
			}
		});
	}

	// 请求成功
	public void getCountryAllUploadSituationTrue(String result) {
		// If parsing stops partway, the rows read before the error stay in the list.
		list.clear();
		String countryName = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			Gson gson = new Gson();
			JSONArray jsonArray = jsonObject.getJSONArray("mListCountrySumTotal");
			for (int j = 0; j < jsonArray.length(); j++) {
				CountrySum country = gson.fromJson(jsonArray.getJSONObject(j).toString(), CountrySum.class);
				list.add(country);
				// Keeps the longest name; with names of 2 and 3 characters it keeps the
				// 3-character one, which becomes 4 characters with the trailing space.
				if (countryName.length() < country.Name.length()) {
					countryName = country.Name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		countryName += " ";
		// The longest name goes to the adapter and becomes the title's hint.
		allMoreAdapter.setMaxName(countryName);
		allMoreAdapter.notifyDataSetChanged();
		textViewTitleName.setHint(countryName);
		// The header row is shown only when there are rows.
		if (list.size() > 0) {
			ll_title.setVisibility(View.VISIBLE);
		} else {
			ll_title.setVisibility(View.GONE);
		}
	}

	//请求查询进度失败回调
	public void getCountryAllUploadSituationFalse() {
		activity.dismissDialog();
		list.clear();
		allMoreAdapter.notifyDataSetChanged();
		ll_title.setVisibility(View.GONE);
	}

	// 获取调查员信息
	private void loadData() {
		activity.showDialog("正在获取调查员信息...");
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
		params.add(new WebParam("UserType", SharedPreUtil.read("nUserType")));
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetManageUsers", params, new WebServiceCallBack() {
			@Override
			public void webserviceCallSucess(String methodName, String result) {
				activity.dismissDialog();
				DataBaseUtil dataBaseUtil = new DataBaseUtil();
				try {
					// The response is a JSON array whose objects carry NetID and name; each one is
					// saved through insertManageUser.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject row = jsonArray.getJSONObject(i);
						dataBaseUtil.insertManageUser(row.getString("NetID"),row.getString("name"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closed before search() opens its own DataBaseUtil to reread the users.
				dataBaseUtil.close();
				search();
				// search() always inserts "全部", so the picker opens whenever this callback runs.
				if(userNameList.size()>0){
					selectName();
				}
			}

			@Override
			public void webserviceCallFailed(String methodName, String result) {
				activity.makeToastLong("获取失败");
				activity.dismissDialog();
			}
		});
	}
}
