/*
 * Displays and edits one survey form, stores it locally and can upload it. onCreate prepares the
 * task, then getLastData asks the server for the previous record and, on either outcome, leads to
 * setTabData. setTabData reads the form definition on a worker thread and posts message 1001 back
 * to mHandler, which may first query disease info and then builds one row per field in addTabView.
 * viewList and data.listEntity are parallel lists that most methods index together. Save and
 * submit run the same validation chain, and bindValue copies the on-screen values into data before
 * anything is stored or uploaded.
 */
package com.ixnonix.app.tasktab.report;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.entity.LandInfo;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.PotatoBeetleView;
import com.ixnonix.app.tasktab.TabLocationUtil;
import com.ixnonix.app.tasktab.TabUtil;
import com.ixnonix.app.tasktab.main.NewTaskFragment;
import com.ixnonix.app.tasktab.main.SubmitedTaskFragment;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.LocationHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between UI callbacks and the worker threads started in setTabData and
 * getLastData. The workers only write data and landInfo, and then hand control back through
 * mHandler.
 */
public class TaskTableCollectActivity extends WebServiceActivity implements View.OnClickListener {
	/**
	 * Holds one ViewEntity per entry of data.listEntity, appended in the same order by addTabView,
	 * so index i refers to the same field in both lists. addPhotoCheck and initSaveValue do
	 * nothing until the two sizes match.
	 */
	private List<ViewEntity> viewList = new ArrayList<ViewEntity>();

	private LinearLayout viewContent;
	private ScrollView viewTab;

	private AlertDialogUtil alertDialogUtil;
	private ReadXMLOpt readXMLOpt;
	private PotatoBeetleView potatoBeetleView;
	public EggBlockNumberView eggBlockNumberView;
	public LightNumView lightNumView;
	public BaseTabView baseTabView;
	private StrUtil util = new StrUtil();
	private Button btn_submit;
	/**
	 * Index of the field whose defaultValue is "adress". It stays -1 when the form has no such
	 * field, and upateLocation then skips the address lookup.
	 */
	private int addressIndex = -1;
	private DateTimeTool dateTimeTool;

	/**
	 * statue -1 turns on new-record behaviour: defaults, reuse of last values and plot lookup.
	 * statue 0 makes setTabData carry saved values into the form read. A successful upload sets
	 * statue to 1.
	 */
	private TaskEntity data;
	private TabLocationUtil tabLocationUtil;
	/**
	 * Plot linked to this task. It can be set by getLastData, setTabData, the location button or
	 * save. Null means no plot, which turns off all disease-area rules.
	 */
	LandInfo landInfo;
	/**
	 * Maps field name to value. Before the form read it carries a draft's saved values into
	 * readXMLOpt.read. bindValue later rebuilds it from the visible fields for validation and
	 * photo checks.
	 */
	Map<String, String> savedMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_table_collect);
		// initdata must run first, because initView reads data.tabName and passes data to
		// BaseTabView. getLastData needs tabLocationUtil, which initView creates.
		initdata();
		initView();
		getLastData();
	}

	@Override
	protected void onResume() {
		// Lets the form helper refresh its own state each time the screen returns to the
		// foreground.
		if (baseTabView != null)
			baseTabView.onResume();
		super.onResume();
	}

	private void initView() {
		initTileView(data.tabName);
		viewTab = (ScrollView) findViewById(R.id.View_tab);
		// The form stays hidden until addTabView has filled viewContent and shows it.
		viewTab.setVisibility(View.GONE);
		viewContent = (LinearLayout) findViewById(R.id.ll_content);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		findViewById(R.id.btn_top_map).setOnClickListener(this);
		baseTabView = new BaseTabView(this, data);
		dateTimeTool = new DateTimeTool(this);
		readXMLOpt = new ReadXMLOpt(this);
		alertDialogUtil = new AlertDialogUtil(this);
		potatoBeetleView = new PotatoBeetleView(this);
		eggBlockNumberView = new EggBlockNumberView(this);
		lightNumView = new LightNumView(this);
		tabLocationUtil = new TabLocationUtil(this);
	}

	private void initdata() {
		String tabName = getIntent().getStringExtra("tabName");
		String tabType = getIntent().getStringExtra("tabType");
		String SqTabName = getIntent().getStringExtra("sqlName");
		String MissionID = getIntent().getStringExtra("MissionID");
		// A TaskEntity passed in the intent is edited as it is. Otherwise a new one is built with
		// a random guid from the separate extras, and missionId is set only when supplied.
		data = (TaskEntity) getIntent().getSerializableExtra("TaskEntity");
		if (data == null) {
			data = new TaskEntity();
			data.guid = UUID.randomUUID().toString();
			data.tabType = tabType;
			data.tabName = tabName;
			data.SqTabName = SqTabName;
			data.netID = SharedPreUtil.read("NetID");
			if (MissionID != null)
				data.missionId = MissionID;
		}
		// The map button is shown only for tables that BaseTabView.hasShowMap accepts.
		if (BaseTabView.hasShowMap(data)) {
			findViewById(R.id.btn_top_map).setVisibility(View.VISIBLE);
		}
	}

	private void setTabData() {
		// 设置表单信息，获取表单，设置表单编辑框，显示表单
		boolean limited = false;
		SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
		// The rule is looked up by table name first. When none exists and the task belongs to a
		// mission, the lookup is retried with the "定制任务" suffix, e.g. "TB_X" becomes "TB_X定制任务".
		TaskRule taskRule = systemDataBaseUtil.queryRules("", data.SqTabName);
		if (taskRule == null && data.missionId != null && !data.missionId.equals("")) {
			taskRule = systemDataBaseUtil.queryRules("", data.SqTabName + "定制任务");
		}
		systemDataBaseUtil.close();
		// Submission caps apply only to new records whose rule has a positive LimitCount. When
		// setLimit returns true the form is not loaded at all, so mHandler never receives 1001
		// from here.
		if (taskRule != null && taskRule.LimitCount > 0 && data.statue == -1) {
			TabUtil tabUtil = new TabUtil(this);
			limited = tabUtil.setLimit(data);
		}
		if (!limited)// 限量上报的暂时不需要加载表单
		{
			// Parsing and plot lookups run off the UI thread. Views are touched only after 1001 is
			// posted to mHandler, which was created with the activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// For a draft (statue 0) the current values are copied into savedMap first,
					// because read replaces data.listEntity. Boolean fields are recorded as their
					// 0/1 radio value in text form.
					if (data.statue == 0) {
						for (int i = 0; i < data.listEntity.size(); i++) {
							FieldEntity field = data.listEntity.get(i);
							String value;
							if (field.type.equals("Boolean")) {
								value = field.radioButtonValue + "";
							} else {
								value = field.textValue;
							}
							savedMap.put(field.fieldName, value);
						}
					}
					// The new field list, the check lists and the messages all come from the same
					// readXMLOpt pass, so they are copied together.
					data.listEntity = readXMLOpt.read(data.tabType, data.SqTabName + ".xml", savedMap);
					data.listCheck = readXMLOpt.listCheck;
					data.listCheckPhoto = readXMLOpt.listCheckPhoto;
					data.messageList = readXMLOpt.messageList;
					readXMLOpt.setTaskEntityData(data);
					// A plot is looked up only for new records in tables that allow adding land.
					// Otherwise landInfo keeps whatever getLastData found.
					if (BaseTabView.hasAddLand(data) && (data.statue == -1)) {
						landInfo = tabLocationUtil.getLandInfo(data);
					}
					if (landInfo != null) {
						tabLocationUtil.setLandInfo(landInfo, data);
					}
					mHandler.sendEmptyMessage(1001);
				}
			}).start();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog opened in getLastData.
			dismissDialog();
			switch (msg.what) {
				case 1001:
					// Existing records skip the disease check and build the form directly.
					if (data.statue != -1) {
						baseTabView.showTabExplanation(data, 0);
						dismissDialog();
						addTabView();
					} else {
						// The server is asked only when no known diseased plot exists (no landInfo
						// with a non-empty DataGuid and a positive DiseaseFieldValue), the user
						// type is "1" and the table is cumulative. Example: a plot with value 0,
						// user type "1" and Cumulative 1 triggers the query. Any other case builds
						// the form straight away.
						if (!(landInfo != null && !landInfo.DataGuid.equals("") && landInfo.DiseaseFieldValue > 0)
								&& SharedPreUtil.read("nUserType").equals("1") && data.Cumulative == 1) {
							getDiseaseDistanceInfo();
						} else {
							loaded("");
						}
					}
					break;
				// Posted by getLastData once the previous record has been parsed into data.
				case 1002:
					setTabData();
					break;
			}
		}
	};

	/**
	 * Sends the net id, table name and current longitude and latitude. The reply text becomes the
	 * message shown by loaded, and a failure passes "" so the form is still built. Expects
	 * LocationHelper.location to hold a fix by this time.
	 */
	private void getDiseaseDistanceInfo() {
		List<WebParam> params = new ArrayList<>();
		params.add(new WebParam("strNetID", SharedPreUtil.read("NetID")));
		params.add(new WebParam("strTableName", readXMLOpt.SqTabName));
		params.add(new WebParam("X", String.valueOf(LocationHelper.location.getLongitude())));
		params.add(new WebParam("Y", String.valueOf(LocationHelper.location.getLatitude())));
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,
				"getDiseaseDistanceInfo", params, new WebServiceCallBack() {
					@Override
					public void webserviceCallSucess(String method, String result) {
						loaded(result);
					}

					@Override
					public void webserviceCallFailed(String method, String result) {
						loaded("");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Refreshes the location and, for land tables, links the plot that surrounds the
			// current position.
			case R.id.btn_location:
				upateLocation();
				if (BaseTabView.hasAddLand(data)) {
					landInfo = tabLocationUtil.getCircleLand(data);
					if (landInfo != null) {
						tabLocationUtil.setLandInfo(landInfo, data);
					}
				}
				break;
			case R.id.btn_save:
			// Save and submit share one validation chain, and the first failing check stops the
			// action. bindValue must come before the potato-beetle and area checks, because it
			// copies the view values into data.listEntity and savedMap.
			case R.id.btn_submit:
				if (!baseTabView.isTrueValue())
					return;
				if (!eggBlockNumberView.isTrueValue(data))
					return;
				if (!lightNumView.isTrueValue(data))
					return;
				if (!bindValue())
					return;
				if ((SharedPreUtil.read("nUserType").equals("2") || SharedPreUtil.read("nUserType").equals("4"))
						&& !potatoBeetleView.isTrueValue())
					return;

				// Applies when the linked plot was last reported by a different record. The
				// entered disease area must not fall below the earlier cumulative value.
				// DiseaseField may join several field names with "+", and their values are summed.
				// Example: "A+B" with A=2 and B=1.5 gives 3.5, so an earlier value of 4 blocks the
				// save with a dialog.
				if (landInfo != null && !landInfo.DataGuid.equals(data.guid)) {
					double tabArea = 0;
					for (FieldEntity field : data.listEntity) {
						// With no disease field configured the loop exits at once and tabArea
						// stays 0.
						if (landInfo.DiseaseField == null || landInfo.DiseaseField.equals(""))
							break;
						String[] fields = landInfo.DiseaseField.split("\\+");
						for (String fieldName : fields) {
							if (field.fieldName.equals(fieldName)) {
								tabArea = tabArea + convertD(field.textValue);
							}
						}
					}
					if (landInfo.Cumulative == 1 && landInfo.DiseaseFieldValue > tabArea) {
						String strs = getBaseContext().getResources().getString(R.string.DiseaseAreaMessage);
						String dialogMessage = String.format(strs, TabLocationUtil.getDate(landInfo.UploadTime),
								landInfo.DiseaseFieldName, dfTabArea.format(landInfo.DiseaseFieldValue)+landInfo.Unit, landInfo.DiseaseFieldName);
						showSureDialog(dialogMessage);
						return;
					}
				}

				// Photo rules are checked with mode 1 against the bound values. addPhotoCheck uses
				// mode 2.
				boolean flag = baseTabView.checkPhoto(savedMap, data, 1);
				if (!flag)
					return;
				// The keyboard is hidden before any confirmation dialog or toast appears.
				hideSoftInput();
				if (v.getId() == R.id.btn_save)
					saveClick();
				if (v.getId() == R.id.btn_submit) {
					submitClick();
				}
				break;
			case R.id.btn_top_map:
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("type", data.tabType);
				intent.putExtra("typeName", data.tabName);
				intent.putExtra("tabName", data.SqTabName);
				startActivity(intent);
				break;
		}
	}

	private void saveClick() {
		// Text from the potato-beetle view must be confirmed by the user before saving. Without it
		// the record is saved at once. save returns the row id, and only a positive id counts as
		// success.
		if (!potatoBeetleView.sureInfo.equals("")) {
			showAlertDialog("信息确认", potatoBeetleView.sureInfo + "\n确定保存?", "保存", R.color.base_color, new PositiveButtonClick() {
				@Override
				public void onClick() {
					long pKId = save();
					if (pKId > 0)
						makeToastLong("保存成功");
					else
						showSureDialog("保存失败");
				}
			});

		} else {
			long pKId = save();
			if (pKId > 0)
				makeToastLong("保存成功");
			else
				showSureDialog("保存失败");
		}
	}

	/**
	 * Submission always asks for confirmation. On confirm the button is disabled and the record is
	 * saved locally first. Then either the photos are uploaded, with the result arriving in
	 * uploadHandler, or submit runs directly.
	 */
	private void submitClick() {
		String title = "提示";
		String message = "确定上报?";
		if (!potatoBeetleView.sureInfo.equals("")) {
			title = "信息确认";
			message = potatoBeetleView.sureInfo + "\n确定上报?";
		}
		showAlertDialog(title, message, "上报", R.color.base_color, new PositiveButtonClick() {
			@Override
			public void onClick() {
				showDialog("正在上报...");
				btn_submit.setEnabled(false);
				save();
				final List<Media> list = baseTabView.photoManger.getPhotoList();
				if (list.size() > 0) {
					baseTabView.photoManger.upLoadMedia(uploadHandler, list, data.SqTabName);
				} else
					submit();
			}
		});
	}

	// 上报照片
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 1001 marks the end of the photo upload and re-enables the button. Any failed photo
			// stops the record upload, and the locally saved data is kept.
			if (msg.what == 1001) {
				btn_submit.setEnabled(true);
				if (baseTabView.photoManger.failCount > 0) {
					showSureDialog("照片上报失败,数据已保存");
					dismissDialog();
				} else {
					submit();
				}
			}
			return false;
		}
	});

	private void upateLocation() {
		// The location is always refreshed. The address is looked up only when the form has an
		// address field and the record is new. addTabView calls this right after adding that row,
		// so viewList.get(addressIndex) exists.
		baseTabView.upateLocation();
		if (addressIndex == -1)
			return;
		if (data.statue != -1)
			return;
		util.getAddressByLocation(this, new ResultBack() {
			@Override
			public void onResultBack(Object obj) {
				String address = obj.toString();
				// When the lookup returns nothing, the last address cached by LocationHelper is
				// used, if there is one.
				if (obj.toString().equals("") && LocationHelper.Address != null)
					address = LocationHelper.Address;
				ViewEntity viewEntity = viewList.get(addressIndex);
				viewEntity.editText.setText(address);
			}
		});
	}

	/**
	 * Finishes loading once any server message is known. An empty field list means the form read
	 * produced nothing, so the bottom buttons are hidden and the method stops.
	 */
	private void loaded(String message) {
		dismissDialog();
		if (data.listEntity.size() == 0) {
			makeToastLong("表单加载失败");
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			return;
		}
		String dialogMessage = "";
		// With a previously reported plot, the notice names the last upload date. A positive
		// disease value switches to DiseaseMessage with the field name and value plus unit.
		// Otherwise NoDiseaseMessage is shown with the server message appended.
		if (landInfo != null && !landInfo.DataGuid.equals("")) {
			String date = TabLocationUtil.getDate(landInfo.UploadTime);
			String strs = getBaseContext().getResources().getString(R.string.NoDiseaseMessage);
			dialogMessage = String.format(strs, date);
			if (landInfo.DiseaseFieldValue > 0) {
				strs = getBaseContext().getResources().getString(R.string.DiseaseMessage);
				dialogMessage = String.format(strs, date, landInfo.DiseaseFieldName,
						dfTabArea.format(landInfo.DiseaseFieldValue)+landInfo.Unit);
			} else {
				dialogMessage += "\n" + message;
			}
		}

		// With a plot notice, the form explanation appears only after the user dismisses a
		// non-cancellable dialog. A server message alone is shown after the explanation. In every
		// branch the form is built and the location refreshed.
		if (!dialogMessage.equals("")) {
			AlertDialogNotCancel(dialogMessage, new PositiveButtonClick() {
				@Override
				public void onClick() {
					baseTabView.showTabExplanation(data, 0);
				}
			});
		} else if (!message.equals("")) {
			baseTabView.showTabExplanation(data, 0);
			showSureDialog(message);
		} else
			baseTabView.showTabExplanation(data, 0);
		addTabView();
		upateLocation();

	}

	private void addTabView() {
		SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
		// The comma-separated fields reuse their last stored value. The list is applied only when
		// a plot is linked or the list text contains "81"; otherwise fields stays null.
		String unChangeFiled = systemDataBaseUtil.getUnChangeFeild(data.SqTabName);
		systemDataBaseUtil.close();
		String[] fields = null;
		if (landInfo != null || unChangeFiled.contains("81")) {
			fields = unChangeFiled.split(",");
		}
		for (int i = 0; i < data.listEntity.size(); i++) {
			if (fields != null) {
				for (String unChange : fields) {
					if ("".equals(unChange))
						continue;
					if (data.listEntity.get(i).fieldName.equals(unChange)) {
						DataBaseUtil dataBaseUtil = new DataBaseUtil();
						String value = dataBaseUtil.getUnChangeLastValue(data.SqTabName, unChange);
						// A stored last value overwrites the field only for new records and only
						// when it is non-empty.
						if (!value.equals("") && data.statue == -1)
							data.listEntity.get(i).textValue = value;
					}
				}
			}
			final FieldEntity field = data.listEntity.get(i);
			// A group field inserts its group view before its own row: the light-number view for
			// TB_LightLarvaNumIvg and the egg-block view for any other table.
			if (field.group) {
				if (data.SqTabName.equals("TB_LightLarvaNumIvg")) {
					lightNumView.addItemViewContent(viewContent, data);
				} else
					eggBlockNumberView.addItemViewContent(viewContent);
			}
			// For a new record on a cumulative plot with earlier disease, the disease field is
			// pre-filled with the earlier value. Every Boolean field is set to yes under the same
			// plot condition, whatever the record's state.
			if (field.fieldName.equals(data.DiseaseField)
					&& data.statue == -1 && landInfo != null
					&& landInfo.DiseaseFieldValue > 0
					&& landInfo.Cumulative ==1) {
				field.textValue = dfTabArea.format(landInfo.DiseaseFieldValue);
			}
			if (field.type.equals("Boolean") && landInfo != null
					&& landInfo.DiseaseFieldValue > 0
					&& landInfo.Cumulative ==1) {
				field.radioButtonValue = 1;
			}

			View tabView = View.inflate(this, R.layout.view_item_tab, null);
			TextView textView = (TextView) tabView.findViewById(R.id.textview);
			final EditText editText = (EditText) tabView.findViewById(R.id.edittext);
			RadioGroup radioGroup = (RadioGroup) tabView.findViewById(R.id.radio_group);
			RadioButton radioButtonYes = (RadioButton) tabView.findViewById(R.id.rb_yes);
			RadioButton radioButtonNo = (RadioButton) tabView.findViewById(R.id.rb_no);

			LinearLayout llDensity = (LinearLayout) tabView.findViewById(R.id.ll_density);
			EditText et_row = (EditText) tabView.findViewById(R.id.et_row);
			EditText et_col = (EditText) tabView.findViewById(R.id.et_col);

			// Fields whose name contains "插秧密度" use two boxes, rows and columns, instead of one.
			// Stored text "30*15" fills 30 and 15. Any other shape leaves both boxes empty.
			if (field.name.contains("插秧密度")) {
				llDensity.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				String[] array = field.textValue.split("\\*");
				if (array != null && array.length == 2) {
					et_row.setText(array[0]);
					et_col.setText(array[1]);
				}
			}

			textView.setText(field.name);
			editText.setText(field.textValue);
			// The hint is drawn at 13dp, because the second AbsoluteSizeSpan argument selects
			// density-independent units.
			if (!field.hint.equals("")) {
				SpannableString ss = new SpannableString(field.hint);
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
				ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannedString ss1 = new SpannedString(ss);
				editText.setHint(ss1);
			}
			// A default is applied only to an empty field of a new record. The "adress" marker is
			// excluded, since upateLocation fills it. A Boolean default of "1" selects yes.
			if ("".equals(field.textValue) && !"".equals(field.defaultValue)
					&& data.statue == -1
					&& !field.defaultValue.equals("adress")) {
				editText.setText(field.defaultValue);
				if (field.type.equals("Boolean") && field.defaultValue.equals("1"))
					field.radioButtonValue = 1;
			}
			if (field.compute.equals("notnull") || field.compute.equals("cannull")) {
				Drawable drawable = getResources().getDrawable(R.mipmap.star);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
			}

			// Fields with an option list get a drop-down icon and open showArray when tapped. The
			// icon is drawn at half size.
			if (!"".equals(field.arrayName)) {
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
				editText.setCompoundDrawables(null, null, drawable, null);
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showArray(field, editText);
					}
				});
			}
			// With editenable false the box cannot be typed in but still receives clicks, so
			// pickers keep working.
			editText.setCursorVisible(field.editenable);
			editText.setFocusable(field.editenable);
			editText.setFocusableInTouchMode(field.editenable);
			// 根据名称和用户类型隐藏调查单位
			if (field.name.equals("调查单位") && data.SqTabName.equals("TB_PotatoBeetleIvg") && SharedPreUtil.read("nUserType").equals("2")) {
				tabView.setVisibility(View.GONE);
			}

			// Each field gets at most one watcher. hideForValue reruns the visibility rules,
			// OrderNumber recomputes derived values, and array clears the fields that depend on
			// this one.
			if (field.controlForValue.equals("hideForValue"))
				editText.addTextChangedListener(textWatcher);
			else if (field.controlForValue.equals("OrderNumber"))
				editText.addTextChangedListener(textWatcherNo);
			else if (field.controlForValue.equals("array"))
				editText.addTextChangedListener(new TextWatcherArray(i));

			ViewEntity viewEntity = new ViewEntity();
			viewEntity.editText = editText;
			viewEntity.textView = textView;
			viewEntity.tabItem = tabView;
			viewEntity.radioGroup = radioGroup;
			viewEntity.radioNo = radioButtonNo;
			viewEntity.radioYes = radioButtonYes;
			viewEntity.editTextRow = et_row;
			viewEntity.editTextCol = et_col;
			viewList.add(viewEntity);

			// Must follow viewList.add, because setEditTextInputType reads viewList.get(i).
			setEditTextInputType(i);
			// Name and Telphone fields that are still empty are filled from shared preferences
			// under that same key.
			if (field.defaultValue.equals("adress")) {
				addressIndex = i;
				upateLocation();
			} else if ((field.compute.equals("Name") || field.compute.equals("Telphone"))
					&& "".equals(field.textValue))
				editText.setText(SharedPreUtil.read(field.compute));
			if (!field.visible)
				tabView.setVisibility(View.GONE);
			viewContent.addView(tabView);
		}
		// After all rows exist, the form is shown, the potato-beetle view is bound to this record,
		// the visibility rules are applied and the monitored areas are totalled.
		viewTab.setVisibility(View.VISIBLE);
		if (data.SqTabName.equals("TB_PotatoBeetleIvg"))
			potatoBeetleView.init(data.guid);
		initVisible();

		TabUtil tabUtil = new TabUtil(this);
		tabUtil.CountAllMonitorArea(data, viewList);
	}

	public boolean addPhotoCheck() {
		// Returns true, meaning no objection, until the form is fully built. Otherwise it checks
		// photos in mode 2 against the current visible values, with Boolean fields as 0/1.
		if (viewList.size() != data.listEntity.size())
			return true;
		Map<String, String> tempMap = new HashMap<String, String>();
		for (int i = 0; i < viewList.size(); i++) {
			String value = viewList.get(i).editText.getText().toString().trim();
			if (data.listEntity.get(i).type.equals("Boolean"))
				value = data.listEntity.get(i).radioButtonValue + "";
			if (data.listEntity.get(i).visible)
				tempMap.put(data.listEntity.get(i).fieldName, value);
		}
		return baseTabView.checkPhoto(tempMap, data, 2);
	}

	private void initSaveValue() {
		// Same value map as addPhotoCheck, but hidden fields are included, and the result feeds
		// the derived-value rules in saveDefaultValue.
		if (viewList.size() != data.listEntity.size())
			return;
		Map<String, String> tempMap = new HashMap<String, String>();
		for (int i = 0; i < viewList.size(); i++) {
			String value = viewList.get(i).editText.getText().toString().trim();
			if (data.listEntity.get(i).type.equals("Boolean"))
				value = data.listEntity.get(i).radioButtonValue + "";
			tempMap.put(data.listEntity.get(i).fieldName, value);
		}
		saveDefaultValue(tempMap);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text change in a controlling field can show or hide other rows.
			initVisible();
		}
	};

	TextWatcher textWatcherNo = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			initSaveValue();
		}
	};

	public class TextWatcherArray implements TextWatcher {
		/**
		 * Index of the field this watcher belongs to, fixed when addTabView creates it.
		 */
		int index;

		TextWatcherArray(int index) {
			this.index = index;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 清空下拉项引用了本字段的输入框
			String name = data.listEntity.get(index).fieldName;
			// Matches the literal "[name]" substring, so a change in field Crop clears a field
			// whose arrayName is "[Crop]+Variety". Clearing that text fires the cleared field's
			// own watchers in turn.
			for (int i = 0; i < data.listEntity.size(); i++) {
				if (data.listEntity.get(i).arrayName.contains("[" + name + "]")) {
					viewList.get(i).editText.setText("");
				}
			}
		}
	}

	private void initVisible() {
		// Only controlling fields, those with a non-empty controlForValue, go into the map, and
		// their visibility rules may refer only to these.
		Map<String, String> tempMap = new HashMap<String, String>();
		for (int i = 0; i < viewList.size(); i++) {
			if (data.listEntity.get(i).controlForValue.equals(""))
				continue;
			String value;
			if (data.listEntity.get(i).type.equals("Boolean"))
				value = data.listEntity.get(i).radioButtonValue + "";
			else
				value = viewList.get(i).editText.getText().toString().trim();
			tempMap.put(data.listEntity.get(i).fieldName, value);
		}
		for (int i = 0; i < data.listEntity.size(); i++) {
			FieldEntity field = data.listEntity.get(i);
			if (field.visibleForValue.equals(""))
				continue;

			boolean isVisible = false;
			// visibleForValue joins conditions with "+", and all of them must hold. Each is
			// "key=value" or "key!=value", and "、" lists alternatives. Example:
			// "Pest=Yes+Stage!=Adult、Egg" shows the row only when Pest is Yes and Stage is neither
			// Adult nor Egg. Parts that do not split into two pieces are skipped, and if all are
			// skipped the row is hidden.
			String[] visibles = field.visibleForValue.split("\\+");
			for (String vis : visibles) {
				if (vis.contains("!=")) {
					String[] array = vis.split("!=");
					if (array.length != 2)
						continue;
					isVisible = !isHasValue(array[0], array[1], tempMap);
					if (!isVisible)
						break;
				} else {
					String[] array = vis.split("=");
					if (array.length != 2)
						continue;
					isVisible = isHasValue(array[0], array[1], tempMap);
					if (!isVisible)
						break;
				}
			}
			// A group field toggles the egg-block view and leaves its own visible flag unchanged.
			if (field.group)
				eggBlockNumberView.setVisible(isVisible, data);
			else {
				viewList.get(i).tabItem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				data.listEntity.get(i).visible = isVisible;
			}

		}

	}

	/**
	 * Returns true when the value stored for key equals value, or equals any of its "、"-separated
	 * alternatives. Example: value "A、B" with a stored "B" gives true.
	 */
	private boolean isHasValue(String key, String value, Map<String, String> tempMap) {
		boolean flag = false;
		if (value.contains("、")) {
			String[] valueArray = value.split("、");
			for (String v : valueArray) {
				flag = tempMap.get(key).equals(v);
				if (flag)
					return true;
			}
		} else
			flag = tempMap.get(key).equals(value);
		return flag;
	}

	public void showArray(final FieldEntity field, final EditText editText) {
		String arrayName = field.arrayName;
		// OrderNumber lists come from the local database, under the field name plus "OrderNumber".
		if (arrayName.equals("OrderNumber")) {
			DataBaseUtil dataBaseUtil = new DataBaseUtil();
			String tabField = field.fieldName + "OrderNumber";
			String[] result = dataBaseUtil.queryNos(tabField);
			alertDialogUtil.showNoDialog(tabField, editText, result);
			return;
		}
		// AppCode lists are fetched with type "0" and the table name. The picker opens only when
		// at least one entry is stored locally.
		if (arrayName.contains("AppCode")) {
			showDialog("加载中...");
			getDictionary(arrayName, "0", data.SqTabName, new ResultBack() {
				@Override
				public void onResultBack(Object obj) {
					dismissDialog();
					SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
					String[] cropVarieties = systemDataBaseUtil.getDictionarys(field.arrayName);
					systemDataBaseUtil.close();
					if (cropVarieties.length == 0)
						return;
					alertDialogUtil.showCropVarietiesDialog(editText, field.arrayName, cropVarieties, null);
				}
			});
			return;
		}
		// Bracketed parts are replaced by the current value of that field with "发生" removed, and
		// plain parts are kept. Example: "[Crop]+Pest" with Crop "Rice" becomes "RicePest". In
		// vegetable tables any name containing "虫害" becomes "蔬菜虫害".
		if (arrayName.contains("[")) {
			Map<String, String> tempMap = new HashMap<String, String>();
			for (int i = 0; i < viewList.size(); i++) {
				String value;
				if (data.listEntity.get(i).type.equals("Boolean"))
					value = data.listEntity.get(i).radioButtonValue + "";
				else
					value = viewList.get(i).editText.getText().toString().trim();
				tempMap.put(data.listEntity.get(i).fieldName, value);
			}
			String[] fields = arrayName.split("\\+");
			arrayName = "";
			for (String part : fields) {
				if (!part.contains("[") && !part.contains("]")) {
					arrayName += part;
				} else {
					arrayName += tempMap.get(part.replace("[", "").replace("]", "")).replace("发生", "");
				}
			}
			if (arrayName.contains("虫害") && data.tabType.equals("蔬菜")) {
				arrayName = "蔬菜虫害";
			}
		}
		String type = "";
		// Type "1" is requested for fields whose name contains "品种", and "0" for all others.
		if (field.name.contains("品种"))
			type = "1";
		else
			type = "0";

		showDialog("加载中...");
		final String queryName = arrayName;
		getDictionary(arrayName, type, "", new ResultBack() {
			@Override
			public void onResultBack(Object obj) {
				dismissDialog();
				SystemDataBaseUtil systemDataBaseUtil1 = new SystemDataBaseUtil();
				String[] result = systemDataBaseUtil1.getDictionarys(queryName);
				systemDataBaseUtil1.close();
				// With two or more entries the field becomes pick-only and the picker opens. With
				// one or none the user may type freely instead.
				if (result.length > 1) {
					editText.setCursorVisible(false);
					editText.setFocusable(false);
					editText.setFocusableInTouchMode(false);
					alertDialogUtil.showCropVarietiesDialog(editText, queryName, result, null);
				} else {
					editText.setCursorVisible(true);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
				}
			}
		});
	}

	private void setEditTextInputType(final int index) {
		// Sets the keyboard from the field type. Int32 fields that have an option list keep the
		// default, since their value is picked. DateTime opens an unrestricted date picker.
		// Boolean swaps the text box for a yes/no group.
		switch (data.listEntity.get(index).type) {
			case "signInt32":
				viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case "signDouble":
				viewList.get(index).editText
						.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case "Double":
				viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			case "Int32":
				if (data.listEntity.get(index).arrayName.equals(""))
					viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case "DateTime":
				Drawable icon_date = getResources().getDrawable(R.mipmap.icon_date);
				icon_date.setBounds(0, 0, icon_date.getMinimumWidth(), icon_date.getMinimumHeight());
				viewList.get(index).editText.setCompoundDrawables(null, null, icon_date, null);
				viewList.get(index).editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateTimeTool.setLimit(false);
						dateTimeTool.showDatePickerDialog(viewList.get(index).editText);
					}
				});
				break;
			case "Boolean":
				viewList.get(index).radioYes.setChecked(data.listEntity.get(index).radioButtonValue == 1);
				viewList.get(index).radioNo.setChecked(!(data.listEntity.get(index).radioButtonValue == 1));
				viewList.get(index).radioGroup.setVisibility(View.VISIBLE);
				viewList.get(index).editText.setVisibility(View.GONE);
				// The tag stores the row index, so the listener writes the 0/1 choice to the right
				// field and reruns the visibility rules.
				viewList.get(index).radioGroup.setTag(index);
				viewList.get(index).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int position = Integer.parseInt(group.getTag().toString());
						int radioButtonValue = checkedId == R.id.rb_yes ? 1 : 0;
						data.listEntity.get(position).radioButtonValue = radioButtonValue;
						initVisible();
					}
				});
				break;
		}
	}

	private boolean bindValue() {
		// Rebuilds savedMap and copies every row into its field's textValue. Boolean fields become
		// "0"/"1" and enter the map only when visible. Density fields need both numbers non-zero
		// and are not put in the map. A false result stops save and submit.
		savedMap = new HashMap<String, String>();
		baseTabView.getData(data);
		for (int i = 0; i < viewList.size(); i++) {
			if (data.listEntity.get(i).type.equals("Boolean")) {
				data.listEntity.get(i).textValue = data.listEntity.get(i).radioButtonValue + "";
				if (data.listEntity.get(i).visible)
					savedMap.put(data.listEntity.get(i).fieldName, data.listEntity.get(i).textValue);
			} else if (data.listEntity.get(i).name.contains("插秧密度")) {
				String rows = viewList.get(i).editTextRow.getText().toString().trim();
				String cols = viewList.get(i).editTextCol.getText().toString().trim();
				if (convertD(rows) == 0 || convertD(cols) == 0) {
					makeToast("请填写密度");
					return false;
				}
				String value = rows + "*" + cols;
				data.listEntity.get(i).textValue = value;
			} else {
				String value = viewList.get(i).editText.getText().toString().trim();
				// Hidden text fields are stored as "" and left out of savedMap.
				if (!data.listEntity.get(i).visible) {
					value = "";
				} else {
					// notnull requires non-empty text. For free-text fields whose type from
					// getFieldType is "1" or "2" it also requires a non-zero number, so "0" is
					// rejected. cannull requires only non-empty text.
					if (data.listEntity.get(i).compute.equals("notnull")) {
						if (value.equals("")) {
							makeToast("请填必填项");
							return false;
						}
						if (data.listEntity.get(i).arrayName.equals("")) {
							String type = readXMLOpt.getFieldType(data.listEntity.get(i));
							if (type.equals("1") || type.equals("2")) {
								if (convertD(value) == 0) {
									makeToast("请填必填项");
									return false;
								}
							}
						}
					}
					if (data.listEntity.get(i).compute.equals("cannull") && value.equals("")) {
						makeToast("请填必填项");
						return false;
					}
					savedMap.put(data.listEntity.get(i).fieldName, value);
				}
				data.listEntity.get(i).textValue = value;
			}
		}
		// Derived fields are recomputed from the bound values before the table-specific checks in
		// checkValue.
		saveDefaultValue(savedMap);
		return baseTabView.checkValue(savedMap, data);
	}

	private void saveDefaultValue(Map<String, String> tempMap) {
		// defaultSaveValue joins parts with "+". "[NetId]" becomes data.netID, other bracketed
		// keys come from tempMap, and plain parts are appended. Example: "[NetId]+-+[No]" with net
		// id "N1" and No "7" gives "N1-7". Visible area fields are skipped so that user input is
		// kept.
		for (int i = 0; i < data.listEntity.size(); i++) {
			if (data.listEntity.get(i).defaultSaveValue.equals(""))
				continue;
			if (data.listEntity.get(i).name.contains("面积") && data.listEntity.get(i).visible)
				continue;
			String[] values = data.listEntity.get(i).defaultSaveValue.split("\\+");
			String value = "";
			for (String valueI : values) {
				if (valueI.contains("[")) {
					String key = valueI.replace("[", "").replace("]", "");
					if (key.equals("NetId")) {
						value += data.netID;
					} else if (tempMap.containsKey(key)) {
						String valueTemp = tempMap.get(key);
						// For EquipmentNo in TB_LightEquipment, the chosen equipment type name is
						// replaced by its id before it is appended.
						if (data.listEntity.get(i).fieldName.equals("EquipmentNo") && key.equals("EquipmentType")
								&& data.SqTabName.equals("TB_LightEquipment")) {
							SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
							valueTemp = systemDataBaseUtil.getIdByName(valueTemp);
							systemDataBaseUtil.close();
						}
						// An empty referenced value ends the whole method, so later derived fields
						// are left unchanged. Keys missing from the map are skipped silently.
						if (valueTemp.equals(""))
							return;
						value += valueTemp;
					}
				} else {
					value += valueI;
				}
			}
			data.listEntity.get(i).textValue = value;
			// Setting the text can fire that row's watchers, e.g. initSaveValue for OrderNumber
			// fields.
			viewList.get(i).editText.setText(value);
		}
	}

	private long save() {
		// Also stores the potato-beetle rows under this record's guid and marks the new-task list
		// for refresh.
		if (data.SqTabName.equals("TB_PotatoBeetleIvg")) {
			potatoBeetleView.save(data.guid);
		}
		NewTaskFragment.refresh = true;
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		List<Media> list = baseTabView.photoManger.getPhotoList();
		if (list.size() > 0) {
			dataBaseUtil.saveMedia(list);
		}
		// In land tables without a linked plot, a new plot is created from this record and
		// inserted. The plot's Guid is then linked through data.landId.
		if (landInfo == null && BaseTabView.hasAddLand(data)) {
			landInfo = tabLocationUtil.initLandInfo(data);
			DataBaseOperate dataBaseOperate = new DataBaseOperate();
			dataBaseOperate.insertLandInfo(landInfo);
			dataBaseOperate.close();
		}
		if (landInfo != null) {
			data.landId = landInfo.Guid;
		}
		// Returns the row id from saveTask, which saveClick treats as success when positive.
		// RESULT_OK tells the caller that data changed.
		long pkId = dataBaseUtil.saveTask(data);
		dataBaseUtil.close();
		setResult(RESULT_OK);
		return pkId;
	}

	private void submit() {
		// Saves again so the stored record matches what is uploaded. The SaveRecord call answers
		// through the webserviceCall methods below.
		save();
		String json;
		if (data.SqTabName.equals("TB_PotatoBeetleIvg")) {
			json = getPotatoBeetleSubmitJson();
		} else {
			json = getSubmitJson();
		}
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("strJson", json));
		webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "SaveRecord", params);
	}

	private String getSubmitJson() {
		// Builds {"mListUploadEntity":[{TableName, landId, LandInfo, mFieldList, itemList}]}.
		// mFieldList starts from baseTabView.getSubmitData and gets one entry per named field,
		// with option-list values converted to ids. LandInfo is the plot as a Gson JSON string. On
		// an exception, whatever was built is returned.
		JSONObject jsonObject_main = new JSONObject();
		JSONArray mListUploadEntity = new JSONArray();
		try {
			JSONArray mFieldList = baseTabView.getSubmitData(data);
			for (FieldEntity field : data.listEntity) {
				JSONObject jsonObject_value = null;
				String value = field.textValue;
				if (!field.arrayName.equals("")) {
					value = readXMLOpt.getIdByName(field.arrayName, field.textValue);
				}
				if (field.fieldName.equals(""))
					continue;
				jsonObject_value = baseTabView.geJson(field.fieldName, readXMLOpt.getFieldType(field), value);
				mFieldList.put(jsonObject_value);
			}
			JSONObject jsonObject_listUploadEntity = new JSONObject();
			jsonObject_listUploadEntity.put("TableName", data.SqTabName);
			jsonObject_listUploadEntity.put("landId", data.landId);
			if (landInfo != null) {
				String landInfoJson = new Gson().toJson(landInfo);
				jsonObject_listUploadEntity.put("LandInfo", landInfoJson);
			}
			jsonObject_listUploadEntity.put("mFieldList", mFieldList);
			jsonObject_listUploadEntity.put("itemList", data.itemList);
			mListUploadEntity.put(jsonObject_listUploadEntity);
			jsonObject_main.put("mListUploadEntity", mListUploadEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject_main.toString();
	}

	private String getPotatoBeetleSubmitJson() {
		// Produces one upload entity per plant row, each repeating all form fields plus the
		// plant's six values with type codes "0", "1" and "2". With no plants one empty plant is
		// added, so the form is still sent once. These entities carry no land data.
		JSONObject jsonObject_main = new JSONObject();
		JSONArray mListUploadEntity = new JSONArray();
		try {
			List<JianYiPlant> jianYiPlants = potatoBeetleView.getPlantDataList();
			if (jianYiPlants.size() == 0)
				jianYiPlants.add(new JianYiPlant());
			for (JianYiPlant plant : jianYiPlants) {
				JSONArray mFieldList = baseTabView.getSubmitData(data);
				JSONObject jsonObject_value;
				for (FieldEntity field : data.listEntity) {
					if (field.fieldName.equals(""))
						continue;
					String value = field.textValue;
					if (!field.arrayName.equals("")) {
						value = readXMLOpt.getIdByName(field.arrayName, field.textValue);
					}
					jsonObject_value = baseTabView.geJson(field.fieldName, readXMLOpt.getFieldType(field), value);
					mFieldList.put(jsonObject_value);
				}
				mFieldList.put(baseTabView.geJson("HOrganism", "0", plant.PlantName));
				mFieldList.put(baseTabView.geJson("IArea", "2", plant.IArea));
				mFieldList.put(baseTabView.geJson("ILand", "1", plant.ILand));
				mFieldList.put(baseTabView.geJson("DArea", "2", plant.DArea));
				mFieldList.put(baseTabView.geJson("Adult", "1", plant.Adult));
				mFieldList.put(baseTabView.geJson("Larva", "1", plant.Larva));
				JSONObject jsonObject_listUploadEntity = new JSONObject();
				jsonObject_listUploadEntity.put("TableName", data.SqTabName);
				jsonObject_listUploadEntity.put("mFieldList", mFieldList);
				jsonObject_listUploadEntity.put("itemList", data.itemList);
				mListUploadEntity.put(jsonObject_listUploadEntity);
			}
			jsonObject_main.put("mListUploadEntity", mListUploadEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject_main.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results, such as camera or gallery returns, to the form helper.
		baseTabView.onActivityResult(requestCode, data);
	}

	@Override
	protected void webserviceCallSucess(String methodName, String result) {
		// Both task lists are flagged for refresh whatever the outcome. Success means the reply
		// contains "true". The record is then marked 1, the plot is marked uploaded unless its
		// Statue is already "1", and the screen closes.
		SubmitedTaskFragment.needrefresd = true;
		NewTaskFragment.refresh = true;
		btn_submit.setEnabled(true);
		if (result.contains("true")) {
			DataBaseUtil dataBaseUtil = new DataBaseUtil();
			data.statue = 1;
			dataBaseUtil.updateTaskStatue(data);
			dataBaseUtil.close();

			if (landInfo != null && !landInfo.Statue.equals("1")) {
				DataBaseOperate dataBaseOperate = new DataBaseOperate();
				dataBaseOperate.updateLanInfoStatue(landInfo.Guid);
				dataBaseOperate.close();
			}
			makeToastLong("上报成功");
			finish();
		} else
			showSureDialog("上报失败,数据已保存");
	}

	@Override
	protected void webserviceCallFailed(String methodName, String errorMessage) {
		btn_submit.setEnabled(true);
		// For a SOAP fault, the text between the last "-->" and the next "。" is shown. Example:
		// "...-->Duplicate record。" shows "Duplicate record", because substring(3) skips the
		// arrow. If a marker is missing, the exception is caught and the generic message is kept.
		if (errorMessage.contains("SoapFault")) {
			String message = "上报失败,数据已保存";
			try {
				errorMessage = errorMessage.substring(errorMessage.lastIndexOf("-->"));
				message = "上报错误信息:" + errorMessage.substring(3, errorMessage.indexOf("。"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			showSureDialog(message);
		} else {
			String message = "上报失败,数据已保存";
			showSureDialog(message);
		}
	}

	private void getLastData() {
		// Starts loading. It sends the table name, the linked plot's Guid or "", the net id and
		// the rule's SurveyType or "". On success the previous record is parsed into data on a
		// worker thread, and 1002 then runs setTabData. On failure setTabData runs directly, so
		// the form loads without earlier values.
		landInfo = tabLocationUtil.getLandInfo(data);
		showDialog("加载中...");
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("tabName", data.SqTabName));
		if (landInfo != null)
			params.add(new WebParam("landId", landInfo.Guid));
		else
			params.add(new WebParam("landId", ""));
		params.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
		SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
		TaskRule taskRule = systemDataBaseUtil.queryRules("", data.SqTabName);
		systemDataBaseUtil.close();
		if (taskRule == null)
			params.add(new WebParam("SurveyType", ""));
		else
			params.add(new WebParam("SurveyType", taskRule.SurveyType));
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getLastData",
				params, new WebServiceCallBack() {
					@Override
					public void webserviceCallSucess(String method, final String result) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									TabUtil tabUtil = new TabUtil(TaskTableCollectActivity.this);
									tabUtil.parseTabResult(result, data);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendEmptyMessage(1002);
							}
						}).start();
					}

					@Override
					public void webserviceCallFailed(String method, String result) {
						setTabData();
					}
				});
	}
}
