/*
 * Shows a list of form rules read from the local system database and opens the collection screen
 * for the one tapped. The rows are either the rules named in the "tabList" extra or, when none are
 * named, every rule of the "tabType" extra. A tap must pass a double-click guard and then
 * canCollect, which is skipped when otherTask is "1". For SurveyType 4 a HasPointDis web request
 * then decides whether to show its message or open the screen; other types open it at once. The
 * screen is started with request code 1001, and an OK result reloads the list in place.
 */
package com.ixnonix.app.tasktab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 表单列表
 */
public class TaskTabListActivity extends BaseActivity {
    /**
     * The same instance is handed to the adapter, so initData clears and refills it rather than
     * replacing it; that is why notifyDataSetChanged alone shows the new rows.
     */
    private List<TaskRule> tabList = new ArrayList<>();
    private ListView lv_view;
    private TabListAdapter adapter;
    /**
     * Table names from the "tabList" extra; null or empty switches initData to the query by type.
     */
    private List<String> list;
    private String otherTask = "0";//为 "1" 时不做采集条件检查

    /**
     * Static, so the last HasPointDis result outlives this screen; a response that fails to parse
     * opens nothing, as on a request failure.
     */
    public static int hasPoint;
    /**
     * Message from the last HasPointDis reply, shown to the user when hasPoint is 2.
     */
    public static String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_tab_list);
        // getExtras() returns null when the intent carries no extras, so this screen expects to be
        // launched with at least one extra.
        list = getIntent().getExtras().getStringArrayList("tabList");
        otherTask = getIntent().getStringExtra("otherTask");
        // A missing extra becomes "0", so canCollect runs all its checks and its equals call never
        // sees null.
        otherTask = otherTask == null ? "0" : otherTask;
        initData();
        initView();
    }

    private void initData() {
        tabList.clear();
        // Opened here and closed at the end of the method on both branches.
        SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        if (list == null || list.size() == 0) {
            //未指定表单时按类型查询全部规则
            ArrayList<TaskRule> arrayList = dataBaseUtil.queryRulesByType(getIntent().getStringExtra("tabType"));
            tabList.addAll(arrayList);
        } else {
            for (String s : list) {
                // Names with no matching rule are skipped, so the list can be shorter than the
                // names passed in.
                TaskRule rule = dataBaseUtil.queryRules(s, "");
                if (rule == null)
                    continue;
                tabList.add(rule);
            }
        }
        dataBaseUtil.close();
    }

    private void initView() {
        String title = getIntent().getStringExtra("tabName");
        if (title != null)
            initTileView(title);
        else
            initTileView("任务列表");
        lv_view = (ListView) findViewById(R.id.lv_view);
        adapter = new TabListAdapter(this, tabList);
        adapter.setTaskType(otherTask);
        lv_view.setAdapter(adapter);
        lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops a quick second tap from starting a second screen or request.
                if (isDoubleClick())
                    return;
                // On refusal canCollect has already shown its own dialog, so nothing more is done
                // here.
                if (!canCollect(tabList.get(position)))
                    return;
                TaskRule taskRule = tabList.get(position);
                if (taskRule.SurveyType == 4) {//进入前先向服务端查询 HasPointDis
                    hasPointDis(taskRule);
                } else {
                    toActivity(taskRule);
                }
            }
        });
    }

    private void hasPointDis(final TaskRule data){
        // Every callback path dismisses this dialog: parse failure, success and request failure.
        showDialog("加载中...");
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("TableName",data.TableName));
        params.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "HasPointDis", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                try {
                    JSONObject resultData = new JSONObject(result);
                    // getInt and getString throw when a key is missing or has the wrong type,
                    // which lands in the catch and opens nothing.
                    hasPoint = resultData.getInt("hasPoint");
                    message = resultData.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    return;
                }
                dismissDialog();
                // Only 2 blocks entry; any other value, such as 0 or 1, opens the screen with the
                // same extras toActivity uses.
                if (hasPoint ==2){
                    showSureDialog(message);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(TaskTabListActivity.this, TaskTableCollectActivity.class);
                    intent.putExtra("tabName", data.TableCharName);
                    intent.putExtra("sqlName", data.TableName);
                    intent.putExtra("tabType", getIntent().getStringExtra("tabType"));
                    // Code 1001 is what onActivityResult checks before reloading the list.
                    startActivityForResult(intent, 1001);
                }
            }

            @Override
            public void webserviceCallFailed(String method, String result) {
                dismissDialog();
            }
        });
    }

    //进入表格填报界面
    private void toActivity(TaskRule rule) {
        Intent intent = new Intent();
        intent.setClass(TaskTabListActivity.this, TaskTableCollectActivity.class);
        intent.putExtra("tabName", rule.TableCharName);
        intent.putExtra("sqlName", rule.TableName);
        intent.putExtra("tabType", getIntent().getStringExtra("tabType"));
        startActivityForResult(intent, 1001);
    }

    /**
     * Checks run in order: the otherTask bypass, the reporting cycle, the OnlyOne count limit,
     * then hasLocation. The first failing check shows its dialog and returns false.
     */
    private boolean canCollect(TaskRule data) {
        if (otherTask.equals("1"))
            return true;
        if (!data.isInCycle) {
            showSureDialog("不在测报时间内,无法调查");
            return false;
        }
        if (data.OnlyOne == 1) {
            DataBaseUtil dataBaseUtil = new DataBaseUtil();
            int count = dataBaseUtil.queryLocaNum(SharedPreUtil.read("NetID"), data.TableName, "0");
            dataBaseUtil.close();

            //本地表数量 + CNum 与上限 RNum 比较
            if (count + data.CNum < data.RNum) {
                //未达到上限，可以填报
            } else {
                showSureDialog(getBaseContext().getResources().getString(R.string.limitMaxTab));
                return false;
            }
        }


        // Final gate from the base activity; its result is returned unchanged.
        return hasLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the collection screen reloads the rows; a cancel leaves the list
        // as it was.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            //采集成功，刷新列表
            initData();
            adapter.notifyDataSetChanged();
        }
    }
}
