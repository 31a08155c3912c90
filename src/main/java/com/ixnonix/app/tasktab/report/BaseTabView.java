/*
 * Binds the common header fields of a task form (network id, date, longitude, latitude, remark,
 * image count) to a TaskEntity. For an entity whose statue is -1 it fills them from stored
 * settings, the clock and the last location, and for any other entity it copies them from the
 * entity itself. getData and getSubmitData write them back. checkValue and checkPhoto evaluate
 * rule expressions against a field map through checkError and its helpers. Camera results reach
 * PhotoManger through onActivityResult. Reference photos come from a web service into
 * ShowPhotoDialog, and showTabExplanation shows the table's messages with a read flag kept in the
 * local database.
 */
package com.ixnonix.app.tasktab.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.DiscernHelpAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.base.VersionViewUtil;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.SickPetPhoto;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.photo.PhotoManger;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyGridView;
import com.ixnonix.app.xml.CheckEntity;
import com.ixnonix.app.xml.TaskEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All views are looked up in the hosting activity, so its content view must already contain these
 * ids before construction.
 */
public class BaseTabView {
    /**
     * et_netid and editTextNetID (next line) are both found by R.id.et_netid, so they refer to the
     * same view.
     */
    private EditText et_netid, et_date, et_lon, et_la, et_mark;
    private EditText editTextNetID, editTextImgCount;
    /**
     * Set only for user type "2", from the comma-separated NetIDList setting; initBaseData uses it
     * to prefill a single id.
     */
    private String[] arrayList;
    private TaskEntity taskEntity;
    private Activity activity;
    private AlertDialogUtil alertDialogUtil;
    private MyGridView gridView;
    public PhotoManger photoManger;
    /**
     * Stays null until showTabExplanation looks it up, which happens only after a confirm with the
     * box ticked and showType 0.
     */
    LinearLayout ll_tab_show;
    public final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps at most six decimals and drops trailing zeros; for example 116.39751234 formats as
     * "116.397512" and 116.3975 as "116.3975".
     */
    private final DecimalFormat gpsDf = new DecimalFormat("#.######");
    private final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request code handed to PhotoManger.setData and matched again in onActivityResult.
     */
    private final int takeCamera = 1001;
    /**
     * Null until the first tap on the help image. After a non-empty load the cached list is
     * reused; an empty result leaves an empty list, so the next tap asks the server again.
     */
    private List<SickPetPhoto> sickPetPhotos;
    private ShowPhotoDialog showPhotoDialog;

    /**
     * initView must run first because both branches write into views found there, and initBaseData
     * also reads arrayList.
     */
    public BaseTabView(Activity activity, TaskEntity taskEntity) {
        this.activity = activity;
        this.taskEntity = taskEntity;
        alertDialogUtil = new AlertDialogUtil(activity);
        initView();
        if (taskEntity.statue == -1) {
            initBaseData();
        } else {
            setData();
        }
    }

    /**
     * Meant to be called from the host's onResume; it only forwards to PhotoManger.onResult.
     */
    public void onResume() {
        if (photoManger != null) {
            photoManger.onResult();
        }
    }

    private void initView() {
        et_netid = (EditText) activity.findViewById(R.id.et_netid);
        et_date = (EditText) activity.findViewById(R.id.et_date);
        et_lon = (EditText) activity.findViewById(R.id.et_lon);
        et_la = (EditText) activity.findViewById(R.id.et_la);
        et_mark = (EditText) activity.findViewById(R.id.et_mark);
        editTextNetID = (EditText) activity.findViewById(R.id.et_netid);
        editTextImgCount = (EditText) activity.findViewById(R.id.tv_img_count);
        gridView = (MyGridView) activity.findViewById(R.id.grid_view);
        // The manager receives the image count field, the grid, the camera request code and the
        // entity's guid.
        photoManger = new PhotoManger(activity, editTextImgCount);
        photoManger.setData(gridView, takeCamera, taskEntity.guid);
        // Stored media are queried only for an entity whose statue is not -1, and only when hosted
        // by TaskTableCollectActivity.
        if (taskEntity.statue != -1) {
            if (activity instanceof TaskTableCollectActivity) {
                photoManger.queryMedias();
            }
        }
        if (SharedPreUtil.read("nUserType").equals("2")) {
            arrayList = SharedPreUtil.read("NetIDList").split(",");
            // The drop-down icon and picker are added only when there is more than one id; with
            // exactly one, initBaseData fills it in directly.
            if (arrayList != null && arrayList.length > 1) {
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_down);
                // The icon is drawn at half its minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
                editTextNetID.setCompoundDrawables(null, null, drawable, null);
                editTextNetID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (arrayList != null) {
                            alertDialogUtil.showDialog(editTextNetID, "选择网点编号", arrayList);
                        }
                    }
                });
            }
        }
        // A title tap hides the inline banner and reopens the explanation with showType 1, which
        // shows it even when it is already marked read.
        activity.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskEntity != null) {
                    if (ll_tab_show != null) {
                        ll_tab_show.setVisibility(View.GONE);
                    }
                    showTabExplanation(taskEntity, 1);
                }
            }
        });
        activity.findViewById(R.id.iv_close_explan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_tab_show.setVisibility(View.GONE);
            }
        });
        // Only the visibility depends on hasPhoto; the click listener below is attached in every
        // case.
        if(hasPhoto(taskEntity.SqTabName)){
            activity.findViewById(R.id.ll_shibie_img).setVisibility(View.VISIBLE);
        }
        new VersionViewUtil(activity);
        activity.findViewById(R.id.ll_shibie_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sickPetPhotos != null && sickPetPhotos.size() > 0) {
                    showPhotoView();
                } else {
                    ((BaseActivity) activity).showDialog("正在加载...");
                    List<WebParam> webParams = new ArrayList<>();
                    webParams.add(new WebParam("strTableName", taskEntity.SqTabName));
                    // Every table except TB_PotatoBeetleIvg also sends PlantName, taken from the
                    // tabType stored for the entity's tabName.
                    if (!taskEntity.SqTabName.equals("TB_PotatoBeetleIvg")) {
                        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                        String tabType = systemDataBaseUtil.getTabInfo(taskEntity.tabName).tabType;
                        systemDataBaseUtil.close();
                        webParams.add(new WebParam("PlantName", tabType));
                    }
                    new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetPhotoInfoByTableName", webParams, new WebServiceCallBack() {
                        @Override
                        public void webserviceCallSucess(String methodName, String result) {
                            ((BaseActivity) activity).dismissDialog();
                            // The cache is replaced before parsing. On a JSONException, photos
                            // parsed before the bad entry are kept, and an empty list ends in a
                            // toast.
                            sickPetPhotos = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("mListSickPetPhoto");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SickPetPhoto sickPetPhoto = gson.fromJson(jsonArray.getJSONObject(i).toString(), SickPetPhoto.class);
                                    sickPetPhotos.add(sickPetPhoto);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (sickPetPhotos.size() > 0) {
                                showPhotoView();
                            } else {
                                ((BaseActivity) activity).makeToastLong("暂无数据");
                            }
                        }

                        @Override
                        public void webserviceCallFailed(String method, String failedResult) {
                            ((BaseActivity) activity).dismissDialog();
                            ((BaseActivity) activity).makeToastLong("获取失败");
                        }
                    });

                }
            }
        });
    }

    /**
     * imgCount is written as text so that getData can parse it back with Integer.parseInt.
     */
    private void setData() {
        et_netid.setText(taskEntity.netID);
        et_date.setText(taskEntity.surveyDate);
        et_lon.setText(taskEntity.longitude);
        et_la.setText(taskEntity.latitude);
        et_mark.setText(taskEntity.mark);
        editTextImgCount.setText(String.valueOf(taskEntity.imgCount));
    }

    /**
     * Users whose type is not "2" get the stored NetID. Type "2" users get an id only when their
     * list holds exactly one; otherwise the field stays empty until picked, which isTrueValue
     * enforces.
     */
    private void initBaseData() {
        if (!SharedPreUtil.read("nUserType").equals("2")) {
            editTextNetID.setText(SharedPreUtil.read("NetID"));
        } else if (arrayList != null && arrayList.length == 1) {
            editTextNetID.setText(arrayList[0]);
        }
        et_date.setText(dfTime.format(new Date()));
        upateLocation();
    }

    /**
     * Public so the host can refresh the coordinates later; with no fix in
     * LocationHelper.location, both fields keep their text.
     */
    public void upateLocation() {
        if (LocationHelper.location != null) {
            et_lon.setText(gpsDf.format(LocationHelper.location.getLongitude()));
            et_la.setText(gpsDf.format(LocationHelper.location.getLatitude()));
        }
    }

    /**
     * The survey date is copied only while statue is -1, which is then set to 0, so later calls
     * keep the first date. The image count field must hold an integer string, or parseInt throws
     * NumberFormatException.
     */
    public void getData(TaskEntity taskEntity) {
        if (taskEntity.statue == -1) {
            taskEntity.statue = 0;
            taskEntity.surveyDate = et_date.getText().toString();
        }
        taskEntity.netID = et_netid.getText().toString();
        taskEntity.longitude = et_lon.getText().toString();
        taskEntity.latitude = et_la.getText().toString();
        taskEntity.mark = et_mark.getText().toString();
        taskEntity.imgCount = Integer.parseInt(editTextImgCount.getText().toString());
    }

    /**
     * Reads only the passed entity and not the views, so getData should run first for edits to be
     * included. Entries follow a fixed order, and MissionId is appended only inside
     * TaskTableCollectActivity.
     */
    public JSONArray getSubmitData(TaskEntity taskEntity) throws Exception {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(geJson("Guid", "0", taskEntity.guid));
        jsonArray.put(geJson("RDatetime", "3", taskEntity.surveyDate));
        jsonArray.put(geJson("NetID", "0", taskEntity.netID));
        jsonArray.put(geJson("X", "2", taskEntity.longitude));
        jsonArray.put(geJson("Y", "2", taskEntity.latitude));
        jsonArray.put(geJson("MediaNum", "1", taskEntity.imgCount));
        jsonArray.put(geJson("Remark", "0", taskEntity.mark));
        if (activity instanceof TaskTableCollectActivity) {
            jsonArray.put(geJson("MissionId", "0", taskEntity.missionId));
        }
        return jsonArray;
    }

    /**
     * An empty value with type "1" or "2" becomes "0". For example, X with longitude "" gives
     * FieldValue "0", while Remark "" stays "". MediaNum passes an Integer, which never equals "",
     * so it is kept as is. A null value throws NullPointerException here.
     */
    public JSONObject geJson(String fieldName, String fieldType, Object fieldValue) throws Exception {
        if (fieldValue.equals("") && (fieldType.equals("2") || fieldType.equals("1"))) {
            fieldValue = "0";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("FieldName", fieldName);
        jsonObject.put("FieldType", fieldType);
        jsonObject.put("FieldValue", fieldValue);
        return jsonObject;
    }

    /**
     * Other request codes are ignored, and the result code is never checked before the intent is
     * handed to the manager.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (takeCamera == requestCode) {
            photoManger.handle(data);
        }
    }

    /**
     * TB_UnknownIvg returns false without opening the database; otherwise a missing rule gives
     * false and any SurveyType except 1 gives true.
     */
    public static boolean hasShowMap(TaskEntity taskEntity) {
        if (taskEntity.SqTabName.equals("TB_UnknownIvg")) {
            return false;
        }
        SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        TaskRule taskRule = dataBaseUtil.queryRules("", taskEntity.SqTabName);
        dataBaseUtil.close();
        if (taskRule == null) {
            return false;
        }
        return taskRule.SurveyType != 1;
    }

    /**
     * True only when a rule exists with SurveyType 0; TB_UnknownIvg is rejected before the lookup.
     */
    public static boolean hasAddLand(TaskEntity taskEntity) {
        if (taskEntity.SqTabName.equals("TB_UnknownIvg")) {
            return false;
        }
        SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        TaskRule taskRule = dataBaseUtil.queryRules("", taskEntity.SqTabName);
        dataBaseUtil.close();
        if (taskRule == null) {
            return false;
        }
        return taskRule.SurveyType == 0;
    }

    /**
     * Unlike the two methods above, there is no TB_UnknownIvg shortcut. With SurveyType 0 or 3 it
     * returns true; with 1 or 2 it returns false.
     */
    public static boolean hasPhoto(String TabName) {
        SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        TaskRule taskRule = dataBaseUtil.queryRules("", TabName);
        dataBaseUtil.close();
        if (taskRule == null) {
            return false;
        }
        return taskRule.SurveyType != 1 && taskRule.SurveyType != 2;
    }

    /**
     * Only user type "2" must supply a network id; a blank or whitespace-only field shows a toast
     * and fails.
     */
    public boolean isTrueValue() {
        if (SharedPreUtil.read("nUserType").equals("2") && editTextNetID.getText().toString().trim().equals("")) {
            ((BaseActivity) activity).makeToastLong("请选择网点编号");
            return false;
        }
        return true;
    }

    /**
     * Each rule name describes an error condition. The first rule whose condition holds shows its
     * message and returns false. Parts joined by "-and-" must all hold: the loop stops at the
     * first false part, leaving isTure false.
     */
    public boolean checkValue(Map<String, String> data, TaskEntity taskEntity) {
        for (int i = 0; i < taskEntity.listCheck.size(); i++) {
            CheckEntity checkEntity = taskEntity.listCheck.get(i);
            if (checkEntity.name.contains("-and-")) {
                String[] names = checkEntity.name.split("-and-");
                boolean isTure = false;
                for (String name : names) {
                    isTure = checkError(name, data);
                    if (!isTure) {
                        break;
                    }
                }
                if (isTure) {
                    ((BaseActivity) activity).showSureDialog(checkEntity.message);
                    return false;
                }
            } else {
                if (checkError(checkEntity.name, data)) {
                    ((BaseActivity) activity).showSureDialog(checkEntity.message);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * "==" is tested first and sent to text comparison. Because "=" is tested after ">", its split
     * wins when both appear. With a="5" and b="3", "a>b" gives 5 > 3, which is true, so it counts
     * as an error. The result is false unless there are exactly two sides. A side that sums to
     * exactly -1 is handled like a missing field.
     */
    private boolean checkError(String name, Map<String, String> data) {
        if (name.contains("==")) {
            return checkErrorEquals(name, data);
        }
        boolean boo = false;
        String[] operatorDataArray = null;
        if (name.contains(">")) {
            operatorDataArray = name.split(">");
        }
        if (name.contains("=")) {
            operatorDataArray = name.split("=");
            boo = true;
        }
        if (operatorDataArray != null && operatorDataArray.length == 2) {
            double firstValue = getCountValue(operatorDataArray[0], data);
            double twoValue = getCountValue(operatorDataArray[1], data);
            if (firstValue != -1 && twoValue != -1) {
                if (boo) {
                    return firstValue == twoValue;
                } else {
                    return firstValue > twoValue;
                }
            }
        }
        return false;
    }

    /**
     * The bracketed side is a field value, trimmed; an unbracketed side is a literal. With kind="
     * none ", "[kind]==none" is true. A bracketed field missing from data yields null, which makes
     * the result false.
     */
    private boolean checkErrorEquals(String name, Map<String, String> data) {
        String[] operatorDataArray = name.split("==");
        if (operatorDataArray.length == 2) {
            String firstValue = getTextValue(operatorDataArray[0].trim(), data);
            String twoValue = getTextValue(operatorDataArray[1].trim(), data);
            if (firstValue != null && twoValue != null) {
                return firstValue.equals(twoValue);
            }
        }
        return false;
    }

    /**
     * Sums the terms between "+" signs. "(n)" is a literal number, "[name]" counts 1 when that field
     * is filled and a bare name is that field's numeric value. With a="3" and b="", "a+b+(2)" gives
     * 3 + 0 + 2 = 5. A name missing from data returns -1 at once.
     */
    public double getCountValue(String name, Map<String, String> data) {
        double result = 0;
        // An expression containing "*" is handled entirely as a product, so its "+" terms are
        // never summed here.
        if (name.contains("*")) return getMultiplyValue(name, data);
        String[] names = name.split("\\+");
        for (String str : names) {
            // For a bracketed name that is present, 1 is added when the field is non-empty.
            if (str.contains("[")) {
                str = str.replace("[", "").replace("]", "");
                if (!data.containsKey(str)) {
                    return -1;
                }
                result = result + (data.get(str).equals("") ? 0 : 1);
                continue;
            }
            // A parenthesised literal goes through convertD, so non-numeric text inside it counts
            // as 0.
            if (str.contains("(")) {
                String value = str.replace("(", "").replace(")", "");
                result = result + convertD(value);
            } else {
                if (data.containsKey(str)) {
                    result = result + convertD(data.get(str));
                } else {
                    return -1;
                }
            }
        }
        return result;
    }

    /**
     * Only field names are allowed, with no literals. Any missing name returns -1. With a="2" and
     * b="3.5", "a*b" gives 7.0, and an empty value makes the product 0.
     */
    public double getMultiplyValue(String name, Map<String, String> data) {
        double result = 0;
        String[] names = name.split("\\*");
        for (int i = 0; i < names.length; i++) {
            if (data.containsKey(names[i])) {
                double value = convertD(data.get(names[i]));
                if (i == 0) {
                    result = value;
                } else {
                    result = result * value;
                }
            } else {
                result = -1;
                break;
            }
        }
        return result;
    }

    /**
     * A bracketed name returns that field's trimmed value, or null when it is absent; any other
     * text is returned unchanged as a literal.
     */
    public String getTextValue(String str, Map<String, String> data) {
        String result = null;
        if (str.contains("[")) {
            str = str.replace("[", "").replace("]", "");
            if (data.containsKey(str)) {
                result = data.get(str).trim();
            }
        } else {
            result = str;
        }
        return result;
    }

    /**
     * The TB_LightLarvaNumIvg check comes first, using the count of entries in lightNumView. Rules
     * are then checked in list order. With photoMast "1" and type 1, a true condition and no
     * photos fail. With photoMast "0" and type 2, a true condition alone fails. The first failure
     * shows its message.
     */
    public boolean checkPhoto(Map<String, String> data, TaskEntity taskEntity, int type) {
        if (taskEntity.SqTabName.equals("TB_LightLarvaNumIvg")) {
            if (activity instanceof TaskTableCollectActivity) {
                int num = ((TaskTableCollectActivity) activity).lightNumView.dataEntitys.size();
                if (type == 1) {
                    if (photoManger.getPhotoList().size() == 0 && num > 0) {
                        ((BaseActivity) activity).showSureDialog("发现成虫请上传照片");
                        return false;
                    }
                } else if (type == 2) {
                    if (num == 0) {
                        ((BaseActivity) activity).showSureDialog("未发现成虫不需要上传照片");
                        return false;
                    }
                }
            }
        }
        for (int i = 0; i < taskEntity.listCheckPhoto.size(); i++) {
            CheckEntity checkEntity = taskEntity.listCheckPhoto.get(i);
            boolean has = checkError(checkEntity.name, data);
            if (checkEntity.photoMast.equals("1")) {
                if (type == 1) {
                    if (photoManger.getPhotoList().size() == 0 && has) {
                        ((BaseActivity) activity).showSureDialog(checkEntity.message);
                        return false;
                    }
                }
            } else if (checkEntity.photoMast.equals("0")) {
                if (type == 2) {
                    if (has) {
                        ((BaseActivity) activity).showSureDialog(checkEntity.message);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empty or unparsable text gives 0, so "abc" logs a stack trace and returns 0, while "2.5"
     * gives 2.5. A null argument throws NullPointerException.
     */
    public double convertD(String str) {
        double d = 0;
        if (!str.equals("")) {
            try {
                d = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * The dialog is created once and reused. show() must come before setData, because
     * Dialog.onCreate runs on the first show and creates recyclerView. The width is set to the
     * screen width and the height is kept.
     */
    private void showPhotoView() {
        if (sickPetPhotos.size() == 0) {
            return;
        }
        if (showPhotoDialog == null) {
            showPhotoDialog = new ShowPhotoDialog(activity);
        }
        showPhotoDialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        showPhotoDialog.getWindow().setLayout(dm.widthPixels, showPhotoDialog.getWindow().getAttributes().height);
        showPhotoDialog.setData();
    }

    /**
     * As an inner class it reads the outer activity and the current sickPetPhotos list.
     */
    public class ShowPhotoDialog extends Dialog {
        private RecyclerView recyclerView;
        private DiscernHelpAdapter discernHelpAdapter;

        public ShowPhotoDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View layout = View.inflate(activity, R.layout.activity_discern_help, null);
            setContentView(layout);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // A vertical grid with three columns.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Builds a new adapter each time over the current cached list.
         */
        public void setData() {
            discernHelpAdapter = new DiscernHelpAdapter(activity, sickPetPhotos);
            recyclerView.setAdapter(discernHelpAdapter);
        }
    }

    /**
     * Returns at once when there are no messages. With showType 0, a table already marked read is
     * skipped, while showType 1 always shows. The dialog cannot be cancelled, so only the confirm
     * button closes it.
     */
    public void showTabExplanation(final TaskEntity taskEntity, final int showType) {
        int messageSize = taskEntity.messageList.size();
        if (messageSize == 0) return;
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        final boolean hasRead = dataBaseUtil.hasReadTabExplanation(taskEntity.tabName);
        dataBaseUtil.close();
        if (hasRead && showType == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.explanation_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        for (String text : taskEntity.messageList) {
            View items = View.inflate(activity, R.layout.view_item_tab_explanation, null);
            TextView tv_message = (TextView) items.findViewById(R.id.tv_message);
            tv_message.setText(text);
            ll_content.addView(items);
        }
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // The box starts from the stored flag. Confirming sets or deletes that flag to match the
        // box, and the inline banner is shown only when the box is ticked and showType is 0.
        checkbox.setChecked(hasRead);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBaseUtil dataBaseUtil = new DataBaseUtil();
                if (checkbox.isChecked()) {
                    dataBaseUtil.setHasRead(taskEntity.tabName);
                } else {
                    dataBaseUtil.deleteTabExplanation(taskEntity.tabName);
                }
                dataBaseUtil.close();
                dialog.dismiss();
                if (checkbox.isChecked()) {
                    if (showType == 0) {
                        if (ll_tab_show == null) {
                            ll_tab_show = (LinearLayout) activity.findViewById(R.id.ll_tab_show);
                        }
                        ll_tab_show.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
