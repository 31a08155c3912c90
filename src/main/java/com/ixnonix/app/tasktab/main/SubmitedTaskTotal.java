/*
 * Shows a list of upload summary records for a chosen date range and net id, fetched from a web
 * service, and lets the user change that filter through a full-screen popup. The constructor reads
 * the user type and net id from shared preferences, picks a default date range and wires the list
 * and search bar; the shown code fetches nothing until getCeBaoUploadInfo is called. The popup is
 * built on first use, and its select button writes defaultDate, defaultEndDate and netId back
 * before querying again. List clicks pass those same fields to TabRecordActivity, so a record
 * opens with the latest applied filter.
 */
package com.ixnonix.app.tasktab.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.TabInfoAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.tasktab.TabRecordActivity;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitedTaskTotal {
    private MyTaskActivity activity;
    private PopupWindow mPopWindow;

    private TextView textViewDate;
    private EditText editTextDate, editTextDateEnd, editTextNetId;
    private View popView, view;
    private ListView listView;

    private TabInfoAdapter adapter;

    private DateTimeTool dateTimeTool;

    private String defaultDate, defaultEndDate, netId;
    /**
     * Comma-separated net ids, filled only for user type "2"; it stays null for other types, which
     * also keeps the net id picker hidden.
     */
    String[] arrayList;
    AlertDialogUtil alertDialogUtil;

    WebServiceRequest webServiceRequest;

    public SubmitedTaskTotal(MyTaskActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.webServiceRequest = new WebServiceRequest();

        // initView must run first because initdata writes the date label that initView looks up.
        initView();
        initdata();
    }


    private void initView() {
        alertDialogUtil = new AlertDialogUtil(activity);
        textViewDate = (TextView) view.findViewById(R.id.tv_date_total);
        netId = SharedPreUtil.read("NetID");
        // For user type "2" the stored NetID is replaced by the first listed id, e.g. "A,B" gives
        // arrayList {"A","B"} and netId "A".
        if (SharedPreUtil.read("nUserType").equals("2")) {    // this user type may have several net ids
            arrayList = SharedPreUtil.read("NetIDList").split(",");
            if (arrayList == null || arrayList.length == 0) {
                return;
            }
            netId = arrayList[0];
        }
        listView = (ListView) view.findViewById(R.id.list_view_task_total);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the intent from the clicked row's JSON fields plus the current filter; a
                // missing key throws, is caught, and the click does nothing.
                try {
                    // Ignores a rapid second tap so the record screen is not started twice.
                    if (activity.isDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, TabRecordActivity.class);
                    JSONObject object = (JSONObject) adapter.getItem(position);
                    intent.putExtra("tabName", object.getString("tablename"));
                    intent.putExtra("tabType", object.getString("type"));
                    intent.putExtra("sqlName", object.getString("sqlName"));
                    intent.putExtra("SurveyType", object.getString("SurveyType"));
                    intent.putExtra("startTime", defaultDate);
                    intent.putExtra("endTime", defaultEndDate);
                    intent.putExtra("netid", netId);
                    activity.startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a loading dialog that both callbacks dismiss before handling the result.
     */
    public void getCeBaoUploadInfo() {
        activity.showDialog("正在加载...");
        List<WebParam> params = new ArrayList<WebParam>();
        params.add(new WebParam("strNetID", netId));
        params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
        // Times are appended so the range covers whole days: 00:00:00 on the start day through
        // 23:59:59 on the end day, with both end days included.
        params.add(new WebParam("startTime", defaultDate + " 00:00:00"));
        params.add(new WebParam("endTime", defaultEndDate + " 23:59:59"));
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS
                , "GetCeBaoUploadInfoBack", params, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String methodName, String json) {
                        activity.dismissDialog();
                        getCeBaoUploadInfoTrue(json);
                    }

                    @Override
                    public void webserviceCallFailed(String methodName, String json) {
                        activity.dismissDialog();
                        getCeBaoUploadInfoFalse();
                    }
                });
    }

    /**
     * Starts from an empty array, so unparsable JSON or a missing mListCeBaoUploadEntity key
     * clears the list instead of keeping stale rows.
     */
    private void getCeBaoUploadInfoTrue(String json) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonArray = jsonObject.getJSONArray("mListCeBaoUploadEntity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            adapter = new TabInfoAdapter(activity, jsonArray);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Swaps in an empty adapter so old rows disappear and clicks cannot open records from an
     * earlier query.
     */
    private void getCeBaoUploadInfoFalse() {
        JSONArray jsonArray = new JSONArray();
        adapter = new TabInfoAdapter(activity, jsonArray);
        listView.setAdapter(adapter);
    }

    private void initdata() {
        // User types "4" and "2" take their default range from getJianYiCycleTimes, all others
        // from getCycleTimes; entry 0 is the start and entry 1 the end.
        if (SharedPreUtil.read("nUserType").equals("4") || SharedPreUtil.read("nUserType").equals("2")) {
            List<String> date = DateTimeTool.getJianYiCycleTimes();
            defaultDate = date.get(0);
            defaultEndDate = date.get(1);
        } else {
            List<String> date = DateTimeTool.getCycleTimes();
            defaultDate = date.get(0);
            defaultEndDate = date.get(1);
        }

        dateTimeTool = new DateTimeTool(activity);
        dateTimeTool.setLimit(false);
        // The label shows the range as "start 至 end", the same format the select button writes
        // later.
        textViewDate.setText(defaultDate + " 至 " + defaultEndDate);

        view.findViewById(R.id.ll_search_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    private void initPopupWindow(View contentView) {
        editTextDate = (EditText) contentView.findViewById(R.id.et_date);
        editTextDateEnd = (EditText) contentView.findViewById(R.id.et_date_end);
        editTextNetId = (EditText) contentView.findViewById(R.id.et_netid);
        Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_down);
        // Draws the arrow icon at half its minimum size, e.g. a 48×48 minimum is drawn at 24×24;
        // all three fields share this one drawable.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
        editTextDate.setCompoundDrawables(null, null, drawable, null);
        editTextDateEnd.setCompoundDrawables(null, null, drawable, null);
        editTextNetId.setCompoundDrawables(null, null, drawable, null);
        editTextDate.setOnClickListener(listener);
        editTextDateEnd.setOnClickListener(listener);
        editTextNetId.setOnClickListener(listener);
        contentView.findViewById(R.id.btn_select).setOnClickListener(listener);
        contentView.findViewById(R.id.rl_pop_view).setOnClickListener(listener);
        // Hides the crop and tab sections of this shared popup layout, which this screen does not
        // use.
        contentView.findViewById(R.id.ll_crop).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
        if (arrayList != null && arrayList.length > 1) {  // net id picker only when there is a choice
            contentView.findViewById(R.id.ll_netid).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each opening refills the fields from the applied filter, so edits left unconfirmed when the
     * popup was last closed are discarded.
     */
    public void showPopupWindow() {
        // 加载popupWindow的布局文件
        if (mPopWindow == null) {
            // The popup is anchored to the activity's pop_view and centred there; the true
            // argument makes it focusable so the text fields can take input.
            popView = activity.findViewById(R.id.pop_view);
            View contentView = View.inflate(activity, R.layout.view_popup_window_tab_total, null);
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPopupWindow(contentView);
        }
        editTextDate.setText(defaultDate);
        editTextDateEnd.setText(defaultEndDate);
        editTextNetId.setText(netId);
        mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        mPopWindow.update();
    }

    /**
     * One listener serves every popup control: date fields open a date picker, the net id field
     * opens a chooser over arrayList, and tapping the background rl_pop_view closes without
     * applying.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_date:
                    dateTimeTool.showDatePickerDialog(editTextDate);
                    break;
                case R.id.et_date_end:
                    dateTimeTool.showDatePickerDialog(editTextDateEnd);
                    break;
                case R.id.et_netid:
                    alertDialogUtil.showDialog(editTextNetId, "选择网点编号", arrayList);
                    break;
                case R.id.btn_select:

                    // A start date after the end date shows a toast and keeps the popup open; if
                    // either text fails to parse, the error is only logged and the filter is still
                    // applied.
                    try {
                        DateFormat dateFormat = activity.dfDate;
                        Date date3 = dateFormat.parse(editTextDate.getText().toString());
                        Date date4 = dateFormat.parse(editTextDateEnd.getText().toString());
                        if (date3.after(date4)) {
                            activity.makeToastLong("开始日期不能大于结束日期");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The shared fields must be updated before getCeBaoUploadInfo, which reads
                    // them to build its request and which later list clicks also pass on.
                    defaultEndDate = editTextDateEnd.getText().toString();
                    defaultDate = editTextDate.getText().toString();
                    netId = editTextNetId.getText().toString();
                    textViewDate.setText(defaultDate + " 至 " + defaultEndDate);
                    getCeBaoUploadInfo();
                    mPopWindow.dismiss();
                    break;
                case R.id.rl_pop_view:
                    mPopWindow.dismiss();
                    break;
            }
        }
    };
}
