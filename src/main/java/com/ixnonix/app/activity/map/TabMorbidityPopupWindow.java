/*
 * Provides a filter popup on the map screen for a disease-occurrence query. The user picks a date
 * range, a crop type, a questionnaire and, for some user types, a network point ID. Confirming the
 * form copies the choices into the default fields, calls the getQueryMorbidityCountry web service,
 * and parses the response. The parsed rows go into MorbidityEntity lists and summary text views,
 * and the area rows are handed to the map layer for plotting. initData must run before
 * showPopupWindow, because it sets the anchor view, the date tool and the dialog helper.
 * showPopupWindow builds the window only once, and setData refreshes the fields from the defaults
 * every time it is shown.
 */
package com.ixnonix.app.activity.map;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.MorbidityEntity;
import com.ixnonix.app.entity.digital;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabMorbidityPopupWindow {

	/**
	 * Rows from the first sub-array of the response; these are the points sent to the map. The
	 * list is cleared at the start of every parse.
	 */
	public List<MorbidityEntity> tabPositionList = new ArrayList<>();
	/**
	 * Rows from the third sub-array of the response, rebuilt on every parse and exposed publicly.
	 */
	public List<MorbidityEntity> tabPositionList_All = new ArrayList<>();
	public TextView tv_SumNumber, tv_SuNumber,
			tv_AllSuNumber, tv_tab_disease;
	/**
	 * Passed as the crop type when asking for the crop list. getDiseaseQuestionnaire treats an
	 * empty crop type the same as "全部".
	 */
	private final String all="";	
	/**
	 * Click handler shared by every input field and both popup controls, dispatched by view ID.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 选择日期
			case R.id.et_date:
				dateTimeTool.showDatePickerDialog(editTextDate);
				break;
			case R.id.et_date_end:
				dateTimeTool.showDatePickerDialog(editTextDateEnd);
				break;
			// 选择作物
			case R.id.et_crop:
				// queryType "1" asks the server for the crop type list rather than questionnaires.
				getDiseaseQuestionnaire(all, "1");
				break;
			// 调查表
			case R.id.et_tab:
				// The questionnaire list is requested per crop, so a query with no crop selected
				// is blocked.
				String croptype = editTextCrop.getText().toString();
				if (croptype.equals("")) {
					activity.makeToast("请先选择类型");
					return;
				}
				getDiseaseQuestionnaire(croptype, "2");
				break;
			case R.id.et_netid:
				// arrayList is the split NetIDList from initData. Its row is only made visible for
				// user type "2" with more than one ID.
				alertDialogUtil.showDialogCanBack(editTextNetId, "选择网点编号",
						arrayList, new ResultBack() {

							@Override
							public void onResultBack(Object object) {
								// Picking the value already shown returns early, so netId is left
								// unchanged.
								if (object.toString().equals(
										editTextNetId.getText().toString())) {
									// 未作出更改
									return;
								}
								editTextNetId.setText(object.toString());
								netId = object.toString();

							}
						});
				break;
			// 确定选择
			case R.id.btn_select:
				// If either date fails to parse, the exception is only printed and the query still
				// goes ahead.
				try {
					if (activity.dfDate.parse(
							editTextDate.getText().toString()).after(
							activity.dfDate.parse(editTextDateEnd.getText()
									.toString()))) {
						activity.makeToastLong("开始日期不能大于结束日期");
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (editTextTab.getText().toString().equals("")) {
					activity.makeToastLong("请选择调查表");
					return;
				}
				if (editTextTab.getText().toString().equals("")) {
					activity.makeToastLong("请选择调查表");
					return;
				}

				// Copies the form into the defaults, which the request reads and which setData
				// restores on the next show. The window is dismissed while the response is still
				// pending.
				defaultCrop = editTextCrop.getText().toString();
				defaultEndDate = editTextDateEnd.getText().toString();
				defaultDate = editTextDate.getText().toString();
				defaultTab = editTextTab.getText().toString();
				// This progress dialog is closed by both the success and the failure callbacks of
				// the request.
				activity.showDialog("正在查询");
				getUploadInfoForPosition();
				mPopWindow.dismiss();
				break;
			// Tapping the outer layout closes the popup without running a query.
			case R.id.rl_pop_view:
				mPopWindow.dismiss();
				break;
			}
		}
	};

	private EditText editTextTab, editTextCrop, editTextDate,
			editTextDateEnd, editTextNetId;
	private LinearLayout ll_disease;
	private TextView tv_disease_area, tv_num_disease, tv_SurveyNumber;

	/**
	 * Initial single-entry list; a type "2" questionnaire response replaces it.
	 */
	private String[] tabArrays = new String[] { "马铃薯甲虫监测调查表" };

	private DateTimeTool dateTimeTool;
	public String netId;
	private AlertDialogUtil alertDialogUtil;
	String[] arrayList;
	private boolean firstIn = true;
	private View popView;
	private PopupWindow mPopWindow;
	private MapActivity activity;
	private boolean jinayi = false;

	public TabMorbidityPopupWindow(MapActivity activity) {
		this.activity = activity;
	}


	/**
	 * Reads netId from preferences and picks the start date. User types "4" and "2" use the first
	 * entry of getJianYiCycleTimes, all others the first entry of getCycleTimes. The end date is
	 * always today, formatted with the activity's dfDate.
	 */
	public void initData() {
		netId = SharedPreUtil.read("NetID");
		if (SharedPreUtil.read("nUserType").equals("4")
				|| SharedPreUtil.read("nUserType").equals("2")) {
			defaultDate = DateTimeTool.getJianYiCycleTimes().get(0);
			defaultEndDate = activity.dfDate.format(new Date());
		} else {
			defaultDate = DateTimeTool.getCycleTimes().get(0);
			defaultEndDate = activity.dfDate.format(new Date());
		}

		defaultCrop = "";
		defaultTab = "";
		// 检疫员多个网点编号处理
		if (SharedPreUtil.read("nUserType").equals("2")) {
			String data = SharedPreUtil.read("NetIDList");
			arrayList = data.split(",");
			if (arrayList == null || arrayList.length == 0) {
				return;
			}
			netId = arrayList[0];
		}
		// The popup is positioned relative to this view in the activity layout.
		popView = activity.findViewById(R.id.view_tab_select);
		dateTimeTool = new DateTimeTool(activity);
		alertDialogUtil = new AlertDialogUtil(activity);
	}

	public String defaultDate, defaultEndDate, defaultCrop, defaultTab;


	public void showPopupWindow() {

		// The content view is inflated once. Later calls reuse the same window and fields and only
		// reload values through setData.
		if (mPopWindow == null) {
			View contentView = View.inflate(activity,
					R.layout.view_popup_window_morbidity, null);
			mPopWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// For user types "2" and "4", the crop row is hidden and the crop is fixed to "全部".
			// getDiseaseQuestionnaire maps that value to the "检疫任务" type.
			if (SharedPreUtil.read("nUserType").equals("2")
					|| SharedPreUtil.read("nUserType").equals("4")) {
				jinayi = true;
				defaultCrop = "全部";
				contentView.findViewById(R.id.ll_crop).setVisibility(View.GONE);

				if (SharedPreUtil.read("nUserType").equals("2")
						&& arrayList != null && arrayList.length > 1) {// 检疫员，多个编号时显示选择
					contentView.findViewById(R.id.ll_netid).setVisibility(
							View.VISIBLE);
				}
			}

			initPopupWindow(contentView);
		}

		// Reloading the defaults on each show discards edits that were made without pressing the
		// select button.
		setData();
		int[] location = new int[2];
		popView.getLocationOnScreen(location);

		// The x position is the anchor's left edge minus the width value the window was created
		// with. The y position is the anchor's top edge.
		mPopWindow.showAtLocation(popView, Gravity.NO_GRAVITY, location[0]
				- mPopWindow.getWidth(), location[1]);
		mPopWindow.update();

	}

	/**
	 * Puts the stored defaults back into the fields. An empty crop also forces the questionnaire
	 * field to empty.
	 */
	private void setData() {
		editTextDate.setText(defaultDate);
		editTextDateEnd.setText(defaultEndDate);

		editTextCrop.setText(defaultCrop);
		editTextTab.setText(defaultTab);
		editTextNetId.setText(netId);

		// 切换全部时清空tab
		if (defaultCrop.equals("")) {
			editTextTab.setText("");
		}
	}

	private void initPopupWindow(View contentView) {
		editTextDate = (EditText) contentView.findViewById(R.id.et_date);
		editTextDateEnd = (EditText) contentView.findViewById(R.id.et_date_end);
		editTextCrop = (EditText) contentView.findViewById(R.id.et_crop);
		editTextTab = (EditText) contentView.findViewById(R.id.et_tab);
		editTextNetId = (EditText) contentView.findViewById(R.id.et_netid);

		// A single drawable instance is shared as the right-hand icon of all five fields.
		Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_down);

		// setCompoundDrawables draws nothing without bounds. Halving the minimum size turns, for
		// example, a 48x48 icon into 24x24.
		drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);
		editTextDate.setCompoundDrawables(null, null, drawable, null);
		editTextCrop.setCompoundDrawables(null, null, drawable, null);
		editTextTab.setCompoundDrawables(null, null, drawable, null);
		
		editTextDateEnd.setCompoundDrawables(null, null, drawable, null);
		editTextNetId.setCompoundDrawables(null, null, drawable, null);

		editTextDate.setOnClickListener(listener);
		editTextDateEnd.setOnClickListener(listener);
		editTextCrop.setOnClickListener(listener);
		editTextTab.setOnClickListener(listener);
		editTextNetId.setOnClickListener(listener);

		contentView.findViewById(R.id.btn_select).setOnClickListener(listener);
		contentView.findViewById(R.id.rl_pop_view).setOnClickListener(listener);

	}

	/**
	 * 获取记录
	 */
	public void getUploadInfoForPosition() {
		// Sends the stored defaults, not the live field text, so the values last confirmed are the
		// ones queried.
		List<WebParam> param = new ArrayList<>();
		param.add(new WebParam("netId", netId));
		param.add(new WebParam("managerType", SharedPreUtil.read("nUserType")));
		param.add(new WebParam("TypeName", defaultTab));
		// Padding the dates to 00:00:00 and 23:59:59 makes both the start day and the end day
		// count in full.
		param.add(new WebParam("startTime", defaultDate + " 00:00:00"));
		param.add(new WebParam("endTime", defaultEndDate + " 23:59:59"));
		param.add(new WebParam("City", SharedPreUtil.read("City")));
		param.add(new WebParam("Country", SharedPreUtil.read("Country")));
		// Both callbacks close the progress dialog. Only the success callback parses the data and
		// sets firstIn to false.
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE,
				Constants.WEBSERVICE_ADDRESS, "getQueryMorbidityCountry", param,
				new WebServiceCallBack() {

					@Override
					public void webserviceCallSucess(String methodName,
							String data) {
						activity.dismissDialog();
						parse(data);
						firstIn = false;
					}

					@Override
					public void webserviceCallFailed(String methodName,
							String msg) {
						activity.dismissDialog();
						activity.makeToast("查询失败");
					}
				});

	}

	TextView tv_monitor_area;

	/**
	 * Looks up the result views from the activity on every call. The response must be a JSON array
	 * whose elements 0 and 2 are arrays of MorbidityEntity objects and whose element 1 is an array
	 * with the summary object first. On a JSONException, the three area views are hidden and a "no
	 * result" toast is shown. In every case, ll_disease is then made visible and the map receives
	 * whatever tabPositionList holds.
	 */
	public void parse(String string) {
		// 发病地区

		tv_tab_disease = (TextView) activity.findViewById(R.id.tv_tab_disease);

		tv_disease_area = (TextView) activity
				.findViewById(R.id.tv_disease_area);
		tv_num_disease = (TextView) activity.findViewById(R.id.tv_num_disease);
		ll_disease = (LinearLayout) activity.findViewById(R.id.ll_disease);
		tv_SuNumber = (TextView) activity.findViewById(R.id.tv_SuNumber);
		tv_AllSuNumber = (TextView) activity.findViewById(R.id.tv_AllSuNumber);
		tv_SurveyNumber = (TextView) activity.findViewById(R.id.tv_SurveyNumber);
		tv_SumNumber = (TextView) activity.findViewById(R.id.tv_SumNumber);
		
		
		tv_tab_disease.setText(defaultTab);
		// Clearing first means that a failed parse plots an empty list instead of the previous
		// results.
		tabPositionList.clear();
		tabPositionList_All.clear();

		try {
			JSONArray allArrays = new JSONArray(string);
			Gson gson = new Gson();

			// 发病地区结果
			JSONArray JSONObject_aa = new JSONArray(allArrays.getJSONArray(0)
					.toString());

			// 发病数量
			JSONArray JSONObject_b = new JSONArray(allArrays.getJSONArray(1)
					.toString());

			// 所有发病地区结果
			JSONArray JSONObject_c = new JSONArray(allArrays.getJSONArray(2)
					.toString());

			for (int i = 0; i < JSONObject_aa.length(); i++) {
				MorbidityEntity tabPosition = gson.fromJson(JSONObject_aa
						.getJSONObject(i).toString(), MorbidityEntity.class);
				tabPositionList.add(tabPosition);
			}

			for (int i = 0; i < JSONObject_c.length(); i++) {
				MorbidityEntity tabPosition = gson.fromJson(JSONObject_c
						.getJSONObject(i).toString(), MorbidityEntity.class);
				tabPositionList_All.add(tabPosition);
			}

			// Each field of the summary object is an HTML string, rendered with Html.fromHtml.
			digital digital = gson.fromJson(JSONObject_b.getJSONObject(0)
					.toString(), digital.class);

			// Each summary line is hidden when its field is null, so old text never shows beside
			// new results.
			if (digital.SumNumber != null){
			tv_SumNumber.setVisibility(View.VISIBLE);
			tv_SumNumber.setText(Html.fromHtml(digital.SumNumber));
			}else{
			tv_SumNumber.setVisibility(View.GONE);	
			}

			if (digital.SurveyNumber != null){
			tv_SurveyNumber.setVisibility(View.VISIBLE);
			tv_SurveyNumber.setText(Html.fromHtml(digital.SurveyNumber));
			}else{
			tv_SurveyNumber.setVisibility(View.GONE);	
			}

			// AllSuNumber is also hidden when it is exactly the bare label "全县调查面积".
			if (digital.AllSuNumber != null&&!digital.AllSuNumber.equals("全县调查面积")){
			tv_AllSuNumber.setVisibility(View.VISIBLE);
			tv_AllSuNumber.setText(Html.fromHtml(digital.AllSuNumber));
			}else{
			tv_AllSuNumber.setVisibility(View.GONE);	
			}

			// The area, count and SuNumber lines are filled only when the first sub-array has at
			// least one row.
			if (JSONObject_aa.length() > 0) {
				tv_disease_area.setVisibility(View.VISIBLE);
				tv_num_disease.setVisibility(View.VISIBLE);
				tv_SuNumber.setVisibility(View.VISIBLE);

				tv_disease_area.setText(Html.fromHtml(digital.Disease));
				tv_num_disease.setText(Html.fromHtml(digital.ANumber));
				tv_SuNumber.setText(Html.fromHtml(digital.SuNumber));
			}

			// With no area rows, those three lines are hidden and the user is told there is no
			// result.
			if (tabPositionList.size() == 0) {
				tv_disease_area.setVisibility(View.GONE);
				tv_num_disease.setVisibility(View.GONE);
				tv_SuNumber.setVisibility(View.GONE);

				activity.makeToastLong("无查询结果");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			tv_disease_area.setVisibility(View.GONE);
			tv_num_disease.setVisibility(View.GONE);
			tv_SuNumber.setVisibility(View.GONE);
			activity.makeToastLong("无查询结果");
		}

		ll_disease.setVisibility(View.VISIBLE);
		// The map layer receives the area rows only; the rows from the third sub-array are not
		// plotted here.
		activity.mapManager.shpUtil.addMorbidityPoints(tabPositionList);

	}
	/**
	 * 获取调查表
	 */
	public void getDiseaseQuestionnaire(String cropType, final String type) {
		List<WebParam> param = new ArrayList<>();
		if (cropType.equals("") || cropType.equals("全部")) {
			param.add(new WebParam("Type", "检疫任务"));
		} else {
			param.add(new WebParam("Type", cropType));
		}
		param.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
		param.add(new WebParam("queryType", type));
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE,
				Constants.WEBSERVICE_ADDRESS, "getDiseaseQuestionnaire", param,
				new WebServiceCallBack() {

					@Override
					public void webserviceCallSucess(String methodName,
							String data) {
						activity.dismissDialog();
						// An empty successful response gets the same "check network" toast as a
						// failed call.
						if (data.length() > 0) {
							if (type.equals("1")) {
								// The comma-separated server list replaces the built-in crops
								// array before the picker is shown.
								crops = data.split(",");
								alertDialogUtil.showDialogCanBack(editTextCrop,
										"选择类型", crops, new ResultBack() {

											@Override
											public void onResultBack(
													Object object) {
												if (object
														.toString()
														.equals(editTextCrop
																.getText()
																.toString())) {
													// 未作出更改
													return;
												}
												// Changing the crop always empties the questionnaire
												// field, because the previous questionnaire came
												// from the old crop's list.
												editTextCrop.setText(object
														.toString());
												if (object.toString().equals(
														"")) {
													// 切换全部时清空调查表
													editTextTab.setText("");
												} else {
													editTextTab.setText("");
												}
											}
										});
							} else {
								// Unlike the crop picker, this dialog gets no callback, only the
								// target field editTextTab and the new list.
								tabArrays = data.split(",");
								alertDialogUtil.showDialog(editTextTab,
										"选择调查表", tabArrays);
							}

						} else {
							activity.makeToast("请检查网络");
						}
					}

					@Override
					public void webserviceCallFailed(String methodName,
							String msg) {
						activity.dismissDialog();
						activity.makeToast("请检查网络");
					}
				});
	}
	/**
	 * Built-in crop list, replaced by the server's list on each successful type "1" response.
	 */
	private String[] crops = new String[] { "水稻", "玉米", "马铃薯", "蔬菜", "大豆", "杂食性" };
}
