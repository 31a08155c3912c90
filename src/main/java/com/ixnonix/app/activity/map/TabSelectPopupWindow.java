/*
 * Drives a filter popup on the map screen: the user picks a date range, a crop type, a survey
 * table and, for some user types, a network point ID, and the app then queries a web service for
 * uploaded survey positions and plots them on the map's shape layer. initData must run before
 * showPopupWindow, because it sets the defaults, the anchor view and the dialog helpers. Pressing
 * the select button copies the inputs back into those defaults and calls getUploadInfoForPosition.
 * Its callback parses the JSON, fills the area summary views and hands the points to the map. The
 * firstIn flag holds back the empty-result and failure toasts for the first query.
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
import com.ixnonix.app.entity.TabPosition;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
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
import org.json.JSONObject;

/**
 * Keeps its state across repeated openings: the popup, its inputs and the last submitted filters
 * all live on this one instance, which is bound to a single MapActivity.
 */
public class TabSelectPopupWindow {

    private final String all = "";
    private PopupWindow mPopWindow;

    private View popView;
    private EditText editTextDate;
    private EditText editTextDateEnd;
    private EditText editTextCrop;
    private EditText editTextTab;

    /**
     * Built-in crop choices, used only when initData finds no plant list in the local database.
     */
    private String[] crops = new String[]{"水稻", "玉米", "马铃薯", "蔬菜", "大豆", "杂食性"};
    /**
     * Only read on the jinayi path, which reloads it from the database before each table dialog.
     */
    private String[] tabArrays = new String[]{"马铃薯甲虫监测调查表"};


    /**
     * Dates are kept as text in activity.dfDate format; setData copies them into the inputs and
     * the select button writes the inputs back here.
     */
    public String defaultDate;
    public String defaultEndDate;
    private String defaultCrop;
    private String defaultTab;

    private DateTimeTool dateTimeTool;

    //网点ID
    private EditText editTextNetId;

    /**
     * Starts as the saved NetID; for user type 2 it becomes the first entry of NetIDList. The net
     * ID dialog changes it at once, and an intent "netId" extra overrides it when the request is
     * built.
     */
    private String netId;
    /**
     * Cleared by either web callback only after that callback has run, so the first query's
     * empty-result and failure toasts are never shown.
     */
    private boolean firstIn = true;
    /**
     * Set in showPopupWindow for user types 2 and 4; it makes the table picker list tables for one
     * fixed task category instead of for the chosen crop.
     */
    private boolean jinayi = false;

    private AlertDialogUtil alertDialogUtil;
    /**
     * Comma-split NetIDList, filled only for user type 2, and used as the choices of the net ID
     * dialog.
     */
    String[] arrayList;
    private MapActivity activity;

    public TabSelectPopupWindow(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * The start date comes from the first entry of one of two DateTimeTool cycle lists, picked by
     * user type, and the end date is today in dfDate format. Crop and table start empty until
     * setSelectData or a submit fills them.
     */
    public void initData() {
        netId = SharedPreUtil.read("NetID");
        if (SharedPreUtil.read("nUserType").equals("4") || SharedPreUtil.read("nUserType").equals("2")) {
            defaultDate = DateTimeTool.getJianYiCycleTimes().get(0);
            defaultEndDate = activity.dfDate.format(new Date());
        } else {
            defaultDate = DateTimeTool.getCycleTimes().get(0);
            defaultEndDate = activity.dfDate.format(new Date());
        }
        defaultCrop = "";
        defaultTab = "";

        if (SharedPreUtil.read("nUserType").equals("2")) {
            arrayList = SharedPreUtil.read("NetIDList").split(",");
            if (arrayList == null || arrayList.length == 0) {
                return;
            }
            // A stored list "A,B" gives netId "A".
            netId = arrayList[0];
        }

        // Anchor whose screen position places the popup in showPopupWindow.
        popView = activity.findViewById(R.id.view_tab_select);
        dateTimeTool = new DateTimeTool(activity);
        alertDialogUtil = new AlertDialogUtil(activity);

        // The database helper is closed right after the read. The crop list is replaced only by a
        // non-empty result.
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        String[] plantListForMe = util.getPlantListForMe();
        util.close();
        if (plantListForMe != null && plantListForMe.length > 0) {
            crops = plantListForMe;
        }
    }


    public void showPopupWindow() {
        if (mPopWindow == null) {
            View view = View.inflate(activity, R.layout.view_popup_window_tab, null);
            // Created once and reused. Passing true makes the window focusable, so it takes key
            // events such as back.
            mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // User types 2 and 4 get a fixed crop label and no crop row. The net ID row appears
            // only for type 2 with more than one ID to choose from.
            if (SharedPreUtil.read("nUserType").equals("2") || SharedPreUtil.read("nUserType").equals("4")) {
                jinayi = true;
                defaultCrop = "全部";
                view.findViewById(R.id.ll_crop).setVisibility(View.GONE);

                if (SharedPreUtil.read("nUserType").equals("2") && arrayList != null && arrayList.length > 1)
                    view.findViewById(R.id.ll_netid).setVisibility(View.VISIBLE);
            }
            initPopupWindow(view);
        }
        // Runs on every show, so reopening drops edits that were never submitted and shows the
        // last submitted values.
        setData();
        int[] location = new int[2];
        popView.getLocationOnScreen(location);

        // The width was given as MATCH_PARENT (-1), so getWidth returns -1 and x is the anchor's
        // left edge plus one pixel; y is the anchor's top.
        mPopWindow.showAtLocation(popView, Gravity.NO_GRAVITY, location[0] - mPopWindow.getWidth(), location[1]);
        mPopWindow.update();
    }

    /**
     * A table name is never shown without a crop: an empty defaultCrop clears the table input even
     * when defaultTab is set.
     */
    private void setData() {

        editTextDate.setText(defaultDate);
        editTextDateEnd.setText(defaultEndDate);
        editTextCrop.setText(defaultCrop);
        editTextTab.setText(defaultTab);
        editTextNetId.setText(netId);
        if (defaultCrop.equals("")) {
            editTextTab.setText("");
        }

    }

    /**
     * All five inputs share one down-arrow drawable and one click listener, so tapping an input
     * opens a picker rather than acting as plain text entry.
     */
    private void initPopupWindow(View view) {
        editTextDate = view.findViewById(R.id.et_date);
        editTextDateEnd = view.findViewById(R.id.et_date_end);
        editTextCrop = view.findViewById(R.id.et_crop);
        editTextTab = view.findViewById(R.id.et_tab);
        editTextNetId = view.findViewById(R.id.et_netid);
        Drawable drawableDown = activity.getResources().getDrawable(R.mipmap.icon_down);
        // setCompoundDrawables draws with the drawable's own bounds, so bounds must be set first;
        // here they are half the minimum size.
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth() / 2, drawableDown.getMinimumHeight() / 2);
        editTextDate.setCompoundDrawables(null, null, drawableDown, null);
        editTextCrop.setCompoundDrawables(null, null, drawableDown, null);
        editTextTab.setCompoundDrawables(null, null, drawableDown, null);
        editTextDateEnd.setCompoundDrawables(null, null, drawableDown, null);
        editTextNetId.setCompoundDrawables(null, null, drawableDown, null);
        editTextDate.setOnClickListener(listener);
        editTextDateEnd.setOnClickListener(listener);
        editTextCrop.setOnClickListener(listener);
        editTextTab.setOnClickListener(listener);
        editTextNetId.setOnClickListener(listener);
        view.findViewById(R.id.btn_select).setOnClickListener(listener);
        view.findViewById(R.id.rl_pop_view).setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the popup's outer layout closes it without submitting.
                case R.id.rl_pop_view:
                    mPopWindow.dismiss();
                    break;
                case R.id.et_date:
                    dateTimeTool.showDatePickerDialog(editTextDate);
                    break;
                case R.id.et_date_end:
                    dateTimeTool.showDatePickerDialog(editTextDateEnd);
                    break;
                case R.id.et_crop:
                    // Picking the current value returns early and keeps the chosen table. Any
                    // other value clears the table, because table choices depend on the crop.
                    alertDialogUtil.showDialogCanBack(editTextCrop, "选择类型", crops, new ResultBack() {
                        @Override
                        public void onResultBack(Object object) {
                            if (object.toString().equals(editTextCrop.getText().toString()))
                                return;
                            editTextCrop.setText(object.toString());
                            if (object.toString().equals(""))
                                editTextTab.setText("");
                            else
                                editTextTab.setText("");
                        }
                    });
                    break;
                case R.id.et_netid:
                    // netId changes as soon as a value is picked, unlike the other filters, which
                    // are stored only on submit.
                    alertDialogUtil.showDialogCanBack(editTextNetId, "选择网点编号", arrayList, new ResultBack() {
                        @Override
                        public void onResultBack(Object object) {
                            if (object.toString().equals(editTextNetId.getText().toString()))
                                return;
                            editTextNetId.setText(object.toString());
                            netId = object.toString();
                        }
                    });
                    break;
                case R.id.et_tab:
                    // Lists tables for a fixed task category whatever the crop, refreshing
                    // tabArrays on each tap.
                    if (jinayi) {
                        SystemDataBaseUtil util = new SystemDataBaseUtil();
                        tabArrays = util.getTabnotOnlyone("检疫任务");
                        util.close();
                        alertDialogUtil.showDialog(editTextTab, "选择调查表", tabArrays);
                        return;
                    }

                    // Other users must choose a crop first. The table list is loaded for that
                    // crop, and no dialog opens when it is null.
                    String crop = editTextCrop.getText().toString();
                    if (crop.equals("")) {
                        activity.makeToast("请先选择类型");
                        return;
                    }

                    SystemDataBaseUtil util = new SystemDataBaseUtil();
                    String[] tabTypes = util.getTabnotOnlyone(crop);
                    util.close();

                    if (tabTypes != null) {
                        alertDialogUtil.showDialog(editTextTab, "选择调查表", tabTypes);
                    }
                    break;
                case R.id.btn_select:
                    // The start must not be later than the end; equal dates pass because after is
                    // strict. A parse failure is only logged and the check is skipped.
                    try {
                        Date date = activity.dfDate.parse(editTextDate.getText().toString());
                        Date endDate = activity.dfDate.parse(editTextDateEnd.getText().toString());
                        if (date.after(endDate)) {
                            activity.makeToastLong("开始日期不能大于结束日期");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (editTextTab.getText().toString().equals("")) {
                        activity.makeToastLong("请选择调查表");
                        return;
                    }
                    if (editTextTab.getText().toString().equals("")) {
                        activity.makeToastLong("请选择调查表");
                        return;
                    }
                    // The inputs are stored before the request because getUploadInfoForPosition
                    // reads these fields, not the inputs.
                    defaultCrop = editTextCrop.getText().toString();
                    defaultEndDate = editTextDateEnd.getText().toString();
                    defaultDate = editTextDate.getText().toString();
                    defaultTab = editTextTab.getText().toString();
                    // The loading dialog is dismissed by both web callbacks.
                    activity.showDialog("正在查询");
                    getUploadInfoForPosition();
                    mPopWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Presets crop and table. The date range is replaced only when the launching intent carries
     * both startTime and endTime; if just one is present the dates stay as they are.
     */
    public void setSelectData(String defaultCrop, String defaultTab) {
        this.defaultCrop = defaultCrop;
        this.defaultTab = defaultTab;
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        if (startTime != null && endTime != null) {
            defaultDate = startTime;
            defaultEndDate = endTime;
        }
    }

    /**
     * Also serves as the marker that showAreaInfo has already looked up its views.
     */
    public TextView tv_tab;


    /**
     * With no table chosen, or no rule found for it, the table name sent is "0" and SurveyType is
     * empty. Intent extras tabName and netId take precedence over the chosen values.
     */
    public void getUploadInfoForPosition() {
        // Closes any open popup on the shape layer before the points are reloaded.
        activity.mapManager.shpUtil.dismissPop();
        String tabName = "0";
        String SurveyType = "";
        if (!defaultTab.equals("")) {
            SystemDataBaseUtil util = new SystemDataBaseUtil();
            TaskRule taskRule = util.queryRules(defaultTab, "");
            util.close();
            if (taskRule != null) {
                tabName = taskRule.TableName;
                SurveyType = "" + taskRule.SurveyType;
            }
        }
        String tabName2 = activity.getIntent().getStringExtra("tabName");
        if (tabName2 != null)
            tabName = tabName2;

        List<WebParam> params = new ArrayList<>();
        String netIdN = activity.getIntent().getStringExtra("netId");
        if (netIdN != null)
            params.add(new WebParam("strNetID", netIdN));
        else
            params.add(new WebParam("strNetID", netId));
        params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
        params.add(new WebParam("strTableName", tabName));
        // The times padded onto the dates widen the range to whole days, so the end day is
        // included.
        params.add(new WebParam("starttime", defaultDate + " 00:00:00"));
        params.add(new WebParam("endtime", defaultEndDate + " 23:59:59"));
        params.add(new WebParam("SurveyType", SurveyType));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetUploadInfoForPosition2020", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String result) {
                // parse runs before firstIn is cleared, so an empty first result shows no toast.
                activity.dismissDialog();
                parse(result);
                firstIn = false;
            }

            @Override
            public void webserviceCallFailed(String methodName, String error) {
                activity.dismissDialog();
                // On failure an empty list with point type 0 goes to the map, and the area panel
                // is hidden.
                List<TabPosition> objs = new ArrayList<>();
                activity.mapManager.shpUtil.addTabPoints(objs, 0);
                inVisibleArea();
                if (!firstIn)
                    activity.makeToast("查询失败");

                firstIn = false;
            }


        });
    }

    /**
     * Reads TabArea, then ResultList, then PointType. When no table was chosen, crop and table
     * names are taken from the response's type and typeName fields and written into any point
     * whose PlantStyle or TabName is empty. A JSONException ends parsing at that point: points
     * read so far are still plotted, and pointType stays 0 if it was not reached. A missing
     * TabArea therefore plots nothing.
     */
    public void parse(String result) {
        int pointType = 0;
        List<TabPosition> objs = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject tabArea = json.getJSONObject("TabArea");
            showAreaInfo(tabArea);
            JSONArray array = json.getJSONArray("ResultList");
            if (defaultTab.equals("")) {
                defaultCrop = json.getString("type");
                defaultTab = json.getString("typeName");
            }
            pointType = json.getInt("PointType");
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                TabPosition tabPosition = gson.fromJson(array.getJSONObject(i).toString(), TabPosition.class);
                if (tabPosition.PlantStyle.equals(""))
                    tabPosition.PlantStyle = defaultCrop;
                if (tabPosition.TabName.equals(""))
                    tabPosition.TabName = defaultTab;
                objs.add(tabPosition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty-result toast is skipped for the first query.
        if (objs.size() == 0 && !firstIn) {
            activity.makeToastLong("无查询结果");
        }
        // Called even with an empty list, using the point type from the response or 0.
        activity.mapManager.shpUtil.addTabPoints(objs, pointType);
    }

    private LinearLayout ll_area;

    /**
     * Looks the panel up lazily because it may be called before showAreaInfo ever ran.
     */
    private void inVisibleArea() {
        if (ll_area == null)
            ll_area = (LinearLayout) activity.findViewById(R.id.ll_area);
        ll_area.setVisibility(View.GONE);
    }

    private TextView tv_area_total;
    private TextView tv_area;
    TextView tv_monitor_area;

    /**
     * Views are looked up once. All texts are rendered as HTML. A missing required key throws
     * before any view changes, and the exception is logged.
     */
    private void showAreaInfo(JSONObject json) {
        if (tv_tab == null) {
            ll_area = (LinearLayout) activity.findViewById(R.id.ll_area);
            tv_tab = activity.findViewById(R.id.tv_tab);
            tv_area_total = activity.findViewById(R.id.tv_area_total);
            tv_area = activity.findViewById(R.id.tv_area);
            tv_monitor_area = (TextView) activity.findViewById(R.id.tv_monitor_area);

        }
        try {
            String tabName = json.getString("tabOtherName");
            String totalArea = json.getString("totalArea");
            String addArea = json.getString("addArea");
            // The monitor line is hidden first and shown again only when the key is present and
            // non-empty.
            tv_monitor_area.setVisibility(View.GONE);
            if (json.has("MonitorArea")) {
                String monitor_area = json.getString("MonitorArea");
                if (!monitor_area.equals("")) {
                    tv_monitor_area.setVisibility(View.VISIBLE);
                    tv_monitor_area.setText(Html.fromHtml(monitor_area));
                }

            }
            // When all three texts are empty, the whole panel is hidden; otherwise each area line
            // is hidden on its own when empty.
            if (totalArea.equals("") && tabName.equals("") && addArea.equals("")) {
                ll_area.setVisibility(View.GONE);

                return;
            }
            ll_area.setVisibility(View.VISIBLE);
            tv_tab.setText(Html.fromHtml(tabName));
            if (totalArea.equals("")) {
                tv_area_total.setVisibility(View.GONE);

            } else {
                tv_area_total.setText(Html.fromHtml(totalArea));
                tv_area_total.setVisibility(View.VISIBLE);
            }
            if (addArea.equals("")) {
                tv_area.setVisibility(View.GONE);

            } else {
                tv_area.setText(Html.fromHtml(addArea));
                tv_area.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
