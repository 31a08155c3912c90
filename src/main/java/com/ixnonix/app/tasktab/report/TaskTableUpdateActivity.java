/*
 * Shows an already uploaded survey record so it can be edited, resubmitted or deleted through a
 * web service. The record comes either as a serialized TaskEntity in the intent, or from a
 * getTabDetail request that is parsed on a worker thread and handed back to the UI thread through
 * mHandler. addTabView builds one row per FieldEntity and adds a ViewEntity to viewList for each,
 * so viewList and data.listEntity share indices; validation, visibility rules, derived values and
 * the text watchers all depend on that alignment. On modify, values are checked and copied into
 * data, turned into JSON and posted; the reply finishes the screen after updating the local
 * database. Photos load separately into the grid.
 */
package com.ixnonix.app.tasktab.report;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.adapter.MediaShowAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.PotatoBeetleView;
import com.ixnonix.app.tasktab.TabUtil;
import com.ixnonix.app.tasktab.main.SubmitedTaskFragment;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyGridView;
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

/**
 * Requests sent with the inherited webRequest come back to the overridden webserviceCallSucess and
 * webserviceCallFailed, keyed by method name; the detail and photo loads use their own
 * WebServiceRequest callbacks instead.
 */
public class TaskTableUpdateActivity extends WebServiceActivity implements View.OnClickListener {

    @BindView(R.id.grid_view)
    MyGridView gridView;
    private ScrollView viewTab;
    private LinearLayout viewContent;
    private List<ViewEntity> viewList = new ArrayList<>();
    private DateTimeTool dateTimeTool;
    private Button btn_submit;
    private BaseTabView baseTabView;
    /**
     * Index in viewList of the row whose defaultValue is "adress"; -1 means there is no such row,
     * and upateLocation then skips the address update.
     */
    private int addressIndex = -1;
    private StrUtil util = new StrUtil();
    private AlertDialogUtil alertDialogUtil;
    private ReadXMLOpt readXMLOpt;
    /**
     * Record being edited; stays null after loadDetail until parsing succeeds. The order of its
     * listEntity fixes the order of viewList.
     */
    private TaskEntity data;
    private PotatoBeetleView potatoBeetleView;
    EggBlockNumberView eggBlockNumberView;
    public LightNumView lightNumView;

    /**
     * Created during construction on the main thread, so messages posted from the parsing thread
     * are handled on the UI thread. Message 1001 means parsing finished, though data can still be
     * null if nothing was parsed; 1002 means the request or the parse failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case 1001:
                    dismissDialog();
                    if (data == null) {
                        makeToast("加载失败");
                        return;
                    }
                    // Same location-button rule as initView, repeated here because data was still
                    // null when initView ran on this path.
                    if (data.SurveyType.equals(String.valueOf(2)) && (SharedPreUtil.read("nUserType").equals("1") || ((SharedPreUtil.read("nUserType").equals("2"))))) {
                        findViewById(R.id.btn_location).setVisibility(View.VISIBLE);
                    }
                    baseTabView = new BaseTabView(TaskTableUpdateActivity.this, data);
                    addTabView();
                    findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                    loadPhoto(data.guid);
                    break;
                case 1002:
                    dismissDialog();
                    makeToast("加载失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_table_collect);
        ButterKnife.bind(this);
        data = (TaskEntity) getIntent().getSerializableExtra("TaskEntity");
        initView();
        if (data != null) {
            loadPhoto(data.guid);
            initTileView(data.tabName);
            baseTabView = new BaseTabView(this, data);
            addTabView();
        } else
            loadDetail();
    }

    @Override
    protected void onResume() {
        if (baseTabView != null) {
            baseTabView.onResume();
        }
        super.onResume();
    }

    /**
     * Turns the shared collect layout into edit mode: the form stays hidden until addTabView, save
     * is hidden, delete is shown and the submit button is relabeled. It also creates the helpers
     * that addTabView and onClick use, so it must run before either.
     */
    private void initView() {
        viewTab = (ScrollView) findViewById(R.id.View_tab);
        viewTab.setVisibility(View.GONE);
        viewContent = (LinearLayout) findViewById(R.id.ll_content);
        findViewById(R.id.btn_location).setVisibility(View.GONE);
        if(data != null && data.SurveyType.equals(String.valueOf(2)) && (SharedPreUtil.read("nUserType").equals("1") || SharedPreUtil.read("nUserType").equals("2"))){
            findViewById(R.id.btn_location).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        findViewById(R.id.grid_view).setVisibility(View.GONE);
        findViewById(R.id.ll_img).setVisibility(View.GONE);
        findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText("修改");
        readXMLOpt = new ReadXMLOpt(this);
        dateTimeTool = new DateTimeTool(this);
        alertDialogUtil = new AlertDialogUtil(this);
        potatoBeetleView = new PotatoBeetleView(this);

        eggBlockNumberView = new EggBlockNumberView(this);
        lightNumView = new LightNumView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in order: base section, egg-block view, light-number view, then
                // bindValue, which also copies the values into data. The first false stops
                // everything before the confirm dialog, so nothing is sent.
                if (!baseTabView.isTrueValue())
                    return;
                if (!eggBlockNumberView.isTrueValue(data))
                    return;
                if(!lightNumView.isTrueValue(data))
                    return;

                if (!bindValue())
                    return;

                hideSoftInput();
                showAlertDialog("确定修改?", "修改", R.color.base_color, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        showDialog("正在修改...");
                        // Blocks a second submit while the request is running; both modify
                        // branches of the web service callbacks enable it again.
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
                        // The record is identified by its net ID, guid and SQL table name, and the
                        // current user's NetID is sent as deleteUser; the reply arrives under
                        // "DelUploadRecord".
                        List<WebParam> params = new ArrayList<>();
                        params.add(new WebParam("NetID", data.netID));
                        params.add(new WebParam("guid", data.guid));
                        params.add(new WebParam("TableName", data.SqTabName));
                        params.add(new WebParam("deleteUser", SharedPreUtil.read("NetID")));

                        webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "DelUploadRecord", params);
                    }
                });
                break;
            case R.id.btn_location:
                showAlertDialog("确定修改设备位置吗？", "修改", R.color.base_color, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        upateLocation();
                    }
                });
                break;
        }
    }

    private void upateLocation() {
        // baseTabView refreshes its own location first; if an address row exists, the address is
        // then looked up again and written into that row.
        baseTabView.upateLocation();
        //修改地址
        if (addressIndex != -1) {
            util.getAddressByLocation(this, new ResultBack() {
                @Override
                public void onResultBack(Object obj) {
                    String address = obj.toString();
                    // An empty lookup result falls back to LocationHelper.Address when that is
                    // set; otherwise the empty string is written.
                    if (obj.toString().equals("") && LocationHelper.Address != null)
                        address = LocationHelper.Address;

                    viewList.get(addressIndex).editText.setText(address);
                }
            });
        }
    }

    /**
     * Used when no TaskEntity extra was passed. The display table name is looked up from the SQL
     * table name, and the title prefers the typeName extra. NetID falls back to the logged-in
     * user's ID when no netId extra is given. The bottom bar stays hidden until message 1001 shows
     * it.
     */
    private void loadDetail() {

        String netId = getIntent().getStringExtra("netId");
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        String guid = getIntent().getStringExtra("Guid");
        final String tabType = getIntent().getStringExtra("PlantStyle");
        final String sqlName = getIntent().getStringExtra("TabName");
        final SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        final String tabName = dataBaseUtil.getTabNameBySql(sqlName);
        dataBaseUtil.close();
        String typeName = getIntent().getStringExtra("typeName");
        if (typeName != null) {
            initTileView(typeName);
        } else
            initTileView(tabName);

        showDialog("加载中...");
        List<WebParam> params = new ArrayList<>();
        if (netId == null)
            params.add(new WebParam("NetID", SharedPreUtil.read("NetID")));
        else
            params.add(new WebParam("NetID", netId));
        params.add(new WebParam("Guid", guid));
        params.add(new WebParam("tabName", sqlName));

        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getTabDetail", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, final String result) {
                // Parsing runs off the main thread, and its outcome reaches the views only through
                // mHandler, because views must be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<TaskEntity> taskList = parse(tabType, tabName, sqlName, result);
                            // An empty result list leaves data null, and the handler then shows
                            // the failure toast.
                            if (taskList.size() > 0)
                                data = taskList.get(0);
                            mHandler.sendEmptyMessage(1001);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(1002);
                        }
                    }
                }).start();
            }

            @Override
            public void webserviceCallFailed(String method, String message) {
                mHandler.sendEmptyMessage(1002);
            }
        });
    }

    //加载图片显示网格
    private void loadPhoto(String guid) {
        // Expects a JSON array of objects that each have a "filepath". The grid is shown only
        // after the whole array parses, so a parse error leaves it hidden. The progress dialog is
        // dismissed on success, error and failure alike.
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("Guid", guid));

        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getTabPhotoList", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                try {
                    ArrayList<String> photos = new ArrayList<>();
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        photos.add(obj.getString("filepath"));
                    }
                    gridView.setVisibility(View.VISIBLE);
                    MediaShowAdapter mediaShowAdapter = new MediaShowAdapter(TaskTableUpdateActivity.this, photos);
                    gridView.setAdapter(mediaShowAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void webserviceCallFailed(String method, String message) {
                dismissDialog();
            }
        });
    }

    /**
     * Builds a seed TaskEntity that carries the table identifiers, and TabUtil.parseTabResult
     * fills records from the result based on it.
     */
    private List<TaskEntity> parse(String tabType, String tabName, String sqlName, String result) throws Exception {
        TabUtil tabUtil = new TabUtil(this);
        TaskEntity task = new TaskEntity();
        task.tabType = tabType;
        task.tabName = tabName;
        task.SqTabName = sqlName;
        return tabUtil.parseTabResult(result, task);
    }

    /**
     * Copies the common columns from a row map into task and sets statue to 1. An empty MediaNum
     * leaves imgCount as it was, and a date containing "/" is passed through StrUtil.convertTime.
     */
    private void setBaseData(TaskEntity task, Map<String, String> map) {
        task.netID = map.get("NetID");
        task.surveyDate = map.get("RDatetime");
        task.longitude = map.get("X");
        task.latitude = map.get("Y");
        task.mark = map.get("Remark");
        String imageCount = map.get("MediaNum");
        if (!imageCount.equals(""))
            task.imgCount = Integer.parseInt(imageCount);
        task.statue = 1;
        task.guid = map.get("Guid");
        task.surveyDate = map.get("RDatetime");
        if (task.surveyDate.contains("/"))
            task.surveyDate = StrUtil.convertTime(task.surveyDate);
        if (task.surveyDate.contains("/"))
            task.surveyDate = StrUtil.convertTime(task.surveyDate);
    }

    /**
     * Walks viewList and data.listEntity together and stops at the first failing field after
     * showing a toast. Boolean rows store radioButtonValue as text, for example 1 becomes "1".
     * Density rows join their two boxes with "*", so row "30" and column "20" become "30*20", and
     * both must be nonzero under convertD. Density rows only set textValue and never enter the map
     * used by saveDefaultValue and checkValue. Hidden rows are stored as "" and are also left out
     * of the map.
     */
    private boolean bindValue() {
        Map<String, String> map = new HashMap<>();
        // Pulls the base section's values into data before the per-field loop.
        baseTabView.getData(data);
        for (int i = 0; i < viewList.size(); i++) {

            if (data.listEntity.get(i).type.equals("Boolean")) {
                data.listEntity.get(i).textValue = "" + data.listEntity.get(i).radioButtonValue;
                if (data.listEntity.get(i).visible)
                    map.put(data.listEntity.get(i).fieldName, data.listEntity.get(i).textValue);
                continue;
            } else if (data.listEntity.get(i).name.contains("插种密度")) {
                String row = viewList.get(i).editTextRow.getText().toString().trim();
                String col = viewList.get(i).editTextCol.getText().toString().trim();
                if (convertD(row) == 0 || convertD(col) == 0) {
                    makeToast("请填写密度");
                    return false;
                }
                data.listEntity.get(i).textValue = row + "*" + col;
                continue;
            }

            String value = viewList.get(i).editText.getText().toString().trim();
            if (!data.listEntity.get(i).visible)
                value = "";
            else {
                // "notnull" needs a non-empty value, and for non-dropdown fields whose
                // getFieldType is "1" or "2" the value must also be nonzero. "cannull" only needs
                // a non-empty value. So "0" is rejected in a numeric notnull field but accepted in
                // a cannull one.
                if (data.listEntity.get(i).compute.equals("notnull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                    if (data.listEntity.get(i).arrayName.equals("")) {
                        String type = readXMLOpt.getFieldType(data.listEntity.get(i));
                        if ((type.equals("1") || type.equals("2")) && convertD(value) == 0) {
                            makeToast("请填必填项");
                            return false;
                        }
                    }
                }

                if (data.listEntity.get(i).compute.equals("cannull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                }
                map.put(data.listEntity.get(i).fieldName, value);
            }
            data.listEntity.get(i).textValue = value;

        }
        // Derived fields are recomputed from the bound values before checkValue runs the final
        // check; checkValue's answer becomes bindValue's result.
        saveDefaultValue(map);
        return baseTabView.checkValue(map, data);
    }

    /**
     * Inflates one row per FieldEntity in order, so viewList.get(i) always matches
     * data.listEntity.get(i). A group entry first inserts an extra block ahead of its own row: the
     * light-number view for TB_LightLarvaNumIvg, the egg-block view for every other table.
     */
    private void addTabView() {
        for (int i = 0; i < data.listEntity.size(); i++) {
            final FieldEntity entity = data.listEntity.get(i);

            if (entity.group) {
                if(data.SqTabName.equals("TB_LightLarvaNumIvg")){
                    lightNumView.addItemViewContent(viewContent,data);
                }else{
                    eggBlockNumberView.addItemViewContent(viewContent);
                }
            }

            final View view = View.inflate(this, R.layout.view_item_tab, null);
            final TextView textView = (TextView) view.findViewById(R.id.textview);
            final EditText editText = (EditText) view.findViewById(R.id.edittext);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            RadioButton radioYes = (RadioButton) view.findViewById(R.id.rb_yes);
            RadioButton radioNo = (RadioButton) view.findViewById(R.id.rb_no);
            LinearLayout llDensity = (LinearLayout) view.findViewById(R.id.ll_density);
            EditText editTextRow = (EditText) view.findViewById(R.id.et_row);
            EditText editTextCol = (EditText) view.findViewById(R.id.et_col);
            if (entity.name.contains("插种密度")) {
                llDensity.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                // The stored value has the form "row*col"; the two boxes are filled only when it
                // splits into exactly two parts, and otherwise stay empty.
                String[] value = entity.textValue.split("\\*");
                if (value != null && value.length == 2) {
                    editTextRow.setText(value[0]);
                    editTextCol.setText(value[1]);
                }
            }

            textView.setText(entity.name);
            editText.setText(entity.textValue);
            //提示文本
            if (!entity.hint.equals("")) {
                SpannableString ss = new SpannableString(entity.hint);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
                // The hint text is drawn at 13 dip, since the second argument marks the size as
                // dip; 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                ss.setSpan(ass, 0, ss.length(), 33);
                editText.setHint(new SpannedString(ss));
            }
            // A default is applied only when the field is empty, a default exists, the record's
            // statue is -1 and the default is not the "adress" marker, which marks the address row
            // instead of giving a text.
            if ("".equals(entity.textValue) && !"".equals(entity.defaultValue) && data.statue == -1 && !entity.defaultValue.equals("adress")) {
                editText.setText(entity.defaultValue);
            }
            // Marks the fields that the two compute modes make required in bindValue.
            if (entity.compute.equals("notnull") || entity.compute.equals("cannull")) {
                Drawable d = getResources().getDrawable(R.mipmap.star);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                textView.setCompoundDrawables(d, null, null, null);
            }

            // Dropdown fields get a down arrow and open showArray on tap; whether typing is also
            // allowed depends on the editenable flags set next.
            if (!"".equals(entity.arrayName)) {
                Drawable d = getResources().getDrawable(R.mipmap.icon_down);
                d.setBounds(0, 0, d.getMinimumWidth() / 2, d.getMinimumHeight() / 2);
                editText.setCompoundDrawables(null, null, d, null);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showArray(entity, editText);
                    }
                });
            }
            editText.setCursorVisible(entity.editenable);
            editText.setFocusable(entity.editenable);
            editText.setFocusableInTouchMode(entity.editenable);

            if (entity.name.equals("调查单位") && data.SqTabName.equals("TB_PotatoBeetleIvg") && (SharedPreUtil.read("nUserType").equals("2")))
                view.setVisibility(View.GONE);

            // controlForValue chooses the watcher: "hideForValue" reruns the visibility rules,
            // "OrderNumber" recomputes derived values, and "array" clears the dropdowns that
            // depend on this field.
            if (entity.controlForValue.equals("hideForValue"))
                editText.addTextChangedListener(textWatcher);
            else if (entity.controlForValue.equals("OrderNumber"))
                editText.addTextChangedListener(textWatcherNo);
            else if (entity.controlForValue.equals("array"))
                editText.addTextChangedListener(new TextWatcherArray(i));

            ViewEntity viewEntity = new ViewEntity();
            viewEntity.editText = editText;
            viewEntity.textView = textView;
            viewEntity.tabItem = view;
            viewEntity.radioGroup = radioGroup;
            viewEntity.radioNo = radioNo;
            viewEntity.radioYes = radioYes;
            viewEntity.editTextRow = editTextRow;
            viewEntity.editTextCol = editTextCol;
            viewList.add(viewEntity);

            // setEditTextInputType reads viewList.get(i), so it must come after the add above.
            setEditTextInputType(i);

            if (entity.defaultValue.equals("adress"))
                addressIndex = i;

            if (!entity.visible)
                view.setVisibility(View.GONE);

            viewContent.addView(view);
        }
        // Visibility is evaluated only after every row exists, because a condition can refer to a
        // field further down the list.
        viewTab.setVisibility(View.VISIBLE);
        if (data.SqTabName.equals("TB_PotatoBeetleIvg"))
            potatoBeetleView.init(data.guid);
        initVisible();
    }

    /**
     * Options come from one of three sources. "OrderNumber" shows local numbers stored under
     * fieldName plus "OrderNumber". A name containing "AppCode" is fetched with getDictionary for
     * the current table and then read from the system database. Any other name may be a template
     * with bracketed field names that is filled in before the dictionary is loaded.
     */
    public void showArray(final FieldEntity entity, final EditText editText) {
        String arrayName = entity.arrayName;

        if (arrayName.equals("OrderNumber")) {
            final String tabName = entity.fieldName + "OrderNumber";
            DataBaseUtil dataBaseUtil = new DataBaseUtil();
            String[] nos = dataBaseUtil.queryNos(tabName);
            alertDialogUtil.showNoDialog(tabName, editText, nos);
            return;
        }

        if (arrayName.contains("AppCode")) {
            showDialog("加载中...");
            getDictionary(arrayName, "0", data.SqTabName, new ResultBack() {
                @Override
                public void onResultBack(Object obj) {
                    dismissDialog();
                    SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                    final String[] res = systemDataBaseUtil.getDictionarys(entity.arrayName);
                    systemDataBaseUtil.close();
                    if (res.length == 0)
                        return;
                    alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, res, null);
                }
            });
            return;
        }
        String tempName = "";
        // Each bracketed token is replaced by the current value of that field with a fixed marker
        // substring removed, and bare tokens are kept as they are; for example "A+[Crop]+B" with
        // Crop holding "X" becomes "AXB". Pest names on vegetable tables are then mapped to one
        // shared dictionary name.
        if (arrayName.contains("[")) { //作物+[Crop]+种内密度
            Map<String, String> map = new HashMap<>();
            for (int j = 0; j < viewList.size(); j++) {
                String value = "";
                if (data.listEntity.get(j).type.equals("Boolean")) {
                    value = "" + data.listEntity.get(j).radioButtonValue;
                } else
                    value = viewList.get(j).editText.getText().toString().trim();
                map.put(data.listEntity.get(j).fieldName, value);
            }

            String[] arrays = arrayName.split("\\+");
            for (String str : arrays) {
                if (str.contains("[") || str.contains("]")) {
                    str = str.replace("[", "");
                    str = str.replace("]", "");
                    String temp = map.get(str).replace("发生", "");
                    tempName += temp;
                } else
                    tempName += str;
            }
            arrayName = tempName;
            if (tempName.contains("虫害") && data.tabType.equals("蔬菜"))
                arrayName = "蔬菜虫害";
        }

        // isCrop becomes "1" when the field name contains a fixed marker; getDictionary receives
        // it as its second argument.
        String isCrop = "0";
        if (entity.name.contains("品种"))
            isCrop = "1";
        showDialog("加载中...");
        final String finalArrayName = arrayName;
        getDictionary(arrayName, isCrop, "", new ResultBack() {
            @Override
            public void onResultBack(Object obj) {
                dismissDialog();
                SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                final String[] res = systemDataBaseUtil.getDictionarys(finalArrayName);
                systemDataBaseUtil.close();
                // With more than one entry the picker opens and typing is turned off; with one
                // entry or none, typing is turned back on so the value can be entered freely.
                if (res.length > 1) {
                    editText.setCursorVisible(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    alertDialogUtil.showCropVarietiesDialog(editText, finalArrayName, res, null);
                } else {
                    editText.setCursorVisible(true);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                }
            }
        });

    }

    /**
     * Picks the keyboard or widget for a row from the field type. Int32 dropdowns keep the default
     * input type because their value is picked rather than typed.
     */
    private void setEditTextInputType(int i) {
        switch (data.listEntity.get(i).type) {
            case "signInt32":
                viewList.get(i).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "signDouble":
                viewList.get(i).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "Int32":
                if (data.listEntity.get(i).arrayName.equals(""))
                    viewList.get(i).editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Double":
                viewList.get(i).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;

            case "Boolean":
                viewList.get(i).radioYes.setChecked(data.listEntity.get(i).radioButtonValue == 1);
                viewList.get(i).radioNo.setChecked(data.listEntity.get(i).radioButtonValue == 1 ? false : true);
                viewList.get(i).radioGroup.setVisibility(View.VISIBLE);
                viewList.get(i).editText.setVisibility(View.GONE);
                // The tag holds the row index so the shared listener can update the right entity;
                // visibility is recomputed on every change because Boolean fields can control
                // other rows.
                viewList.get(i).radioGroup.setTag(i);
                viewList.get(i).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int index = Integer.parseInt(group.getTag().toString());
                        int value = 0;
                        if (checkedId == R.id.rb_yes)
                            value = 1;
                        data.listEntity.get(index).radioButtonValue = value;
                        initVisible();
                    }
                });
                break;

            case "DateTime":
                Drawable d = getResources().getDrawable(R.mipmap.icon_date);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                viewList.get(i).editText.setCompoundDrawables(null, null, d, null);
                viewList.get(i).editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateTimeTool.setLimit(false);
                        // Date picking is unrestricted here; the chosen date is written into this
                        // row's edit text.
                        dateTimeTool.showDatePickerDialog(viewList.get(i).editText);
                    }
                });
                break;
        }
    }

    /**
     * One watcher instance is shared by every "hideForValue" row; any edit reruns all visibility
     * rules.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            initVisible();
        }
    };

    /**
     * Shared by every "OrderNumber" row; any edit recomputes all derived values.
     */
    TextWatcher textWatcherNo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            initSaveValue();
        }
    };


    /**
     * Holds the index of the watched field. After it changes, every field whose arrayName contains
     * "[fieldName]" is cleared, because options built from the old value no longer apply; for
     * example, editing Crop clears a field whose template is "A+[Crop]+B".
     */
    public class TextWatcherArray implements TextWatcher {
        int index;

        TextWatcherArray(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = data.listEntity.get(index).fieldName;
            for (int j = 0; j < data.listEntity.size(); j++) {
                if (data.listEntity.get(j).arrayName.contains("[" + name + "]")) {
                    // Clearing a field can in turn fire that field's own watchers.
                    viewList.get(j).editText.setText("");
                }
            }
        }
    }

    /**
     * Does nothing until every row has been built, because the loop reads viewList and
     * data.listEntity by the same index.
     */
    private void initSaveValue() {
        if (viewList.size() != data.listEntity.size())
            return;
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < viewList.size(); i++) {
            String value = viewList.get(i).editText.getText().toString().trim();
            map.put(data.listEntity.get(i).fieldName, value);
        }
        saveDefaultValue(map);
    }

    /**
     * defaultSaveValue is split on "+": "[NetId]" becomes data.netID, other bracketed keys take
     * the value from map, keys missing from map add nothing, and bare tokens are copied as is. For
     * example, "L+[EquipmentType]+[NetId]" with type "T" and netID "N" gives "LTN". For
     * EquipmentNo in TB_LightEquipment the type name is first swapped for its ID. An empty
     * referenced value returns from the whole method, leaving this field and all later ones
     * unchanged. Visible fields whose name contains a fixed marker are skipped.
     */
    private void saveDefaultValue(Map<String, String> map) {
        for (int i = 0; i < data.listEntity.size(); i++) {
            if (!data.listEntity.get(i).defaultSaveValue.equals("") && !(data.listEntity.get(i).name.contains("面积") && data.listEntity.get(i).visible)) {
                String defaultValue = "";
                String[] values = data.listEntity.get(i).defaultSaveValue.split("\\+");
                for (String key : values) {
                    if (key.contains("[")) {
                        key = key.replace("[", "");
                        key = key.replace("]", "");
                        if (key.equals("NetId"))
                            defaultValue += data.netID;
                        else if (map.containsKey(key)) {
                            String value = map.get(key);
                            if(data.listEntity.get(i).fieldName.equals("EquipmentNo") && key.equals("EquipmentType") && data.SqTabName.equals("TB_LightEquipment")){
                                SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
                                value=dataBaseUtil.getIdByName(value);
                                dataBaseUtil.close();
                            }
                            if (value.equals(""))
                                return;
                            defaultValue += value;
                        }
                    } else
                        defaultValue += key;
                }
                data.listEntity.get(i).textValue = defaultValue;
                // Writing into the row can fire its watchers.
                viewList.get(i).editText.setText(defaultValue);
            }
        }
    }

    /**
     * The map holds only rows that have a controlForValue, since only those can appear in a
     * condition. visibleForValue holds "+"-separated terms of the form "key=value" or
     * "key!=value". "!=" is tested first because such a term also contains "=". For example,
     * "A=1+B!=0" with A "1" and B "0" passes the first term, fails the second and hides the row.
     * If every term is malformed, visible stays false.
     */
    private void initVisible() {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < viewList.size(); i++) {
            if (data.listEntity.get(i).controlForValue.equals(""))
                continue;
            String value = "";
            if (data.listEntity.get(i).type.equals("Boolean")) {
                value = "" + data.listEntity.get(i).radioButtonValue;
            } else
                value = viewList.get(i).editText.getText().toString().trim();
            map.put(data.listEntity.get(i).fieldName, value);
        }

        for (int i = 0; i < data.listEntity.size(); i++) {
            FieldEntity entity = data.listEntity.get(i);

            if (entity.visibleForValue.equals("")) {
                continue;
            }

            String[] values = entity.visibleForValue.split("\\+");
            boolean visible = false;
            // every well-formed condition must hold; the first failing one decides
            for (String item : values) {
                if (item.contains("!=")) {
                    String[] key = item.split("!=");
                    if (key.length != 2)
                        continue;
                    visible = !map.get(key[0]).equals(key[1]);
                } else {
                    String[] key = item.split("=");
                    if (key.length != 2)
                        continue;
                    visible = map.get(key[0]).equals(key[1]);
                }
                if (!visible)
                    break;
            }
            // A group entry toggles the egg-block view instead of its own row, and its visible
            // flag is left unchanged.
            if(entity.group){
                eggBlockNumberView.setVisible(visible,data);
                continue;
            }
            viewList.get(i).tabItem.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Stored so that bindValue sends hidden fields as empty values and keeps them out of
            // its map.
            data.listEntity.get(i).visible = visible;
        }
    }

    /**
     * The potato beetle table posts its own per-plant JSON to AlertPotatoBeeUploadRecord without
     * an updateUser; every other table posts to AlertUploadRecord along with the current user.
     * Both replies reach the modify branch of webserviceCallSucess.
     */
    private void submit() {
        if (data.SqTabName.equals("TB_PotatoBeetleIvg")) {
            JSONObject jsonObject = getPotatoBeetleSubmitJson();
            List<WebParam> params = new ArrayList<>();
            params.add(new WebParam("strJSON", jsonObject.toString()));
            webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "AlertPotatoBeeUploadRecord", params);
        } else {
            JSONObject jsonObject = getSubmitJson();
            List<WebParam> params = new ArrayList<>();
            params.add(new WebParam("strJSON", jsonObject.toString()));
            params.add(new WebParam("updateUser", SharedPreUtil.read("NetID")));
            webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "AlertUploadRecord", params);
        }
    }

    /**
     * Starts from the base section's array, then appends one entry per FieldEntity, with dropdown
     * text converted to its ID and the type code taken from getFieldType. The result has the shape
     * {"mListAlert":[{NetID, TableName, guid, mListFieldValue, itemList}]}. If anything throws,
     * the error is logged and the object is returned as built so far.
     */
    private JSONObject getSubmitJson() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            JSONArray arrayValue = baseTabView.getSubmitData(data);
            for (FieldEntity entity : data.listEntity) {
                String value = entity.textValue;
                if (!entity.arrayName.equals("")) {
                    value = readXMLOpt.getIdByName(entity.arrayName, entity.textValue);
                }
                JSONObject objValue = baseTabView.geJson(entity.fieldName, readXMLOpt.getFieldType(entity), value);
                arrayValue.put(objValue);
            }
            object.put("NetID", data.netID);
            object.put("TableName", data.SqTabName);
            object.put("guid", data.guid);
            object.put("mListFieldValue", arrayValue);
            object.put("itemList", data.itemList);
            array.put(object);
            obj.put("mListAlert", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Produces one mListAlert entry per plant row, using a single blank JianYiPlant when there are
     * none so that one record is still sent. Each entry repeats the base and form values, skipping
     * fields with an empty fieldName, and then adds six per-plant values with type codes "0", "1"
     * or "2".
     */
    private JSONObject getPotatoBeetleSubmitJson() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            List<JianYiPlant> plantEntities = potatoBeetleView.getPlantDataList();
            if (plantEntities.size() == 0) {
                plantEntities.add(new JianYiPlant());
            }
            for (JianYiPlant entity : plantEntities) {
                JSONArray arrayValue = baseTabView.getSubmitData(data);
                for (FieldEntity entityValue : data.listEntity) {
                    if (entityValue.fieldName.equals("")) {
                        continue;
                    }
                    String value = entityValue.textValue;
                    if (!entityValue.arrayName.equals("")) {
                        value = readXMLOpt.getIdByName(entityValue.arrayName, entityValue.textValue);
                    }
                    JSONObject objValue = baseTabView.geJson(entityValue.fieldName, readXMLOpt.getFieldType(entityValue), value);
                    arrayValue.put(objValue);
                }
                //简易调查法
                JSONObject objValue = baseTabView.geJson("HOrganism", "0", entity.PlantName);
                arrayValue.put(objValue);
                objValue = baseTabView.geJson("IArea", "2", entity.IArea);
                arrayValue.put(objValue);
                objValue = baseTabView.geJson("ILand", "1", entity.ILand);
                arrayValue.put(objValue);
                objValue = baseTabView.geJson("DArea", "2", entity.DArea);
                arrayValue.put(objValue);
                objValue = baseTabView.geJson("Adult", "1", entity.Adult);
                arrayValue.put(objValue);
                objValue = baseTabView.geJson("Larva", "1", entity.Larva);
                arrayValue.put(objValue);

                JSONObject object = new JSONObject();
                object.put("NetID", data.netID);
                object.put("TableName", data.SqTabName);
                object.put("guid", data.guid);
                object.put("HOrganism", entity.PlantName);
                object.put("mListFieldValue", arrayValue);
                array.put(object);
            }

            obj.put("mListAlert", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to baseTabView without filtering by request code.
        baseTabView.onActivityResult(requestCode, data);
    }

    @Override
    protected void webserviceCallSucess(String method, String result) {
        // Success is judged only by whether the reply text contains "true".
        if (method.equals("DelUploadRecord")) {
            if (result.contains("true")) {
                MapActivity.needrefresd = true;
                deleteLocalData();
                makeToastLong("数据已删除");
                Intent intent = new Intent();
                intent.putExtra("delete", true);
                // The "delete" extra lets the caller tell a deletion apart from a modification,
                // which returns RESULT_OK with no data.
                setResult(RESULT_OK, intent);
                finish();
            } else
                showSureDialog("删除失败");
        } else {//修改
            // This flag is set on every modify reply, including a failed one.
            SubmitedTaskFragment.needrefresd = true;
            btn_submit.setEnabled(true);
            if (result.contains("true")) {
                MapActivity.needrefresd = true;
                updateLocalData();
                makeToastLong("修改成功");
                setResult(RESULT_OK);
                finish();
            } else
                showSureDialog("修改失败");
        }
    }

    /**
     * Removes the local copy and calls updateLastData for the guid. The rule's counter is then
     * reduced only when the rule exists, its CNum is above zero and the survey date falls inside
     * the current cycle.
     */
    private void deleteLocalData() {
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        dataBaseUtil.deleteTaskById(data.guid);
        dataBaseUtil.close();
        DataBaseOperate dataBaseOperate = new DataBaseOperate();
        dataBaseOperate.updateLastData(data.guid);
        dataBaseOperate.close();

        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
        TaskRule rule = systemDataBaseUtil.queryRules("", data.SqTabName);
        if (rule != null && rule.CNum > 0 && isIncycle(rule, data.surveyDate))
            systemDataBaseUtil.reduceCNum(data.SqTabName, rule);
        systemDataBaseUtil.close();
    }

    /**
     * OnlyOne equal to 1 counts as inside the cycle. Otherwise getCycleTimes must give exactly
     * [start, end], and both ends count: with a cycle from the 1st to the 7th, a date on the 7th
     * is inside. A different count or any parse error also returns true, so the counter is still
     * reduced.
     */
    private boolean isIncycle(TaskRule rule, String date) {
        if (rule.OnlyOne == 1)
            return true;
        try {
            List<String> dates = DateTimeTool.getCycleTimes();
            if (dates.size() != 2)
                return true;

            Date surveyDate = dfDate.parse(date);
            Date star = dfDate.parse((dates.get(0)));
            Date end = dfDate.parse(dates.get(1));
            return !surveyDate.after(end) && !surveyDate.before(star);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Saves data with the values that bindValue copied into it before submit.
     */
    private void updateLocalData() {
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        dataBaseUtil.saveTask(data);
        dataBaseUtil.close();
    }

    @Override
    protected void webserviceCallFailed(String method, String message) {
        // Only the modify branch re-enables the submit button, because delete never disables
        // anything.
        if (method.equals("DelUploadRecord")) {
            showSureDialog("删除失败");
        } else {
            btn_submit.setEnabled(true);
            showSureDialog("修改失败");
        }
    }
}
