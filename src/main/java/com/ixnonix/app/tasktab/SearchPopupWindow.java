/*
 * Builds and shows a full-screen filter popup over the task activity, where the user picks a date
 * range, a crop and a survey table, and then sends the summary web request with those values.
 * initData must run first. It fills the default fields from the cycle dates, the stored user type
 * and the plant list, and fetches the anchor view and helper tools; for user type "4" it also
 * sends the first request at once. showPopupWindow builds the window only on its first call and
 * copies the defaults into the edit boxes each time it shows. The query button checks the inputs,
 * writes them back to the public default fields that getTabName and getDate read, then sends the
 * request and closes.
 */
package com.ixnonix.app.tasktab;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixnonix.app.R;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchPopupWindow {
    private MyTaskActivity activity;
    private AlertDialogUtil alertDialogUtil;
    private EditText editTextDate, editTextDateEnd, editTextCrop, editTextTab;
    private DateTimeTool dateTimeTool;//时间选择工具类
    /**
     * Last confirmed filter values. They are copied back into the edit boxes on every show, so
     * edits not confirmed with the query button are dropped the next time the popup opens.
     */
    public String defaultDate, defaultCrop, defaultTab;
    public String defaultEndDate;
    private PopupWindow mPopWindow;
    private View popView;
    /**
     * Fallback crop list, replaced in initData when the plant table returns at least one name.
     */
    private String[] crops = {"水稻", "玉米", "马铃薯", "蔬菜", "大豆", "杂食性"};
    String[] cropTabs;
    /**
     * Starts as a fixed one-entry list and is overwritten from the database each time a type "4"
     * user opens the table picker.
     */
    private String[] tabArrays = {"马铃薯甲虫监测调查表"};

    /**
     * Set only for user type "4"; it decides whether initData sends a request straight away.
     */
    private boolean isJy = false;

    public SearchPopupWindow(MyTaskActivity context) {
        this.activity = context;
    }

    public void initData() {
        List<String> list;
        // User types "4" and "2" take their default range from getJianYiCycleTimes and all others
        // from getCycleTimes. Only a list of exactly two entries is used as start and end;
        // otherwise both dates fall back to today, formatted by the activity's dfDate.
        if (SharedPreUtil.read("nUserType").equals("4") || SharedPreUtil.read("nUserType").equals("2")) {
            list = DateTimeTool.getJianYiCycleTimes();
        } else {
            list = DateTimeTool.getCycleTimes();
        }
        if (activity instanceof MyTaskActivity && list != null && list.size() == 2) {
            defaultDate = list.get(0);
            defaultEndDate = list.get(1);
        } else {
            defaultDate = activity.dfDate.format(new Date());
            defaultEndDate = activity.dfDate.format(new Date());
        }

        defaultCrop = "";
        defaultTab = "";
        // Type "4" gets a preset table, and showPopupWindow later hides its crop row, so these
        // users choose only the table.
        if (SharedPreUtil.read("nUserType").equals("4")) {
            defaultTab = "马铃薯甲虫监测调查表";
            isJy = true;
        }
            // The plant names are read from the system database again on every initData call.
            SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
            String[] cropStr = systemDataBaseUtil.getPlantListAll();
            systemDataBaseUtil.close();
            if (cropStr != null && cropStr.length > 0) {
                crops = cropStr;
            }
        // popView is the anchor for showAtLocation; showPopupWindow looks it up again when it
        // first builds the window.
        popView = activity.findViewById(R.id.pop_view);
        // 时间选择工具类
        dateTimeTool = new DateTimeTool(activity);
        alertDialogUtil = new AlertDialogUtil(activity);

        // 请求数据
        if (isJy) {
            // Type "4" can query at once because a table is already preset; other users must pick
            // one first, since the query refuses an empty table.
            getManagerUploadSUMInfo();
        }
    }


    /**
     * 展示弹出框
     */
    public void showPopupWindow() {
        // The window and its listeners are created once and reused on later shows.
        if (mPopWindow == null) {
            popView = activity.findViewById(R.id.pop_view);
            View content = View.inflate(activity, R.layout.view_popup_window_tab_total, null);
            //PopupWindow(视图,宽度,高度)
            mPopWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            if (SharedPreUtil.read("nUserType").equals("4")) {
                content.findViewById(R.id.ll_crop).setVisibility(View.GONE);
            }
            initPopupWindow(content);
        }
        // Runs on every show, so the fields always start from the last confirmed values.
        setData();
        //相对于activity组件的位置(view,Gravity.CENTER(居中) ,x偏移,y偏移);
        mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        mPopWindow.update();
    }

    public boolean isShowingPop() {
        return mPopWindow != null && mPopWindow.isShowing();
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    private void setData() {
        editTextDate.setText(defaultDate);
        editTextDateEnd.setText(defaultEndDate);
        editTextCrop.setText(defaultCrop);
        editTextTab.setText(defaultTab);
    }

    //初始化弹出窗口
    private void initPopupWindow(View v) {
        editTextDate = (EditText) v.findViewById(R.id.et_date);
        editTextDateEnd = (EditText) v.findViewById(R.id.et_date_end);
        editTextCrop = (EditText) v.findViewById(R.id.et_crop);
        editTextTab = (EditText) v.findViewById(R.id.et_tab);
        // One drawable instance serves all four fields at half its minimum size; bounds must be
        // set, because setCompoundDrawables uses the bounds as given.
        Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
        editTextDate.setCompoundDrawables(null, null, drawable, null);
        editTextCrop.setCompoundDrawables(null, null, drawable, null);
        editTextTab.setCompoundDrawables(null, null, drawable, null);
        editTextDateEnd.setCompoundDrawables(null, null, drawable, null);

        //点击事件
        editTextDate.setOnClickListener(listener);
        editTextDateEnd.setOnClickListener(listener);
        editTextCrop.setOnClickListener(listener);
        editTextTab.setOnClickListener(listener);
        v.findViewById(R.id.btn_select).setOnClickListener(listener);
        // A tap on the rl_pop_view backdrop closes the popup without applying anything.
        v.findViewById(R.id.rl_pop_view).setOnClickListener(listener);
    }

    //监听事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_select:// 查询
                    try {
                        // A start date after the end date blocks the query, while equal dates pass
                        // because after is strict. If either text fails to parse, the exception is
                        // only logged and the query goes on.
                        if (activity.dfDate.parse(editTextDate.getText().toString()).after(activity.dfDate.parse(editTextDateEnd.getText().toString()))) {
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

                    // Values reach the defaults only after both checks pass, so getDate and
                    // getTabName reflect the last successful query.
                    defaultCrop = editTextCrop.getText().toString();
                    defaultEndDate = editTextDateEnd.getText().toString();
                    defaultDate = editTextDate.getText().toString();
                    defaultTab = editTextTab.getText().toString();
                    getManagerUploadSUMInfo();
                    mPopWindow.dismiss();
                    break;
                case R.id.et_crop://作物类型
                    alertDialogUtil.showDialogCanBack(editTextCrop, "选择类型", crops, new ResultBack() {
                        @Override
                        public void onResultBack(Object obj) {
                            // Picking the same crop again changes nothing. A different crop clears
                            // the table field, because table lists are fetched per crop.
                            if (obj.toString().equals(editTextCrop.getText().toString())) {
                                return;
                            }
                            editTextCrop.setText(obj.toString());
                            editTextTab.setText("");
                        }
                    });
                    break;
                case R.id.et_date:
                    dateTimeTool.showDatePickerDialog(editTextDate);
                    break;
                case R.id.et_date_end:
                    dateTimeTool.showDatePickerDialog(editTextDateEnd);
                    break;
                case R.id.et_tab:
                    selectTabName();
                    break;
                case R.id.rl_pop_view:
                    mPopWindow.dismiss();
                    break;
            }
        }
    };


    /**
     * 选择调查表
     */
    private void selectTabName() {

        // Type "4" users get the table list straight from the local database under a fixed task
        // name, with no crop needed.
        if (SharedPreUtil.read("nUserType").equals("4")) {
            SystemDataBaseUtil tabUtil = new SystemDataBaseUtil();
            tabArrays = tabUtil.getTabnotOnlyone("检疫任务");
            tabUtil.close();
            alertDialogUtil.showDialog(editTextTab, "选择调查表", tabArrays);
            return;
        }
        final String crop = editTextCrop.getText().toString();
        if (crop.equals("")) {
            activity.makeToast("请先选择类型");
            return;
        }
        // Other users first run activity.getTabList for the crop. On its callback the tables are
        // read from the local database by crop, and an empty result shows a load-failure toast
        // instead of the picker.
        activity.showDialog("加载中...");
        activity.getTabList(crop, new ResultBack() {
            @Override
            public void onResultBack(Object obj) {
                activity.dismissDialog();

                SystemDataBaseUtil tabUtil = new SystemDataBaseUtil();
                cropTabs = tabUtil.getAllTabsByType(crop);
                tabUtil.close();
                if (cropTabs == null || cropTabs.length == 0) {
                    activity.makeToast("加载失败");
                    return;
                }
                alertDialogUtil.showDialog(editTextTab, "选择调查表", cropTabs);
            }
        });

    }

    /**
     * 获取调查表名称
     */
    public String getTabName() {
        return defaultTab;
    }

    /**
     * 获取日期
     */
    public String getDate() {
        // Built from the confirmed defaults, not the edit boxes.
        return defaultDate + " 至 " + defaultEndDate;
    }


    /**
     * 请求上报汇总信息
     */
    private void getManagerUploadSUMInfo() {
        activity.showDialog("正在加载...");
        List<WebParam> params = new ArrayList<WebParam>();
        SystemDataBaseUtil dbu = new SystemDataBaseUtil();
        // The shown table name is mapped to its SQL table name before the request: type "4"
        // through the rules it takes its tables from, other types through the crop's tables.
        String sqTabName = SharedPreUtil.read("nUserType").equals("4") ? dbu.getSqlName(defaultTab) : dbu.getSqlByNameForAll(defaultTab);
        dbu.close();

        params.add(new WebParam("strNetID", SharedPreUtil.read("NetID")));
        params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
        params.add(new WebParam("strTableName", sqTabName));
        // The start is padded to the start of its day and the end to the end of its day, so both
        // whole days fall inside the range.
        params.add(new WebParam("starttime", defaultDate + " 00:00:00"));
        params.add(new WebParam("endtime", defaultEndDate + " 23:59:59"));
        // The response goes to the activity's own handling, not back to this class.
        activity.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetManagerUploadSUMInfo", params);
    }


}
