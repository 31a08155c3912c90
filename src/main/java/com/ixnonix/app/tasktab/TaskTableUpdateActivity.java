/*
 * Lets the user edit or delete a survey record that has already been uploaded to the web service.
 * The record comes either as a TaskEntity intent extra or is fetched by guid through getTabDetail
 * and rebuilt by parse from the table's XML field list and the server's JSON. addTabView inflates
 * one row per FieldEntity into viewContent, and keeps viewList and data.listEntity aligned by
 * index; the visibility handlers and bindValue depend on that alignment. On submit, bindValue
 * copies the widgets back into data, submit posts JSON, and webserviceCallSucess updates or
 * removes the local database copy before finishing with a result.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.entity.TabDetaiCount;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.main.SubmitedTaskFragment;
import com.ixnonix.app.tasktab.report.BaseTabView;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;
import com.ixnonix.app.xml.ViewEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//Tab 修改
public class TaskTableUpdateActivity extends WebServiceActivity implements View.OnClickListener {
	/**
	 * Record being edited, shared by every handler; it stays null until parse runs when no
	 * TaskEntity extra was passed.
	 */
	private TaskEntity data;
	private ScrollView viewTab;
	private LinearLayout viewContent;
	/**
	 * One ViewEntity per entry of data.listEntity, at the same index, filled in addTabView.
	 */
	private List<ViewEntity> viewList = new ArrayList<>();
	private ReadXMLOpt readXMLOpt;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Handles the common record fields; it is created only once data exists.
	 */
	private BaseTabView baseTabView;
	private PotatoBeetleView potatoBeetleView;
	private Button btn_submit;
	private DateTimeTool dateTimeTool;


	//-------------------------------------------------------------------------------------------------------------------- init view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_table_collect);

		data = (TaskEntity) getIntent().getSerializableExtra("TaskEntity");
		initView();
		// With an extra the record is ready at once; otherwise loadDetail builds data and the rows
		// after its request returns.
		if (data != null) {
			initTileView(data.tabName);
			baseTabView = new BaseTabView(this, data);
			addTabView();
		} else {
			loadDetail();
		}
	}

	@Override
	protected void onResume() {
		// baseTabView is still null while loadDetail's request is pending.
		if (baseTabView != null) baseTabView.onResume();
		super.onResume();
	}

	private void initView() {
		viewTab = (ScrollView) findViewById(R.id.View_tab);
		// Kept hidden until addTabView has filled it.
		viewTab.setVisibility(View.GONE);
		viewContent = (LinearLayout) findViewById(R.id.ll_content);
		// On this screen the location, save, grid and image controls are hidden; only delete and
		// the relabelled submit button stay active.
		findViewById(R.id.btn_location).setVisibility(View.GONE);
		findViewById(R.id.btn_save).setVisibility(View.GONE);
		findViewById(R.id.grid_view).setVisibility(View.GONE);
		findViewById(R.id.ll_img).setVisibility(View.GONE);

		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_delete).setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit.setText("修改");
		readXMLOpt = new ReadXMLOpt(this);
		dateTimeTool = new DateTimeTool(this);
		alertDialogUtil = new AlertDialogUtil(this);
		potatoBeetleView = new PotatoBeetleView(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// bindValue runs first because it copies widget values into data and can reject an
				// empty density; isTrueValue then checks the bound data, and either failure stops
				// before the dialog.
				if (!bindValue()) return;
				if (!baseTabView.isTrueValue(data)) return;
				hideSoftInput();
				showAlertDialog("确定修改?", "修改", R.color.base_color, new PositiveButtonClick() {
					@Override
					public void onClick() {
						showDialog("正在修改...");
						// Stays disabled until webserviceCallSucess or webserviceCallFailed
						// re-enables it, so a second submit cannot start while one is in flight.
						btn_submit.setEnabled(false);
						submit();
					}
				});
				break;
			case R.id.btn_delete:
				showAlertDialog("删除后数据不可恢复,确定删除?", "删除", R.color.red, new PositiveButtonClick() {
					@Override
					public void onClick() {
						showDialog("正在删除...");
						// The reply comes back to webserviceCallSucess under the name
						// "DelUploadRecord"; the deleting user is the NetID stored in preferences.
						List<WebParam> params = new ArrayList<>();
						params.add(new WebParam("NetID", data.netID));
						params.add(new WebParam("guid", data.guid));
						params.add(new WebParam("TableName", data.SqTabName));
						params.add(new WebParam("deleteUser", SharedPreUtil.read("NetID")));
						webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "DelUploadRecord", params);
					}
				});
				break;
		}
	}


	//-------------------------------------------------------------------------------------------------------------------- 获取数据


	private void loadDetail() {
		// The bottom bar stays hidden until the detail has loaded, so submit and delete cannot be
		// pressed while data is null.
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		TabDetaiCount detail = (TabDetaiCount) getIntent().getSerializableExtra("TabDetaiCount");
		final String type = getIntent().getStringExtra("PlantStyle");
		final String sqlTabName = getIntent().getStringExtra("TabName");
		SystemDataBaseUtil util = new SystemDataBaseUtil();
		// The display title is looked up from the SQL table name in the system database.
		final String tabName = util.getTabNameBySql(sqlTabName);
		util.close();
		initTileView(tabName);

		showDialog("加载中...");
		List<WebParam> params = new ArrayList<>();
		params.add(new WebParam("NetID", SharedPreUtil.read("NetID")));
		params.add(new WebParam("Guid", detail.Guid));
		params.add(new WebParam("tabName", sqlTabName));

		WebServiceRequest request = new WebServiceRequest();
		// This request has its own callback, so its reply is handled below and not through the
		// activity's webserviceCallSucess.
		request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getTabDetail", params, new WebServiceCallBack() {
			@Override
			public void webserviceCallSucess(String requestName, String result) {
				try {
					// Any exception from parse or from building the rows shows the failure toast
					// and leaves the bottom bar hidden; the dialog is dismissed either way.
					parse(type, tabName, sqlTabName, result);
					baseTabView = new BaseTabView(TaskTableUpdateActivity.this, data);
					addTabView();
					findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					makeToastLong("加载失败");
					e.printStackTrace();
				}
				dismissDialog();
			}

			@Override
			public void webserviceCallFailed(String requestName, String result) {
				dismissDialog();
				makeToastLong("加载失败");
			}
		});
	}

	/**
	 * result is a JSON array of FieldName/FieldValue pairs, flattened into a map where a repeated
	 * name keeps its last value; the field list comes from the XML file named after sqlTabName for
	 * this type.
	 */
	private void parse(String type, String tabName, String sqlTabName, String result) throws Exception {
		List<FieldEntity> listAllField = readXMLOpt.read(type, sqlTabName + ".xml");
		data = new TaskEntity();
		data.tabName = tabName;
		data.SqTabName = sqlTabName;
		data.tabType = type;

		JSONArray array = new JSONArray(result);
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			map.put(jsonObject.getString("FieldName"), jsonObject.getString("FieldValue"));
		}
		setBaseData(data, map);


		// Carried forward across fields: once a "visible" or "visible0" field holds "0", every
		// later field is marked invisible, which matches updateVisible acting from index + 1 to
		// the end.
		boolean visible = true;
		for (FieldEntity field : listAllField) {
			// Cloned so these changes do not touch the entities read from the XML.
			FieldEntity entity = (FieldEntity) field.clone();

			if (entity.fieldName.equals("")) continue;
			entity.visible = visible;
			entity.textValue = map.get(entity.fieldName);
			// Server dates containing '/' are normalised by StrUtil.convertDate.
			if (entity.type.equals("DateTime") && entity.textValue.contains("/")) {
				entity.textValue = StrUtil.convertDate(entity.textValue);
			}//时间格式转换
			// "True" becomes textValue "1" with radioButtonValue 1; any other value becomes "0"
			// and radioButtonValue keeps its cloned value.
			if (entity.type.equals("Boolean")) {
				if (entity.textValue.equals("True")) {
					entity.textValue = "1";
					entity.radioButtonValue = 1;
				} else {
					entity.textValue = "0";
				}
			}//布尔值转换
			// Dictionary ids become display names here; getSubmitJson maps them back with
			// getIdByName.
			if (!entity.arrayName.equals("")) {//id 转字典
				entity.textValue = readXMLOpt.getNameById(entity.arrayName, entity.textValue);
			}
			data.listEntity.add(entity);
			if (entity.compute.equals("visible0") || entity.compute.equals("visible")) {
				// This check runs after the conversions above, so a Boolean "visible" field read
				// as "False" is already "0". Example: A (visible, "False"), B, C gives A visible,
				// and B and C invisible.
				if (entity.textValue.equals("0")) visible = false;
			}

		}
	}

	private void setBaseData(TaskEntity data, Map<String, String> map) {
		data.netID = map.get("NetID");
		data.surveyDate = map.get("RDatetime");
		data.longitude = map.get("X");
		data.latitude = map.get("Y");
		data.mark = map.get("Remark");
		String num = map.get("MediaNum");
		// An empty MediaNum leaves imgCount at its default.
		if (!num.equals("")) data.imgCount = Integer.parseInt(num);

		data.statue = 1;
		data.guid = map.get("Guid");
		data.surveyDate = map.get("RDatetime");
		// Survey times containing '/' are converted by StrUtil.convertTime.
		if (data.surveyDate.contains("/")) data.surveyDate = StrUtil.convertTime(data.surveyDate);
		if (data.surveyDate.contains("/")) data.surveyDate = StrUtil.convertTime(data.surveyDate);


	}


	//-------------------------------------------------------------------------------------------------------------------- 显示数据


	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Attached to "hideForValue" fields. Each field with a non-empty visibleForValue is
			// shown only when that value exactly equals the new text and is hidden otherwise;
			// fields with an empty visibleForValue are left alone. Example: typing "2" shows the
			// fields whose visibleForValue is "2".
			String s1 = s.toString();
			for (int i = 0; i < data.listEntity.size(); i++) {
				FieldEntity entity = data.listEntity.get(i);
				if (entity.visibleForValue.equals("")) continue;
				if (entity.visibleForValue.equals(s1)) {
					viewList.get(i).tabItem.setVisibility(View.VISIBLE);
					data.listEntity.get(i).visible = true;
				} else {
					viewList.get(i).tabItem.setVisibility(View.GONE);
					data.listEntity.get(i).visible = false;
				}
			}

		}
	};

	/**
	 * Applies visible to every row from index to the end. Rows marked major stay hidden unless the
	 * MonitorType preference is "1", but their visible flag is still set, so bindValue blanks them
	 * only when visible is false.
	 */
	private void updateVisible(int index, boolean visible) {
		for (int i = index; i < viewList.size(); i++) {
			if (!SharedPreUtil.read("MonitorType").equals("1") && data.listEntity.get(i).major)
				viewList.get(i).tabItem.setVisibility(View.GONE);
			else viewList.get(i).tabItem.setVisibility(visible ? View.VISIBLE : View.GONE);
			data.listEntity.get(i).visible = visible;
		}
	}

	private void addTabView() {
		// Holds the textValue of the latest "hideForValue" field seen so far, so a dependent field
		// is compared only against a controlling field that comes before it in the list.
		String s = "";
		for (int i = 0; i < data.listEntity.size(); i++) {
			final FieldEntity entity = data.listEntity.get(i);
			View view = View.inflate(this, R.layout.view_item_tab, null);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			final EditText editText = (EditText) view.findViewById(R.id.edittext);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
			RadioButton rb_yes = (RadioButton) view.findViewById(R.id.rb_yes);
			RadioButton rb_no = (RadioButton) view.findViewById(R.id.rb_no);


			LinearLayout ll_row_col = (LinearLayout) view.findViewById(R.id.ll_density);
			EditText et_row = (EditText) view.findViewById(R.id.et_row);
			EditText et_col = (EditText) view.findViewById(R.id.et_col);
			// Density fields show a row/column pair; a stored value such as "30*20" is split on
			// '*', and anything that does not split into exactly two parts leaves both boxes
			// empty.
			if (entity.compute.contains("插秧密度")) {
				ll_row_col.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				String[] split = entity.textValue.split("\\*");
				if (split != null && split.length == 2) {
					et_row.setText(split[0]);
					et_col.setText(split[1]);
				}
			}


			textView.setText(entity.name);
			editText.setText(entity.textValue);
			// The default is used only when the stored value is the empty string.
			if ("".equals(entity.textValue) && !"".equals(entity.defaultValue)) {
				editText.setText(entity.defaultValue);
			}

			// Dictionary fields are not typed into; a tap opens a picker instead.
			if (!"".equals(entity.arrayName)) {
				entity.editenable = false;
				Drawable drawable = this.getResources().getDrawable(R.mipmap.icon_down);
				// The arrow icon is drawn at half its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
				editText.setCompoundDrawables(null, null, drawable, null);
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Growth and harm names are built from the current rows by gteDictiontrys
						// (mode 1 or 2); an empty result falls back to a free-text input dialog.
						if (entity.compute.equals("GrowthName") || entity.compute.equals("harmName")) {
							String[] arr = null;
							if (entity.compute.equals("GrowthName")) {
								arr = readXMLOpt.gteDictiontrys(1, viewList, data.listEntity);
							} else if (entity.compute.equals("harmName")) {
								arr = readXMLOpt.gteDictiontrys(2, viewList, data.listEntity);
							}

							if (arr != null && arr.length > 0) {
								alertDialogUtil.showDialog(editText, "选择" + entity.name, arr);
							} else {
								alertDialogUtil.showInputDialog(editText, false);
							}
							return;
						}

						//农作物品种,
						SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
						String[] arrDic = dataBaseUtil.getDictionarys(entity.arrayName);
						dataBaseUtil.close();
						// More than one entry in the system database opens the crop-variety
						// dialog; otherwise the XML array is used.
						if (arrDic.length > 1) {
							alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, arrDic);
						} else {
							String[] dictionarys = readXMLOpt.getArray(entity.arrayName);
							alertDialogUtil.showDialog(editText, "选择" + entity.name, dictionarys);
						}
					}
				});
			}

			// Dates are picked, not typed; the picker is wired in setEditTextInputType.
			if ("DateTime".equals(entity.type)) {
				entity.editenable = false;
			}

			// A non-editable field cannot take focus, so a tap only fires its click listener.
			editText.setCursorVisible(entity.editenable);
			editText.setFocusable(entity.editenable);
			editText.setFocusableInTouchMode(entity.editenable);

			// The tag holds this row's index. Trimmed text equal to "0" hides every later row, and
			// any other text shows them; for example, "0" at index 2 calls updateVisible(3,
			// false).
			if (entity.compute.equals("visible0")) {
				editText.setTag(i);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						boolean visible = !editText.getText().toString().trim().equals("0");
						int index = Integer.parseInt(editText.getTag().toString());
						updateVisible(index + 1, visible);
					}
				});
			}
			if (entity.compute.equals("hideForValue")) {
				s = entity.textValue;
				editText.addTextChangedListener(textWatcher);
			}

			// Initial visibility of a dependent field compares its visibleForValue with the
			// preceding "hideForValue" value held in s.
			if (!entity.visibleForValue.equals("")) {
				if (entity.visibleForValue.equals(s)) {
					data.listEntity.get(i).visible = true;
					entity.visible = true;
				} else {
					entity.visible = false;
					data.listEntity.get(i).visible = false;
				}
			}

			// A row is hidden when it is not visible, or when it is major and MonitorType is not
			// "1".
			if (entity.visible) {
				if (!SharedPreUtil.read("MonitorType").equals("1") && entity.major)
					view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.GONE);
			}

			ViewEntity viewEntity = new ViewEntity();
			viewEntity.editText = editText;
			viewEntity.textView = textView;
			viewEntity.tabItem = view;
			viewEntity.radioGroup = radioGroup;
			viewEntity.radioNo = rb_no;
			viewEntity.radioYes = rb_yes;

			viewEntity.editTextRow = et_row;
			viewEntity.editTextCol = et_col;

			viewList.add(viewEntity);
			// Must follow viewList.add, because setEditTextInputType reads viewList.get(index).
			setEditTextInputType(i);

			viewContent.addView(view);
		}

		viewTab.setVisibility(View.VISIBLE);
		// Only this table gets the extra plant section, loaded by the record's guid.
		if (data.SqTabName.equals("TB_PotatoBeetleIvg")) {
			potatoBeetleView.init(data.guid);
		}

	}

	/**
	 * 设置输入类型
	 */
	private void setEditTextInputType(final int index) {
		// Types not matched here keep the layout's default input behaviour.
		String type = data.listEntity.get(index).type;
		switch (type) {
			case "Boolean":
				viewList.get(index).radioYes.setChecked(data.listEntity.get(index).radioButtonValue == 1);
				viewList.get(index).radioNo.setChecked(data.listEntity.get(index).radioButtonValue == 1 ? false : true);
				viewList.get(index).radioGroup.setVisibility(View.VISIBLE);
				viewList.get(index).editText.setVisibility(View.GONE);
				viewList.get(index).radioGroup.setTag(index);
				// The index is read back from the group's tag; only a Boolean with compute
				// "visible" toggles the rows after it.
				viewList.get(index).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int index = Integer.parseInt(group.getTag().toString());
						int checked = checkedId == R.id.rb_yes ? 1 : 0;
						data.listEntity.get(index).radioButtonValue = checked;
						if (data.listEntity.get(index).compute.equals("visible")) {
							updateVisible(index + 1, checked != 0);
						}
					}
				});
				break;
			case "Int32":
				// An Int32 backed by a dictionary keeps its picker, so only a plain Int32 gets the
				// numeric keyboard.
				if (data.listEntity.get(index).arrayName.equals("")) {
					viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				break;
			case "signInt32":
				viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case "Double":
				viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			case "signDouble":
				viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case "DateTime":
				Drawable drawable = this.getResources().getDrawable(R.mipmap.icon_date);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewList.get(index).editText.setCompoundDrawables(null, null, drawable, null);
				viewList.get(index).editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateTimeTool.setLimit(false);
						dateTimeTool.showDatePickerDialog(viewList.get(index).editText);
					}
				});
				break;
		}
	}

	/**
	 * 绑定数据
	 */
	private boolean bindValue() {
		// Common fields are bound first through baseTabView, then each row in turn.
		baseTabView.getData(data);

		for (int i = 0; i < viewList.size(); i++) {
			//布尔
			if (data.listEntity.get(i).type.equals("Boolean")) {
				// A Boolean is always stored as "1" or "0" from radioButtonValue, even when its
				// row is hidden.
				data.listEntity.get(i).textValue = data.listEntity.get(i).radioButtonValue + "";
				continue;
			}

			if (data.listEntity.get(i).compute.contains("插秧密度")) {
				String row = viewList.get(i).editTextRow.getText().toString().trim();
				String col = viewList.get(i).editTextCol.getText().toString().trim();
				// If either part converts to 0 through convertD, the whole bind fails with a toast
				// and the later rows are not copied; otherwise, for example, "30" and "20" store
				// "30*20".
				if (convertD(row) == 0 || convertD(col) == 0) {
					makeToast("请填写密度");
					return false;
				}
				data.listEntity.get(i).textValue = row + "*" + col;
				continue;
			}


			String s = viewList.get(i).editText.getText().toString().trim();
			// Hidden rows are submitted as empty strings.
			if (!data.listEntity.get(i).visible) s = "";
			data.listEntity.get(i).textValue = s;
		}
		return true;
	}


	//-------------------------------------------------------------------------------------------------------------------- 提交数据


	private void submit() {

		if (data.SqTabName.equals("TB_PotatoBeetleIvg")) {
			JSONObject json = getPotatoBeetleSubmitJson();
			List<WebParam> params = new ArrayList<>();
			params.add(new WebParam("strJSON", json.toString()));
			webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "AlertPotatoBeeUploadRecord", params);
		} else {
			JSONObject json = getSubmitJson();
			List<WebParam> params = new ArrayList<>();
			params.add(new WebParam("strJSON", json.toString()));
			webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "AlertUploadRecord", params);
		}


	}

	/**
	 * Builds {mListAlert: [{NetID, TableName, guid, mListFieldValue}]}, where the list starts with
	 * baseTabView's common data and adds one entry per field, with dictionary names mapped back to
	 * ids. On an exception the trace is printed and the partly filled object is returned.
	 */
	private JSONObject getSubmitJson() {
		JSONObject obj = new JSONObject();
		JSONArray arr_data = new JSONArray();
		try {
			JSONObject obj_zw = new JSONObject();
			JSONArray array = baseTabView.getSubmitData(data);
			for (int i = 0; i < data.listEntity.size(); i++) {
				FieldEntity entity = data.listEntity.get(i);
				String s = entity.textValue;
				if (!entity.arrayName.equals("")) {
					//农作物品种 需要转化为id
					s = readXMLOpt.getIdByName(entity.arrayName, entity.textValue);
				}
				JSONObject json = baseTabView.geJson(entity.fieldName, readXMLOpt.getFieldType(entity), s);
				array.put(json);
			}
			obj_zw.put("NetID", data.netID);
			obj_zw.put("TableName", data.SqTabName);
			obj_zw.put("guid", data.guid);
			obj_zw.put("mListFieldValue", array);
			arr_data.put(obj_zw);
			obj.put("mListAlert", arr_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Adds one mListAlert entry per plant, and an empty list gets one blank JianYiPlant so the
	 * record is still sent. Each entry repeats every named field plus the six plant columns;
	 * fields with an empty fieldName are skipped here.
	 */
	private JSONObject getPotatoBeetleSubmitJson() {
		JSONObject obj = new JSONObject();
		JSONArray arr_data = new JSONArray();
		try {
			List<JianYiPlant> plantDataList = potatoBeetleView.getPlantDataList();
			if (plantDataList.size() == 0) plantDataList.add(new JianYiPlant());
			for (JianYiPlant plant : plantDataList) {
				JSONObject obj_zw = new JSONObject();
				JSONArray array = baseTabView.getSubmitData(data);
				for (int i = 0; i < data.listEntity.size(); i++) {
					FieldEntity entity = data.listEntity.get(i);
					if (entity.fieldName.equals("")) continue;
					String s = entity.textValue;
					if (!entity.arrayName.equals("")) {
						//农作物品种 需要转化为id
						s = readXMLOpt.getIdByName(entity.arrayName, entity.textValue);
					}
					JSONObject json = baseTabView.geJson(entity.fieldName, readXMLOpt.getFieldType(entity), s);
					array.put(json);
				}
				array.put(baseTabView.geJson("HOrganism", "0", plant.PlantName));
				array.put(baseTabView.geJson("IArea", "2", plant.IArea));
				array.put(baseTabView.geJson("ILand", "1", plant.ILand));
				array.put(baseTabView.geJson("DArea", "2", plant.DArea));
				array.put(baseTabView.geJson("Adult", "1", plant.Adult));
				array.put(baseTabView.geJson("Larva", "1", plant.Larva));

				obj_zw.put("NetID", data.netID);
				obj_zw.put("TableName", data.SqTabName);
				obj_zw.put("guid", data.guid);
				obj_zw.put("HOrganism", plant.PlantName);
				obj_zw.put("mListFieldValue", array);
				arr_data.put(obj_zw);
			}

			obj.put("mListAlert", arr_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}


	//-------------------------------------------------------------------------------------------------------------------- 结果回调


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so baseTabView can update its common fields.
		baseTabView.onActivityResult(requestCode, data);
	}

	@Override
	protected void webserviceCallSucess(String requestName, String result) {
		// The request name separates delete from modify, and success is judged only by whether the
		// result contains "true".
		if (requestName.equals("DelUploadRecord")) {
			if (result.contains("true")) {
				MapActivity.needrefresd = true;
				deleteLocalData();
				makeToastLong("数据已删除");
				Intent intent = new Intent();
				intent.putExtra("delete", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				showSureDialog("删除失败");
			}
		} else {
			// The fragment's needrefresd flag and the re-enabled button are set on both success
			// and failure of a modify.
			SubmitedTaskFragment.needrefresd = true;
			btn_submit.setEnabled(true);
			if (result.contains("true")) {
				MapActivity.needrefresd = true;
				updateLocalData();
				makeToastLong("修改成功");
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showSureDialog("修改失败");
			}
		}
	}

	/**
	 * Removes the local copy and calls updateLastData with the guid. The rule count is lowered
	 * only when a rule exists, its CNum is above 0, and the survey date falls in the current
	 * cycle.
	 */
	private void deleteLocalData() {
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		dataBaseUtil.deleteTaskById(data.guid);
		dataBaseUtil.close();
		DataBaseOperate operate = new DataBaseOperate();
		operate.updateLastData(data.guid);
		operate.close();
		SystemDataBaseUtil util = new SystemDataBaseUtil();
		TaskRule taskRule = util.queryRules("", data.SqTabName);
		if (taskRule != null && taskRule.CNum > 0 && isIncycle(taskRule, data.surveyDate))
			util.reduceCNum(data.SqTabName, taskRule);//规则次数减少
		util.close();

	}

	private boolean isIncycle(TaskRule rule, String strDate) {
		// Returns true for a one-time rule, when getCycleTimes does not give exactly two bounds,
		// or when parsing fails. It returns false only for a date strictly before the start or
		// after the end, so a date equal to a bound counts as inside the cycle.
		if (rule.OnlyOne == 1) return true;//一次
		try {
			List<String> list = DateTimeTool.getCycleTimes();
			if (list.size() != 2) return true;//非周期
			Date date = dfDate.parse(strDate);
			Date start = dfDate.parse(list.get(0));
			Date end = dfDate.parse(list.get(1));
			if (date.after(end) || date.before(start)) return false;//没在周期内
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void updateLocalData() {
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		// Writes the edited record over the local copy.
		dataBaseUtil.saveTask(data);
		dataBaseUtil.close();
	}

	@Override
	protected void webserviceCallFailed(String requestName, String result) {
		// Only a modify re-enables the button, since the delete path never disables it.
		if (requestName.equals("DelUploadRecord")) {
			showSureDialog("删除失败");
		} else {
			btn_submit.setEnabled(true);
			showSureDialog("修改失败");
		}
	}

}
