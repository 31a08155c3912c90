/*
 * Shows a survey form whose fields come from an XML definition and lets the user fill it in, pick
 * values from dictionaries, and submit or delete the record through web service calls. In
 * onCreate, initdata decides from the intent whether this is a new record or an edit. Then
 * initView creates the helpers, and setTabData parses the XML on a worker thread. That thread
 * posts message 1001, and addTabView builds one row per field into viewList, index-aligned with
 * data.listEntity. On submit, bindValue copies and checks the inputs, submitClick asks for
 * confirmation, and submit sends the JSON from getSubmitJson.
 */
package com.ixnonix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.report.BaseTabView;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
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

public class ExternalPlantActivity extends BaseActivity {

    @BindView(R.id.btn_delete)  Button btnDelete;
    @BindView(R.id.btn_location)  Button btnLocation;
    @BindView(R.id.btn_submit)  Button btnSubmit;
    @BindView(R.id.ll_record)   LinearLayout llRecord;
    @BindView(R.id.ll_content)  LinearLayout llContent;
    @BindView(R.id.View_tab)    ScrollView viewTab;

    /**
     * Record being edited or created; onActivityResult can replace it wholesale, so later deletes
     * and submits use the replacement's guid, statue and table name.
     */
    TaskEntity data;
    DateTimeTool dateTimeTool;
    private ReadXMLOpt readXMLOpt;
    private AlertDialogUtil alertDialogUtil;
    StrUtil util = new StrUtil();
    public BaseTabView baseTabView;
    /**
     * Holds one ViewEntity per built row, at the same index as its FieldEntity in data.listEntity;
     * setEditTextInputType, bindValue and onActivityResult all index both lists with the same i.
     */
    List<ViewEntity> viewList = new ArrayList<>();
    /**
     * Field name to value. In edit mode it is filled from the intent JSON and handed to
     * readXMLOpt.read; bindValue rebuilds it from the inputs for baseTabView.checkValue.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Row indices of the address, city, county and town fields, set in addTabView; -1 means the
     * form has no such field.
     */
    private int addressIndex = -1;
    private int cityIndex = -1;
    private int countryIndex = -1;
    private int townNameIndex = -1;

    /**
     * Runs on the main thread; the worker in setTabData sends 1001 once the XML is parsed, so rows
     * are only built after data.listEntity is filled. The loading dialog from onCreate is closed
     * here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 1001) {
                dismissDialog();
                addTabView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_plant);
        // Must come before initdata, because initdata changes the visibility and text of the bound
        // buttons.
        ButterKnife.bind(this);
        // initdata runs before initView because initView hands data to the new BaseTabView.
        initdata();
        initView();
        showDialog("加载中...");
        // The dialog opened just above stays up until mHandler receives the worker's message.
        setTabData();
    }

    @Override
    protected void onResume() {
        // baseTabView is created in initView during onCreate, so it is set by the time onResume
        // runs after creation.
        if (baseTabView != null) {
            baseTabView.onResume();
        }
        super.onResume();
    }

    private void initdata() {
        // With no TaskEntity extra the form is a new record: a fresh random guid, and a fixed tab
        // type and name that select which XML file is read.
        data = (TaskEntity) getIntent().getSerializableExtra("TaskEntity");
        if (data == null) {//新增
            data = new TaskEntity();
            data.guid = UUID.randomUUID().toString();
            data.tabType = "系统调查表";
            data.tabName = "国外引种分布调查表";
            data.netID = SharedPreUtil.read("NetID");
        } else if (data.statue == 1) {//修改
            String mapJson = getIntent().getStringExtra("mapValue");
            // The string map is later passed to readXMLOpt.read so the parsed fields can carry the
            // stored values.
            map = new Gson().fromJson(mapJson, new TypeToken<HashMap<String, String>>() {
            }.getType());//转成map的
            btnLocation.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.GONE);//有修改就没有查询
            btnSubmit.setText("修改");
        }
    }

    private void initView() {
        initTileView("国外引种分布调查");
        // Form stays hidden until addTabView has added every row.
        viewTab.setVisibility(View.GONE);
        baseTabView = new BaseTabView(this, data);
        readXMLOpt = new ReadXMLOpt(this);
        dateTimeTool = new DateTimeTool(this);
        alertDialogUtil = new AlertDialogUtil(this);
        // Runs after initdata, so the record entry is hidden whichever mode initdata chose.
        llRecord.setVisibility(View.GONE);
    }

    //  <editor-fold desc="加载界面">
    private void setTabData() {
        // XML parsing happens off the UI thread; view work is left to mHandler because only the
        // main thread may touch views.
        new Thread(new Runnable() {
            public void run() {
                //  读取文件
                data.listEntity = readXMLOpt.read(data.tabType, data.tabName + ".xml", map);
                // Table name from the XML; used as TableName in both the delete request and the
                // submit JSON.
                data.SqTabName = readXMLOpt.SqTabName;
                mHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    //  加载界面
    private void addTabView() {
        // One row per FieldEntity in list order. Hidden rows are still added, so row i in viewList
        // always matches field i.
        for (int i = 0; i < data.listEntity.size(); i++) {
            final FieldEntity entity = data.listEntity.get(i);
            View tabItem = View.inflate(this, R.layout.view_item_tab, null);
            final TextView tvName = tabItem.findViewById(R.id.textview);
            final EditText editText = tabItem.findViewById(R.id.edittext);
            final RadioGroup radioGroup = tabItem.findViewById(R.id.radio_group);
            final RadioButton rbYes = tabItem.findViewById(R.id.rb_yes);
            final RadioButton rbNo = tabItem.findViewById(R.id.rb_no);
            tvName.setText(entity.name);
            editText.setText(entity.textValue);

            // A defaultValue of "adress" marks the row that receives the looked-up address; its
            // index is set before upateLocation uses it.
            if (entity.defaultValue.equals("adress")) {
                addressIndex = i;
                upateLocation();
            }
            // These indices drive the cascade in showArray: city, then county, then town.
            if (entity.fieldName.equals("City")) {
                cityIndex = i;
            }

            if (entity.fieldName.equals("Country")) {
                countryIndex = i;
            }

            if (entity.fieldName.equals("TownName")) {
                townNameIndex = i;
            }

            // Both notnull and cannull fields get the star marker; bindValue enforces them
            // differently.
            if ((entity.compute.equals("notnull")) || (entity.compute.equals("cannull"))) {
                Drawable drawable = getResources().getDrawable(R.mipmap.star);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(drawable, null, null, null);
            }

            //  设置有下拉框的
            if (!"".equals(entity.arrayName)) {
                // A non-empty arrayName makes the field a picker: a half-size down arrow is shown,
                // and a tap opens showArray instead of typing.
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
                editText.setCompoundDrawables(null, null, drawable, null);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showArray(entity, editText);
                    }
                });
            }

            //  edittext是否可编辑
            editText.setCursorVisible(entity.editenable);
            // With editenable false the field takes no focus or cursor, so picker and date fields
            // change only through their click listeners.
            editText.setFocusable(entity.editenable);
            editText.setFocusableInTouchMode(entity.editenable);

            if (!entity.visible) tabItem.setVisibility(View.GONE);
            llContent.addView(tabItem);
            ViewEntity mViewEntity = new ViewEntity();
            mViewEntity.editText = editText;
            mViewEntity.textView = tvName;
            mViewEntity.tabItem = tabItem;
            mViewEntity.radioGroup = radioGroup;
            mViewEntity.radioNo = rbNo;
            mViewEntity.radioYes = rbYes;
            viewList.add(mViewEntity);
            // Called after the add so viewList.get(i) already exists.
            setEditTextInputType(i);
        }
        viewTab.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes baseTabView's location first. The address lookup happens only when the form has an
     * address row and statue is -1. Called from addTabView and the location button.
     */
    private void upateLocation() {
        baseTabView.upateLocation();
        if (addressIndex == -1) return;
        if (data.statue != -1) return;//当不是新增的时候就不获取地址
        util.getAddressByLocation(this, new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                // An empty lookup result falls back to LocationHelper.Address when that is set;
                // otherwise the address row is cleared to "".
                String addressStr = result.toString();
                //  获得地址失败
                if ((addressStr.equals("")) && (LocationHelper.Address != null)) addressStr = LocationHelper.Address;
                viewList.get(addressIndex).editText.setText(addressStr);
            }
        });
    }

    //  根据类型设置输入格式
    private void setEditTextInputType(final int index) {
        // Keyed on the type string from the XML; types not listed keep the layout's default input
        // type.
        switch (data.listEntity.get(index).type) {
            case "Boolean":
                // Boolean rows replace the text box with a radio pair: radioButtonValue 1 checks
                // yes, 0 checks no, any other value checks neither.
                viewList.get(index).radioYes.setChecked((data.listEntity.get(index).radioButtonValue == 1));
                viewList.get(index).radioNo.setChecked((data.listEntity.get(index).radioButtonValue == 0));
                viewList.get(index).radioGroup.setVisibility(View.VISIBLE);
                viewList.get(index).editText.setVisibility(View.GONE);
                break;
            // Numeric types only change the keyboard. Signed variants allow a minus sign, Double
            // variants allow a decimal point.
            case "Int32":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Double":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "signDouble":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "signInt32":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            // Date fields get a calendar icon and open a picker that writes into the same
            // EditText; the limit is turned off before every opening.
            case "DateTime":
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_date);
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
    //  </editor-fold desc="加载界面">


    //  <editor-fold desc="查询下拉框数据">

    public void showArray(final FieldEntity entity, final EditText editText) {
        // Captured before the picker opens so the selection callback can tell whether the value
        // actually changed.
        final String oldValue = editText.getText().toString();
        String parentId = "";
        //  是否按地区级联查询
        boolean edit = false;
        //  市
        if (entity.fieldName.equals("City")) {
            // City is level 1 with no parent. County is level 2 with the city text as parent, and
            // town is level 3 with the county text as parent. If the parent row exists but is
            // empty, a toast is shown and nothing loads. If the parent row is absent, parentId
            // stays "".
            level = "1";
            edit = true;
        }
        if (entity.arrayName.equals("Country")) {
            if (cityIndex != -1) {
                level = "2";
                parentId = viewList.get(cityIndex).editText.getText().toString();

                if (parentId.equals("")) {
                    makeToast("请先选择所在城市");
                    return;
                }
            }
            edit = true;
        }
        if (entity.arrayName.equals("TownName")) {
            if (countryIndex != -1) {
                level = "3";
                parentId = viewList.get(countryIndex).editText.getText().toString();
                if (parentId.equals("")) {
                    makeToast("请先选择所在区县");
                    return;
                }
            }
            edit = true;
        }
        // Every result callback below closes this dialog.
        showDialog("加载中...");
        final boolean finalEdit = edit;
        if (finalEdit) {
            // Once the area list call reports back, the choices are read through
            // SystemDataBaseUtil by arrayName; an empty array opens no picker.
            getAreaList(parentId, level, entity.arrayName, new ResultBack() {
                @Override
                public void onResultBack(Object o) {
                    dismissDialog();
                    SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                    String[] arrayList = systemDataBaseUtil.getDictionarys(entity.arrayName);
                    systemDataBaseUtil.close();
                    // The picker is shown when there is at least one entry; an empty list shows
                    // nothing.
                    if (arrayList.length > 0) {
                        alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, arrayList, new ResultBack() {
                            @Override
                            public void onResultBack(Object result) {
                                // Dependent fields are cleared only when the form has both city
                                // and town rows and the choice changed. For example, changing the
                                // city clears county and town, and changing the county clears
                                // town, so a child from the old parent never remains.
                                if (cityIndex == -1) return;
                                if (townNameIndex == -1) return;
                                //  选的是同样的就不改变
                                if (oldValue.equals(editText.getText().toString())) return;

                                if (level == "1") {

                                    viewList.get(countryIndex).editText.setText("");
                                    viewList.get(townNameIndex).editText.setText("");
                                }
                                if (level == "2") viewList.get(townNameIndex).editText.setText("");

                            }
                        });
                    }
                }
            });
        } else {
            // Plain dictionary field: the data is loaded with "0" and an empty parent, then the
            // same local lookup runs with no follow-up after selection.
            getDictionary(entity.arrayName, "0", "", new ResultBack() {
                @Override
                public void onResultBack(Object o) {
                    dismissDialog();
                    SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                    String[] arrayList = systemDataBaseUtil.getDictionarys(entity.arrayName);
                    systemDataBaseUtil.close();
                    if (arrayList.length > 0) {
                        alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, arrayList, null);
                    }
                }
            });
        }
    }
    //  </editor-fold desc="查询下拉框数据">


    //  <editor-fold desc="点击监听">
    @OnClick({R.id.btn_delete, R.id.btn_location, R.id.btn_submit, R.id.ll_record})
    public void onViewClicked(View view) {
        // Handles clicks on the record entry, delete, location and submit controls.
        switch (view.getId()) {
            case R.id.ll_record:
                Intent selectIntent = new Intent(this, ExternalPlantRecordActivity.class);
                startActivity(selectIntent);
                break;
            // Delete asks for confirmation, then calls DelUploadRecord with the record's net ID,
            // guid and table name plus the current user. Success means the response text contains
            // "true", which returns RESULT_OK and closes the screen.
            case R.id.btn_delete:
                showAlertDialog("确定删除?", "删除", R.color.red, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        showDialog("正在删除...");
                        List<WebParam> mListWebParam = new ArrayList<>();
                        mListWebParam.add(new WebParam("NetID", data.netID));
                        mListWebParam.add(new WebParam("guid", data.guid));
                        mListWebParam.add(new WebParam("TableName", data.SqTabName));
                        mListWebParam.add(new WebParam("deleteUser", SharedPreUtil.read("NetID")));
                        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "DelUploadRecord", mListWebParam, new WebServiceCallBack() {
                            @Override
                            public void webserviceCallSucess(String MethodName, String json) {
                                dismissDialog();
                                if (json.contains("true")) {
                                    makeToastLong("数据已删除");
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showSureDialog("删除失败");
                                }
                            }

                            @Override
                            public void webserviceCallFailed(String MethodName, String json) {
                                showSureDialog("删除失败");
                                dismissDialog();
                            }
                        });
                    }
                });
                break;
            case R.id.btn_location:
                upateLocation();
                break;
            case R.id.btn_submit:
                // A failed bindValue stops here, before any confirmation dialog.
                if (!bindValue()) return;
                submitClick();
                break;
        }
    }

    /**
     * Asks for confirmation first. The submit button is disabled while the request runs and is
     * re-enabled on every failure path so the user can retry.
     */
    private void submitClick() {
        showAlertDialog("提示", "确定上报?", "上报", R.color.base_color, new PositiveButtonClick() {
            @Override
            public void onClick() {
                showDialog("正在上报...");
                btnSubmit.setEnabled(false);
                submit();
            }
        });
    }


    /**
     * Edit mode (statue 1) calls AlertUploadRecord with strJSON and updateUser; otherwise
     * SaveRecord with strJson. actionStr is set here for the messages shown by the callbacks.
     */
    private void submit() {
        String json = getSubmitJson();
        List<WebParam> webParamList = new ArrayList<>();
        String method = "SaveRecord";
        actionStr = "上报";
        if (data.statue == 1) {
            actionStr = "修改";
            webParamList.add(new WebParam("strJSON", json));
            webParamList.add(new WebParam("updateUser", SharedPreUtil.read("NetID")));
            method = "AlertUploadRecord";
        } else {
            webParamList.add(new WebParam("strJson", json));
        }

        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, method, webParamList, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String MethodName, String json) {
                dismissDialog();
                if (json.contains("true")) {
                    makeToastLong(actionStr+"成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    btnSubmit.setEnabled(true);
                    showSureDialog(actionStr+"失败");
                }
            }

            @Override
            public void webserviceCallFailed(String MethodName, String json) {
                dismissDialog();
                btnSubmit.setEnabled(true);
                // For a SoapFault the message is cut from after the last "-->" up to the first
                // "。", skipping the three marker characters; for example "…-->X。" yields "X". If
                // either marker is missing, substring throws, the exception is caught, and the
                // generic failure text is kept.
                if (json.contains("SoapFault")) {
                    String erro = actionStr+"失败";
                    try {
                        json = json.substring(json.lastIndexOf("-->"));
                        erro = json.substring(3, json.indexOf("。"));
                        erro = actionStr+"错误信息:" + erro;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showSureDialog(erro);
                } else {
                    showSureDialog(actionStr+"失败");
                }
            }
        });
    }
    //  </editor-fold desc="点击监听">


    //  <editor-fold desc="上报数据">
    private String getSubmitJson() {
        // Builds the request body. It starts from baseTabView's item array and appends one entry
        // per field with a non-empty fieldName, and picker fields send the id looked up from the
        // chosen display name.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONArray jsonArrayItem = baseTabView.getSubmitData(data);
            for (FieldEntity field : data.listEntity) {
                String value = field.textValue;
                if (!field.arrayName.equals("")) {
                    value = readXMLOpt.getIdByName(field.arrayName, field.textValue);
                }
                if(field.fieldName.equals("")) continue;
                jsonArrayItem.put(baseTabView.geJson(field.fieldName, readXMLOpt.getFieldType(field), value));
            }
            JSONObject item = new JSONObject();
            item.put("TableName", data.SqTabName);
            item.put("landId", data.landId);
            item.put("itemList", data.itemList);
            // The item is added to the array before the mode-specific keys, but it is the same
            // object, so those keys still end up in the output.
            jsonArray.put(item);

            // Edit sends NetID, guid and the values as mListFieldValue under mListAlert; a new
            // record sends them as mFieldList under mListUploadEntity.
            if (data.statue == 1) {
                item.put("NetID", data.netID);
                item.put("guid", data.guid);
                item.put("mListFieldValue", jsonArrayItem);
                jsonObject.put("mListAlert", jsonArray);
            } else {
                item.put("mFieldList", jsonArrayItem);
                jsonObject.put("mListUploadEntity", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 绑定并检查数据
     */
    private boolean bindValue() {
        // Map is rebuilt from scratch on each submit attempt.
        map = new HashMap<>();
        //  小类数据绑定
        baseTabView.getData(data);
        // Walks viewList and data.listEntity together. Boolean rows take their value from
        // radioButtonValue, are added to the map only when visible, and are never checked as
        // required.
        for (int i = 0; i < viewList.size(); i++) {
            if (data.listEntity.get(i).type.equals("Boolean")) {
                data.listEntity.get(i).textValue = data.listEntity.get(i).radioButtonValue + "";
                if (data.listEntity.get(i).visible)
                    map.put(data.listEntity.get(i).fieldName, data.listEntity.get(i).textValue);
                continue;
            }
            String value = viewList.get(i).editText.getText().toString().trim();
            // Hidden fields are stored as empty and left out of the map.
            if (!data.listEntity.get(i).visible) {
                value = "";
            } else {
                if (data.listEntity.get(i).compute.equals("notnull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                    if (data.listEntity.get(i).arrayName.equals("")) {
                        String fieldType = readXMLOpt.getFieldType(data.listEntity.get(i));
                        // A required non-picker field whose getFieldType is "1" or "2" also fails
                        // when convertD gives 0, so typing "0" counts as unfilled.
                        if (((fieldType.equals("1")) || (fieldType.equals("2"))) && (convertD(value) == 0)) {
                            makeToast("请填必填项");
                            return false;
                        }
                    }
                }
                // cannull fields only reject an empty value; zero is accepted.
                if (data.listEntity.get(i).compute.equals("cannull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                }
                map.put(data.listEntity.get(i).fieldName, value);
            }
            // Written back so getSubmitJson sends the trimmed text.
            data.listEntity.get(i).textValue = value;
        }

        // Final check is left to baseTabView after all per-field checks pass.
        return baseTabView.checkValue(map, data);
    }
    //  </editor-fold desc="上报数据">

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1001 and RESULT_OK loads the returned record, switches the
        // screen to edit mode, and refills every row from the returned map.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            this.data = (TaskEntity) bundle.getSerializable("TaskEntity");
            btnLocation.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnSubmit.setText("修改");
            String mapJson = bundle.getString("mapValue");
            //  把修改内容的map
            map = new Gson().fromJson(mapJson, new TypeToken<HashMap<String, Object>>() {
            }.getType());//转成map的
            for (int i = 0; i < viewList.size(); i++) {
                String name = this.data.listEntity.get(i).fieldName;
                String type = this.data.listEntity.get(i).type;
                String value = map.get(name);
                if (type.equals("Boolean")) {
                    // Boolean rows check yes only for "1"; any other value, including a missing
                    // one, checks no.
                    viewList.get(i).radioYes.setChecked("1".equals(value));
                    viewList.get(i).radioNo.setChecked(!"1".equals(value));
                } else {
                    viewList.get(i).editText.setText(value);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by showArray to "1", "2" or "3" for the cascade level and read later inside the picker's
     * selection callback.
     */
    String level = "";//下拉框判别是否级联
    /**
     * Set in submit to the action label and read by the web service callbacks to build their
     * messages.
     */
    String actionStr = "";//操作名称
}
