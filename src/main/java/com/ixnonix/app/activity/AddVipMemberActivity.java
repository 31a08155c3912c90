/*
 * Shows a membership registration form built from an XML template and sends it to a web service.
 * onCreate asks the service (getVipUser) whether the stored NetID already has a record and, if so,
 * keeps its values in map and its Guid, UserId and CreateTime in data. loadTab then reads the
 * template on a background thread and hands control back to mHandler, which builds one row per
 * field in addTabView and reveals the submit button. Rows in viewList share their index with
 * data.listEntity, and the City, Country, VipType, VipNumber and Telephone rows are found by
 * stored index. Submitting runs bindValue, the phone length check, a confirmation dialog, the
 * remote hasTelphone check and finally addVipUser with the JSON from getSubmitJson.
 */
package com.ixnonix.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;
import com.ixnonix.app.xml.ViewEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:植保学会会员信息
 */

public class AddVipMemberActivity extends BaseActivity {

    /**
     * Container that receives one inflated row per template field, in template order.
     */
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Hidden in initView and shown by mHandler only after the rows exist, so bindValue never runs
     * against an empty viewList.
     */
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Template being filled in; statue becomes 1 when the server reports an existing record, and
     * addTabView and onViewClicked treat -1 as a new record that needs its own guid, user id and
     * date.
     */
    TaskEntity data = new TaskEntity();//模板实体
    /**
     * One entry per template field, added in the same order as data.listEntity, so index i
     * addresses both the view and its FieldEntity in bindValue and setEditTextInputType.
     */
    List<ViewEntity> viewList = new ArrayList<>();
    /**
     * Server values keyed by field name, filled by getVipInfo and passed to readXMLOpt.read so an
     * existing record's values prefill the template.
     */
    Map<String, String> map = new HashMap<>();
    DateTimeTool dateTimeTool;
    ReadXMLOpt readXMLOpt;
    AlertDialogUtil alertDialogUtil;
    /**
     * Row positions of the fields that other code looks up; each stays -1 when the template has no
     * such field, which checkTel, isTrueValue and showArray test for.
     */
    private int cityIndex = -1, countryIndex = -1, VipNumberIndex = -1, VipTypeIndex = -1, TelephoneIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vip_member);
        // Binding must precede initView, which hides btnSubmit, and getVipInfo starts the load
        // chain that ends in mHandler.
        ButterKnife.bind(this);
        initView();
        getVipInfo();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTileView("植物保护学会会员信息登记");
        dateTimeTool = new DateTimeTool(this);
        readXMLOpt = new ReadXMLOpt(this);
        alertDialogUtil = new AlertDialogUtil(this);
        // Kept hidden until the template rows are built, because submitting reads every row by
        // index.
        btnSubmit.setVisibility(View.GONE);
    }


    /**
     * 获取会员信息
     */
    private void getVipInfo() {
        // This dialog is dismissed by mHandler once the form is built, or by the failure callback.
        showDialog("加载中...");
        List<WebParam> paramList = new ArrayList<>();
        // The stored NetID identifies the user whose existing record, if any, is fetched.
        paramList.add(new WebParam("netId", SharedPreUtil.read("NetID")));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE
                , Constants.WEBSERVICE_ADDRESS
                , "getVipUser", paramList, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String tag, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // When hasAdd is true, every key of data goes into map and three keys
                            // are also copied into the template; for example
                            // {"hasAdd":true,"data":{"Guid":"g1"}} sets data.guid to "g1", so a
                            // later submit reuses that guid.
                            if (jsonObject.getBoolean("hasAdd")) {
                                data.statue = 1;
                                JSONObject data1 = jsonObject.getJSONObject("data");
                                Iterator<String> it = data1.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = data1.getString(key);
                                    map.put(key, value);
                                    switch (key) {
                                        case "Guid":
                                            data.guid = value;
                                            break;
                                        case "UserId":
                                            data.netID = value;
                                            break;
                                        case "CreateTime":
                                            data.surveyDate = value;
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse error leaves the form in new-record state; loadTab still
                            // runs below, so the form is built either way.
                            e.printStackTrace();
                        }
                        loadTab();
                    }

                    @Override
                    public void webserviceCallFailed(String tag, String result) {
                        // On a failed call loadTab is never reached, so the form stays empty and
                        // the submit button hidden.
                        makeToast("网络服务异常");
                        dismissDialog();
                    }
                });
    }


    /**
     * 加载数据
     */
    private void loadTab() {
        //读取模板数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Template parsing runs off the main thread; the rows must be created on the main
                // thread, so only a message is sent back to mHandler.
                data.listEntity = readXMLOpt.read("系统调查表", "植保会员登记表.xml", map);
                mHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    /**
     * Created during construction of the activity, so its messages are handled on the main thread
     * where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The loading dialog is closed for any message; only 1001 builds the form.
            dismissDialog();
            if (msg.what == 1001) {
                //添加模版
                addTabView();
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 添加动态View
     */
    private void addTabView() {
        // A new record gets a fresh random guid and the current NetID; an existing one keeps the
        // values copied in getVipInfo.
        if (data.statue == -1) {
            data.guid = UUID.randomUUID().toString();
            data.netID = SharedPreUtil.read("NetID");
        }
        for (int i = 0; i < data.listEntity.size(); i++) {
            final FieldEntity fieldEntity = data.listEntity.get(i);
            View view = View.inflate(this, R.layout.view_item_tab3, null);
            // Fields with length set use the alternate row layout; both layouts must contain the
            // same view ids looked up below.
            if (fieldEntity.length) {
                view = View.inflate(this, R.layout.view_item_tab4, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.textview);
            final EditText editText = (EditText) view.findViewById(R.id.edittext);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            RadioButton radioButtonYes = (RadioButton) view.findViewById(R.id.rb_yes);
            RadioButton radioNo = (RadioButton) view.findViewById(R.id.rb_no);
            // Dictionary fields hold an id; it is turned into its display name for the field, and
            // getSubmitJson turns it back with getIdByName.
            if (!fieldEntity.arrayName.equals("")) {
                fieldEntity.textValue = readXMLOpt.getNameById(fieldEntity.arrayName, fieldEntity.textValue);
            }
            if ("".equals(fieldEntity.textValue) && !"".equals(fieldEntity.defaultValue) && data.statue == -1
                    && !fieldEntity.defaultValue.equals("adress")) {
                editText.setText(fieldEntity.defaultValue);
            }
            textView.setText(fieldEntity.name);
            // This replaces any default written a few lines earlier, so the check is repeated
            // further down after the value is set.
            editText.setText(fieldEntity.textValue);
            // Remember the rows that the area picker, the VIP-number watcher and the phone checks
            // read later by index.
            if (fieldEntity.fieldName.equals("City")) {
                cityIndex = i;
            }
            if (fieldEntity.fieldName.equals("Country")) {
                countryIndex = i;
            }
            if (fieldEntity.fieldName.equals("VipType")) {
                VipTypeIndex = i;
            }
            if (fieldEntity.fieldName.equals("VipNumber")) {
                VipNumberIndex = i;
            }
            if (fieldEntity.fieldName.equals("Telephone")) {
                TelephoneIndex = i;
                editText.addTextChangedListener(telWatcherNumber);
            }
            // Both notnull and cannull fields get the star icon, matching the two cases that
            // bindValue rejects when empty.
            if (fieldEntity.compute.equals("notnull") || fieldEntity.compute.equals("cannull")) {
                Drawable drawable = getResources().getDrawable(R.mipmap.star);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
            // For a new record with an empty value, the template default is written after the
            // value above, so it is the one that remains; a default of "adress" is never written.
            if ("".equals(fieldEntity.textValue) && !"".equals(fieldEntity.defaultValue) && data.statue == -1
                    && !fieldEntity.defaultValue.equals("adress")) {
                editText.setText(fieldEntity.defaultValue);
            }
            // Dictionary fields get a half-size dropdown icon, and a tap opens showArray with this
            // row's entity and input.
            if (!"".equals(fieldEntity.arrayName)) {//如果存在字典
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
                editText.setCompoundDrawables(null, null, drawable, null);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showArray(fieldEntity, editText);
                    }
                });
            }
            // Rows whose controlForValue is VipNumber rebuild the VIP number whenever their text
            // changes.
            if (fieldEntity.controlForValue.equals("VipNumber")) {
                editText.addTextChangedListener(textWatcherNumber);
            }
            // With editenable false the field cannot take focus or show a cursor, but its click
            // listener still fires, so picker fields remain selectable.
            editText.setCursorVisible(fieldEntity.editenable);
            editText.setFocusable(fieldEntity.editenable);
            editText.setFocusableInTouchMode(fieldEntity.editenable);
            // Hidden rows are still added to the layout and viewList so indexes stay aligned with
            // data.listEntity.
            if (!fieldEntity.visible) {
                view.setVisibility(View.GONE);
            }
            llContent.addView(view);
            ViewEntity viewEntity = new ViewEntity();
            viewEntity.editText = editText;
            viewEntity.textView = textView;
            viewEntity.tabItem = view;
            viewEntity.radioGroup = radioGroup;
            viewEntity.radioNo = radioNo;
            viewEntity.radioYes = radioButtonYes;
            viewList.add(viewEntity);
            //设置输入框输入类型
            setEditTextInputType(i);
        }
    }


    /**
     * 检查手机号
     *
     * @param type 1检查是否存在手机号 2提交
     */
    private void checkTel(final int type) {
        // With type 2 the phone must first pass the 11-character check; type 1 skips that check.
        if (!isTrueValue(type)) {
            return;
        }
        if (type == 2) {
            showDialog("正在提交...");
        }
        // Without a phone row there is nothing to check remotely, so the form is submitted at
        // once.
        if (TelephoneIndex == -1) {
            submit();
            return;
        }
        String tel = viewList.get(TelephoneIndex).editText.getText().toString().trim();
        List<WebParam> paramList = new ArrayList<>();
        // The trimmed phone number is sent with this record's guid to the hasTelphone service.
        paramList.add(new WebParam("Telphone", tel));
        paramList.add(new WebParam("guid", data.guid));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE
                , Constants.WEBSERVICE_ADDRESS
                , "hasTelphone", paramList, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String tag, String result) {
                        String message = "";
                        // If the reply cannot be parsed, statue stays false and message empty, so
                        // it is handled as a rejection with an empty message.
                        boolean statue = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            statue = jsonObject.getBoolean("statue");
                            message = jsonObject.getString("message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A false statue stops the flow and shows the server's message; only true
                        // with type 2 continues to submit.
                        if (!statue) {
                            showSureDialog(message);
                            dismissDialog();
                        } else {//不存在此手机号码
                            if (type == 2) {
                                submit();
                            }
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String tag, String result) {
                        // The failure toast is shown only when submitting; the dialog is closed in
                        // every case.
                        if (type == 2) {
                            makeToast("提交失败");
                        }
                        dismissDialog();
                    }
                });
    }


    /**
     * 是否校验值成功
     */
    private boolean isTrueValue(int type) {
        // Without a phone row every value passes; otherwise only a submit (type 2) checks that the
        // trimmed text has exactly 11 characters, e.g. "13800000000" passes and "1380000000" is
        // rejected, with no digit check.
        if (TelephoneIndex == -1) {
            return true;
        }
        if (viewList.get(TelephoneIndex).editText.getText().toString().trim()
                .length() != 11 && type == 2) {
            makeToast("请填写正确的手机号");
            return false;
        }
        return true;
    }


    /**
     * cityList is replaced on each non-empty city load and is also read by textWatcherNumber;
     * countryList is cleared before each country load and then filled.
     */
    List<AreaEntity> cityList = new ArrayList<>();
    List<AreaEntity> countryList = new ArrayList<>();
    /**
     * Shared by showArray, its web callback and showArea; level "1" selects the city list and any
     * other value the country list.
     */
    String parentName = "";
    String level = "";

    /**
     * 展示字典数据
     */
    public void showArray(final FieldEntity entity, final EditText editText) {
        // The birth-date array name opens a time picker instead of a list, writing the picked
        // value straight into the field.
        if (entity.arrayName.equals("出生日期")) {
            dateTimeTool.showTimePickerView(editText.getText().toString(), new ResultBack() {
                @Override
                public void onResultBack(Object result) {
                    editText.setText(result.toString());
                }
            });
            return;
        }
        boolean isArea = false;
        parentName = "";
        // Cities are requested at level 1 with an empty parent name.
        if (entity.fieldName.equals("City")) {//地市
            level = "1";
            isArea = true;
        }
        // Countries are requested at level 2 under the city currently in the City row; with no
        // city chosen the request is not made. Without a City row, level keeps its previous value
        // and parentName stays empty.
        if (entity.fieldName.equals("Country")) {
            if (cityIndex != -1) {
                level = "2";
                countryList.clear();
                parentName = viewList.get(cityIndex).editText.getText().toString();
                if (parentName.equals("")) {
                    makeToast("请先选择所在地市");
                    return;
                }
            }
            isArea = true;
        }
        // The area request is asynchronous; the list is shown from its callback, and the check
        // below stops the dictionary path from also running.
        if (isArea) {
            showDialog("加载中...");
            List<WebParam> list = new ArrayList<>();
            list.add(new WebParam("parentName", parentName));
            list.add(new WebParam("level", level));
            new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE
                    , Constants.WEBSERVICE_ADDRESS, "getChinaAreaList", list, new WebServiceCallBack() {
                        @Override
                        public void webserviceCallSucess(String tag, String result) {
                            List<AreaEntity> areaList = new ArrayList<AreaEntity>();
                            try {
                                Gson gson = new Gson();
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    AreaEntity areaEntity = gson.fromJson(obj.toString(), AreaEntity.class);
                                    areaList.add(areaEntity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // An empty reply leaves the lists as they are, so a failed city load
                            // keeps the previous cities while countryList stays cleared.
                            if (areaList.size() > 0) {
                                if (level.equals("1")) {
                                    cityList.clear();
                                    cityList.addAll(areaList);
                                } else {
                                    countryList.addAll(areaList);
                                }
                            }
                            // showArea is called after success and failure alike, so the loading
                            // dialog is always dismissed.
                            showArea(entity, editText);
                        }

                        @Override
                        public void webserviceCallFailed(String tag, String result) {
                            showArea(entity, editText);
                        }
                    });
        }
        if (isArea) {
            return;
        }
        showDialog("加载中...");
        // Non-area fields first refresh the dictionary through getDictionary, then read its
        // entries from the local database.
        getDictionary(entity.arrayName, "0", "", new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                dismissDialog();
                SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                String[] array = systemDataBaseUtil.getDictionarys(entity.arrayName);
                systemDataBaseUtil.close();
                // With no entries no dialog is shown.
                if (array.length > 0) {
                    // Focus and cursor are switched off before the list opens, so the value can
                    // only come from the list.
                    editText.setCursorVisible(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, array
                            , null);
                }
            }
        });
    }

    private void showArea(FieldEntity entity, final EditText editText) {
        // Names are taken from the list chosen by level, in the order the server returned them.
        List<String> selectList = new ArrayList<>();
        if (level.equals("1")) {
            for (AreaEntity entity1 : cityList) {
                selectList.add(entity1.AreaName);
            }
        } else {
            for (AreaEntity entity2 : countryList) {
                selectList.add(entity2.AreaName);
            }
        }
        dismissDialog();
        String[] array = selectList.toArray(new String[selectList.size()]);
        // As with dictionaries, the list opens only when there are one or more entries.
        if (array.length > 0) {
            // The value before the dialog is kept so the callback can tell whether the choice
            // changed.
            final String oldValue = editText.getText().toString();
            alertDialogUtil.showCropVarietiesDialog(editText, entity.arrayName, array
                    , new ResultBack() {
                        @Override
                        public void onResultBack(Object result) {
                            if (oldValue.equals(editText.getText().toString())) {
                                return;
                            }
                            // Changing the city clears the Country row, since the country chosen
                            // belonged to the old city.
                            if (level == "1") {
                                viewList.get(countryIndex).editText.setText("");
                            }
                        }
                    });
        }
    }


    /**
     * 设置输入框数字类型 boolean为单选框
     */
    private void setEditTextInputType(final int index) {
        // The field's type string chooses the keyboard or the widget; types not listed keep the
        // layout's default input.
        String type = data.listEntity.get(index).type;
        switch (type) {
            case "Boolean":
                // Yes is checked unless radioButtonValue is 2; e.g. 0 or 1 gives yes, 2 gives no.
                // The text field is hidden and bindValue reads the radio button instead.
                viewList.get(index).radioYes.setChecked(data.listEntity.get(index)
                        .radioButtonValue != 2);
                viewList.get(index).radioNo.setChecked(data.listEntity.get(index)
                        .radioButtonValue == 2);
                viewList.get(index).radioGroup.setVisibility(View.VISIBLE);
                viewList.get(index).editText.setVisibility(View.GONE);
                break;
            case "Int32":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Double":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "signDouble":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "signInt32":
                viewList.get(index).editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "DateTime":
                // Date fields get a calendar icon, and a tap opens an unlimited date picker that
                // writes into this row.
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_date);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewList.get(index).editText.setCompoundDrawables(null, null, drawable, null);
                viewList.get(index).editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dateTimeTool.setLimit(false);
                        dateTimeTool.showDatePickerDialog(viewList.get(index).editText);
                    }
                });
                break;
        }
    }

    //提交
    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // Values are copied and checked for required fields first, then the phone length, before
        // anything is sent.
        if (!bindValue()) {
            return;
        }
        if (!isTrueValue(2)) {
            return;
        }
        // A new record is stamped with the current NetID and the current time in dfTime's format.
        if (data.statue == -1) {
            data.netID = SharedPreUtil.read("NetID");
            data.surveyDate = dfTime.format(new Date());
        }
        //提示保存
        showAlertDialog("确定提交?", "确定", R.color.base_color, new PositiveButtonClick() {
            @Override
            public void onClick() {
                // Only after confirmation does the remote phone check run; it calls submit when
                // the number is accepted.
                checkTel(2);
            }
        });
    }

    //提交
    private void submit() {
        String strJson = getSubmitJson();
        List<WebParam> paramList = new ArrayList<>();
        paramList.add(new WebParam("strJson", strJson));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE
                , Constants.WEBSERVICE_ADDRESS
                , "addVipUser", paramList, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String tag, String result) {
                        dismissDialog();
                        // Only the exact reply "true" counts as success.
                        if (result.equals("true")) {
                            makeToast("提交成功");
                        } else {
                            makeToast("提交失败");
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String tag, String result) {
                        makeToast("网络服务异常");
                        dismissDialog();
                    }
                });
    }

    private String getSubmitJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Guid, UserId and CreateTime are sent first with fixed types "0", "0" and "3",
            // followed by one entry per template field.
            jsonArray.put(getJson("Guid", "0", data.guid));
            jsonArray.put(getJson("UserId", "0", data.netID));
            jsonArray.put(getJson("CreateTime", "3", data.surveyDate));
            for (int i = 0; i < data.listEntity.size(); i++) {
                FieldEntity entity = data.listEntity.get(i);
                String value = entity.textValue;
                if (!entity.arrayName.equals("")) {
                    // Dictionary fields are sent as their id rather than the displayed name.
                    value = readXMLOpt.getIdByName(entity.arrayName, entity.textValue);
                }
                // Fields without a fieldName have no column to fill and are left out.
                if (entity.fieldName.equals("")) {
                    continue;
                }
                jsonArray.put(getJson(entity.fieldName, readXMLOpt.getFieldType(entity), value));
            }
        } catch (Exception e) {
            // An exception stops the loop, and the entries built so far are still returned.
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    //获取键值对
    public JSONObject getJson(String fieldName, String fieldType, Object fieldValue) throws Exception {
        // An empty value for types "1" or "2" is sent as "0"; e.g. ("Age", "1", "") becomes
        // FieldValue "0", while an empty type "0" value stays empty.
        if (fieldValue.equals("") && (fieldType.equals("2") || fieldType.equals("1"))) {
            fieldValue = "0";
        }
        JSONObject json = new JSONObject();
        json.put("FieldName", fieldName);
        json.put("FieldType", fieldType);
        json.put("FieldValue", fieldValue);
        return json;
    }


    /**
     * 获取模版实体类
     */
    private boolean bindValue() {
        // Copies each row's value into data.listEntity and returns false at the first visible row
        // that fails a required check, after showing a toast.
        Map<String, String> map = new HashMap<>();
        //获取所有值
        for (int i = 0; i < viewList.size(); i++) {
            if (data.listEntity.get(i).type.equals("Boolean")) {
                // Boolean rows take "1" when yes is checked, otherwise "0", and never fail
                // validation.
                data.listEntity.get(i).textValue = viewList.get(i).radioYes.isChecked() ? "1" : "0";
                if (data.listEntity.get(i).visible) {
                    map.put(data.listEntity.get(i).fieldName, data.listEntity.get(i).textValue);
                }
                continue;
            }
            String value = viewList.get(i).editText.getText().toString().trim();
            if (data.listEntity.get(i).visible) {
                // A notnull field must be non-empty and, when it has no dictionary and its field
                // type is "1" or "2", must not be a value that convertD turns into 0.
                if (data.listEntity.get(i).compute.equals("notnull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                    if (data.listEntity.get(i).arrayName.equals("")) {//没有字典
                        String type = readXMLOpt.getFieldType(data.listEntity.get(i));
                        if (type.equals("1") || type.equals("2")) {
                            if (convertD(value) == 0) {
                                makeToast("请填必填项");
                                return false;
                            }
                        }
                    }
                }
                // A cannull field is only required to be non-empty.
                if (data.listEntity.get(i).compute.equals("cannull")) {
                    if (value.equals("")) {
                        makeToast("请填必填项");
                        return false;
                    }
                }
                map.put(data.listEntity.get(i).fieldName, value);
            }
            // Hidden rows skip validation but still have their text copied, so their values are
            // submitted too.
            data.listEntity.get(i).textValue = value;
        }
        return true;
    }

    /**
     * Filled by Gson from getChinaAreaList entries, so the field names must match the JSON keys
     * exactly.
     */
    class AreaEntity {
        public String AreaId;
        public String AreaCode;
        public String AreaName;
    }

    TextWatcher textWatcherNumber = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String city = viewList.get(cityIndex).editText.getText().toString();
                String vipType = viewList.get(VipTypeIndex).editText.getText().toString();
                if (city.equals("") || vipType.equals("")) {
                    return;
                }
                String vipTypeCode = readXMLOpt.getIdByName(data.listEntity.get(VipTypeIndex).arrayName, vipType);
                String saveValue = data.listEntity.get(VipNumberIndex).defaultSaveValue;
                for (AreaEntity areaEntity : cityList) {

                    if (areaEntity.AreaName.equals(city)) {
                        String vipNumber = saveValue + areaEntity.AreaId + areaEntity.AreaCode + vipTypeCode;
                        viewList.get(VipNumberIndex).editText.setText(vipNumber);
                        break;
                    }

                }
            } catch (Exception e) {
                // A missing City, VipType or VipNumber row makes the lookup by index throw; it is
                // caught here and the number is left unchanged.
                e.printStackTrace();
            }


        }
    };

    TextWatcher telWatcherNumber = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
