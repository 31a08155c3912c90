/*
 * Shows how much one user has reported over a date range, loaded from the "GetCeBaoUploadInfoBack"
 * web service as a JSON list of tables. The user name and network ID come from the Intent. The
 * default range comes from DateTimeTool.getCycleTimes() and is kept in defaultDate and
 * defaultEndDate, which the request, the header text, the popup and every screen opened from here
 * all read. Tapping the search area opens a popup where a new range can be picked. Confirming a
 * valid range updates those two fields and loads the list again. Tapping a row opens
 * TabRecordActivity for that table with the same range and network ID.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.TabInfoAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.tasktab.TabRecordActivity;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUploadCountActivity extends BaseActivity {
    //business
    WebServiceRequest webServiceRequest;
    @BindView(R.id.tv_date_total)
    TextView tvDateTotal;
    @BindView(R.id.list_view_task_total)
    ListView listViewTaskTotal;
    TabInfoAdapter adapter;
    String name;
    String netId;
    //date
    private DateTimeTool dateTimeTool;

    //pop
    private PopupWindow mPopWindow;
    private View popView;
    private EditText editTextDate, editTextDateEnd;
    /**
     * Current range as plain date text; they stay empty if getCycleTimes() does not return exactly
     * two entries.
     */
    String defaultDate = "", defaultEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_upload_count);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        name = getIntent().getStringExtra("name");
        netId = getIntent().getStringExtra("netId");
        // The screen title is the user name from the Intent followed by a fixed label.
        initTileView(name + "测报统计");
        List<String> list = DateTimeTool.getCycleTimes();
        if (list.size() == 2) {
            defaultDate = list.get(0);
            defaultEndDate = list.get(1);
        }
        webServiceRequest = new WebServiceRequest(); // 实例化web请求对象
        dateTimeTool = new DateTimeTool(this);
        dateTimeTool.setLimit(false);
        tvDateTotal.setText(defaultDate + " 至 " + defaultEndDate);

        // Each row of the adapter is a JSONObject whose "tablename", "type" and "sqlName" values
        // are forwarded; if any key is missing, the exception is caught and nothing opens.
        listViewTaskTotal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Returns early on a rapid second tap, so the record screen is not started
                    // twice.
                    if (isDoubleClick())
                        return;
                    Intent intent = new Intent();
                    intent.setClass(UserUploadCountActivity.this, TabRecordActivity.class);
                    JSONObject jsonObject = (JSONObject) adapter.getItem(position);
                    intent.putExtra("tabName", jsonObject.getString("tablename"));
                    intent.putExtra("tabType", jsonObject.getString("type"));
                    intent.putExtra("sqlName",jsonObject.getString("sqlName"));
                    // The range forwarded is the one last applied from the popup, not any
                    // unconfirmed text in its fields.
                    intent.putExtra("startTime", defaultDate);
                    intent.putExtra("endTime", defaultEndDate);
                    intent.putExtra("netid", netId);
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getCeBaoUploadInfo();
    }

    //地图详情
    public void ToMap(String type, String typeName, String tabName) {
        // Opens the map screen with the given type and table plus this screen's current range,
        // network ID and user name.
        Intent intent = new Intent(UserUploadCountActivity.this, MapActivity.class);
        intent.putExtra("type", type);//type 种类
        intent.putExtra("typeName", typeName);
        intent.putExtra("tabName", tabName);
        intent.putExtra("startTime", defaultDate);
        intent.putExtra("endTime", defaultEndDate);
        intent.putExtra("netId", netId);
        intent.putExtra("name", name);
        startActivity(intent);
    }


    /**
     * The range is sent with times added, covering from the first second of the start day to the
     * last second of the end day, so both end dates are included.
     */
    private void getCeBaoUploadInfo() {
        showDialog("加载中...");
        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("strNetID", netId));
        // The user type is read from shared preferences, not from the Intent.
        webParams.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
        webParams.add(new WebParam("startTime", defaultDate + " 00:00:00"));
        webParams.add(new WebParam("endTime", defaultEndDate + " 23:59:59"));
        // dismissDialog() runs in both callbacks, so the loading dialog closes whether the call
        // succeeds or fails.
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetCeBaoUploadInfoBack",
                webParams, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String methodName, String result) {
                        dismissDialog();
                        getCeBaoUploadInfoTrue(result);
                    }

                    @Override
                    public void webserviceCallFailed(String methodName, String result) {
                        dismissDialog();
                        makeToast("加载失败");
                    }
                });

    }

    private void getCeBaoUploadInfoTrue(String result) {
        JSONArray mArrays = new JSONArray();
        try {
            // A parse error or a missing "mListCeBaoUploadEntity" key shows a failure message and
            // leaves the current list as it is.
            JSONObject mJson = new JSONObject(result);
            mArrays = mJson.getJSONArray("mListCeBaoUploadEntity");
        } catch (Exception e) {
            e.printStackTrace();
            makeToast("加载失败");
            return;
        }

        if (mArrays != null) {
            // An empty array still builds a new adapter, so the list is cleared and the user is
            // also told there is nothing reported.
            if (mArrays.length() == 0) {
                makeToast("无上报信息");
            }
            // A new adapter is made on every load, replacing the old one that the item click
            // handler reads through the adapter field.
            adapter = new TabInfoAdapter(UserUploadCountActivity.this, mArrays);
            listViewTaskTotal.setAdapter(adapter);
        }
    }

    @OnClick(R.id.ll_search_total)
    public void onViewClicked() {
        showPopupWindow();
    }

    //popwindow 日期
    public void showPopupWindow() {
        // The popup and its views are made on first use and reused after that, so editTextDate and
        // editTextDateEnd exist only once this branch has run.
        if (mPopWindow == null) {
            popView = findViewById(R.id.rl_back);//底部view
            View contentView = View.inflate(this, R.layout.view_popup_window_tab_total, null);//弹窗布局
            mPopWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPopupWindow(contentView);
        }
        // The fields are reset to the applied range each time, so edits left when the popup was
        // dismissed are discarded.
        editTextDate.setText(defaultDate);
        editTextDateEnd.setText(defaultEndDate);
        // The popup fills the screen and is anchored at the centre of the rl_back view.
        mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        mPopWindow.update();
    }

    /**
     * Finds the two date fields, adds a half-size dropdown icon to the right of each, and sends
     * every click to one shared listener.
     */
    private void initPopupWindow(View contentView) {
        editTextDate = (EditText) contentView.findViewById(R.id.et_date);
        editTextDateEnd = (EditText) contentView.findViewById(R.id.et_date_end);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
        editTextDate.setCompoundDrawables(null, null, drawable, null);
        editTextDateEnd.setCompoundDrawables(null, null, drawable, null);

        editTextDate.setOnClickListener(listener);

        editTextDateEnd.setOnClickListener(listener);
        contentView.findViewById(R.id.btn_select).setOnClickListener(listener);
        contentView.findViewById(R.id.rl_pop_view).setOnClickListener(listener);
        // This layout also holds crop and table selectors, which are hidden here so that only the
        // date range can be set.
        contentView.findViewById(R.id.ll_crop).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
    }

    /**
     * One handler for both date fields, the confirm button and the backdrop, chosen by view ID.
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
                case R.id.btn_select:
                    try {
                        // A start later than the end is rejected. If either text fails to parse,
                        // the range is rejected as well and nothing is applied.
                        if (dfDate.parse(editTextDate.getText().toString()).after(dfDate.parse(editTextDateEnd.getText().toString()))) {
                            makeToastLong("开始日期不能大于结束日期");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToastLong("日期格式错误");
                        return;
                    }
                    // The fields are updated before getCeBaoUploadInfo() is called because that
                    // method reads them to build the request.
                    defaultEndDate = editTextDateEnd.getText().toString();
                    defaultDate = editTextDate.getText().toString();
                    tvDateTotal.setText(defaultDate + " 至 " + defaultEndDate);
                    getCeBaoUploadInfo();
                    mPopWindow.dismiss();
                    break;
                // Tapping the backdrop closes the popup without applying the typed dates.
                case R.id.rl_pop_view:
                    mPopWindow.dismiss();
                    break;
            }
        }
    };
}
