/*
 * Shows the user's task list. A background thread reads task rules through SystemDataBaseUtil into
 * top-level groups, then the Handler builds the expandable list and starts a "SearchMyTask" web
 * request that fills the "定制任务" group with missions from the server. When activity.cebaoUser() is
 * true, a left list of plant types drives a right list of task tables, and each table is tagged
 * with a status computed from its rules. The host activity must be supplied through setActivity
 * before the view loads, because loading, dialogs, toasts and navigation all go through it.
 */
package com.ixnonix.app.tasktab.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.TabGroupAdapter;
import com.ixnonix.app.adapter.TabTypeAdater;
import com.ixnonix.app.adapter.TaskExpandableListAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Mission;
import com.ixnonix.app.entity.MyTask;
import com.ixnonix.app.entity.TaskPlantType;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.fragment.BaseFragment;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.MissionActivity;
import com.ixnonix.app.tasktab.TaskTabListActivity;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.CustomerExpandableListView;
import com.ixnonix.app.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskFragment extends BaseFragment {
    @BindView(R.id.lv_left)
    MyListView lvLeft;
    @BindView(R.id.lv_right)
    MyListView lvRight;
    @BindView(R.id.ex_list_view)
    CustomerExpandableListView exListView;
    /**
     * Host activity. viewLoad and the Handler call it without a null check, so setActivity has to
     * run before the view loads.
     */
    private MyTaskActivity activity;
    /**
     * Selected row of lvLeft, used as an index into taskPlantList. updatePlantData reads it
     * without a bounds check, so it must stay below taskPlantList.size().
     */
    private int plantIndex = 0;//植物索引
    private TaskExpandableListAdapter adapter;
    /**
     * Top-level groups of exListView. initTaskData appends to it on the worker thread, and
     * loadMissionTask later sets the tabList of its "定制任务" entry.
     */
    private List<MyTask> myTasks = new ArrayList<>();
    //主页面选项
    private List<TaskPlantType> taskPlantList = new ArrayList<>();
    private TabTypeAdater plantAdater;
    /**
     * Backing list of tabGroupAdapter. updatePlantData clears and refills it in place, so the
     * adapter keeps seeing the same list instance.
     */
    private List<TaskTab> tabList = new ArrayList<TaskTab>();
    public TabGroupAdapter tabGroupAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public void setActivity(MyTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_task, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initView(View rootView) {
        initView();
    }

    @Override
    protected void viewLoad() {
        // The dialog stays up until the web request in loadMissionTask reports success or failure;
        // both callbacks dismiss it.
        activity.showDialog("加载中");
        loadMyTask();
    }

    @Override
    protected void refreshLoad() {
        // refresh is static, so setting it from anywhere causes exactly one full status recompute
        // here, after which it is cleared.
        if (refresh) {
            updateTabStatue();
            refresh = false;
        }
    }

    /**
     * Receives the message sent once initTaskData has finished on the worker thread, and does all
     * adapter and view work here. The message code is not checked.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (activity.cebaoUser()) {
                initCebaoData();
            }
            adapter = new TaskExpandableListAdapter(activity, myTasks);
            exListView.setAdapter(adapter);
            if (!activity.cebaoUser()) {
                setCheckVisible(false);
            }
            // Started only after the adapter exists, because the success callback calls
            // adapter.notifyDataSetChanged.
            loadMissionTask();
            return false;
        }
    });

    /**
     * 初始化左侧菜单
     * 并且判断有没有任务显示到右边
     */
    private void initCebaoData() {
        // With an empty plant list the adapter is still attached and the toggle still shown.
        // updatePlantData is skipped because it indexes taskPlantList with plantIndex.
        plantAdater = new TabTypeAdater(activity, taskPlantList);
        lvLeft.setAdapter(plantAdater);
        tvCheck.setVisibility(View.VISIBLE);
        if (taskPlantList.size() == 0) {
            return;
        }
        updatePlantData();
    }

    private void initView() {
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                plantIndex = i;
                updatePlantData();
            }
        });
        tabGroupAdapter = new TabGroupAdapter(activity, tabList);
        lvRight.setAdapter(tabGroupAdapter);
        // Every branch returns true, so group clicks never expand a group. The three named groups
        // launch screens, and any other group closes the menu panel.
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                MyTask task = myTasks.get(i);
                // Opens MissionActivity with the tabs stored by loadMissionTask, or shows a toast
                // when that list has no entries.
                if (task.taskName.equals("定制任务")) {
                    if (task.tabList.size() == 0) {
                        activity.makeToast("暂无定制任务");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, MissionActivity.class);
                        intent.putExtra("taskType", "定制任务");
                        intent.putExtra("tabList", (Serializable) myTasks.get(i).tabList);
                        activity.startActivity(intent);
                    }
                    return true;
                }
                if (task.taskName.equals("检疫任务")) {
                    // When activity.isDoubleClick() is true the click is consumed without
                    // launching anything.
                    if (activity.isDoubleClick())
                        return true;
                    Intent intent = new Intent();
                    intent.setClass(activity, TaskTabListActivity.class);
                    intent.putExtra("tabName", "检疫任务");
                    intent.putExtra("tabType", "检疫任务");
                    activity.startActivity(intent);
                    return true;
                }
                if (task.taskName.equals("未知病虫测报")) {
                    if (activity.isDoubleClick())
                        return true;
                    SystemDataBaseUtil sdUtil = new SystemDataBaseUtil();
                    List<TaskRule> rules = sdUtil.queryRulesByType("未知病虫测报");
                    sdUtil.close();
                    // With exactly one rule, the collection form for that rule opens directly, but
                    // only if activity.hasLocation() is true. With zero or several rules the list
                    // screen opens instead.
                    if (rules.size() == 1) {
                        if (!activity.hasLocation()) {
                            return true;
                        }
                        TaskRule rule = rules.get(0);
                        Intent intent = new Intent();
                        intent.setClass(activity, TaskTableCollectActivity.class);
                        intent.putExtra("tabName", rule.TableCharName);
                        intent.putExtra("sqlName", rule.TableName);
                        intent.putExtra("tabType", rule.PlantName);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, TaskTabListActivity.class);
                        intent.putExtra("tabName", "未知病虫测报");
                        intent.putExtra("tabType", "未知病虫测报");
                        activity.startActivity(intent);
                    }
                    return true;
                }
                setCheckVisible(false);
                return true;
            }
        });
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }


    /**
     * Marks only the plantIndex row as checked and fills in statuses still at -1 for that plant's
     * tables. It then copies those tables into tabList and tells the adapter which plant it shows.
     * Example: with three plants and plantIndex 1, isCheck becomes false, true, false.
     */
    private void updatePlantData() {
        tabList.clear();
        for (int i = 0; i < taskPlantList.size(); i++) {
            taskPlantList.get(i).isCheck = plantIndex == i;
        }
        plantAdater.notifyDataSetChanged();
        for (int i = 0; i < taskPlantList.get(plantIndex).tabList.size(); i++) {
            TaskTab tab = taskPlantList.get(plantIndex).tabList.get(i);
            // -1 marks a status not yet computed. Each computed value is stored on the TaskTab, so
            // later selections of the same plant skip the database lookups.
            if (tab.taskStatue == -1) {
                taskPlantList.get(plantIndex).tabList.get(i).taskStatue = getTaskStatue(tab.tabItems);
            }
        }
        tabList.addAll(taskPlantList.get(plantIndex).tabList);
        tabGroupAdapter.setType(taskPlantList.get(plantIndex).name);
        tabGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Recomputes every table of every plant, ignoring stored values. tabGroupAdapter is null until
     * initView has run, hence the check.
     */
    public void updateTabStatue() {
        for (int j = 0; j < taskPlantList.size(); j++) {
            for (int i = 0; i < taskPlantList.get(j).tabList.size(); i++) {
                TaskTab tab = taskPlantList.get(j).tabList.get(i);
                taskPlantList.get(j).tabList.get(i).taskStatue = getTaskStatue(tab.tabItems);
            }
        }
        if (tabGroupAdapter != null) {
            tabGroupAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_check)
    public void onViewClicked() {
        // Acts as a toggle. Showing the panel also collapses every group of exListView.
        if (viewList.getVisibility() == View.VISIBLE) {
            setCheckVisible(false);
        } else {
            setCheckVisible(true);
            for (int i = 0; i < myTasks.size(); i++) {
                exListView.collapseGroup(i);
            }
        }
    }

    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.ll_list)
    RelativeLayout viewList;
    Unbinder unbinder;


    /**
     * Database reads run off the main thread, and the message hands control back to the Handler.
     */
    private void loadMyTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTaskData();
                handler.sendEmptyMessage(1001);
            }
        }).start();

    }

    /**
     * Status values returned by getTaskStatue.
     */
    public static final int noTask = 0;
    public static final int chekIng = 1;


    /**
     * 任务状态
     * 0=无任务
     * 1=进行中
     */
    private int getTaskStatue(List<String> images) {
        // Each string is looked up as a table name with queryRules, and names with no rule are
        // skipped. The result becomes chekIng at the first rule with isInCycle set. Example: for
        // [a, b], where a has no rule and b's rule is in cycle, the result is 1. An empty list
        // gives 0.
        SystemDataBaseUtil sdUtil = new SystemDataBaseUtil();
        int statue = noTask;
        for (String tabName : images) {
            TaskRule rule = sdUtil.queryRules(tabName, "");
            if (rule == null)
                continue;
            if (rule.isInCycle) {
                statue = chekIng;
                break;
            }
        }
        sdUtil.close();
        return statue;
    }

    /**
     * Static, so it is shared by all instances. refreshLoad consumes it.
     */
    public static boolean refresh = false;

    /**
     * 设置显示左侧菜单
     */
    private void setCheckVisible(boolean isShow) {
        if (isShow) {
            viewList.setVisibility(View.VISIBLE);
            tvCheck.setBackgroundResource(R.drawable.bg_task_type_select);
        } else {
            viewList.setVisibility(View.GONE);
            tvCheck.setBackgroundResource(R.drawable.bg_task_type);
        }
    }


    /**
     * 初始化任务数据
     */
    private void initTaskData() {
        // Plant data is loaded only for cebao users; otherwise taskPlantList stays empty. The
        // field is replaced here, which is why initCebaoData builds plantAdater only after this
        // has run.
        if (activity.cebaoUser()) {
            SystemDataBaseUtil sdUtil = new SystemDataBaseUtil();
            taskPlantList = sdUtil.getCheckTasks();
            sdUtil.close();
        }

        SystemDataBaseUtil sdUtil = new SystemDataBaseUtil();
        //检疫任务列表
        int count = 0;
        List<TaskRule> checkRules = sdUtil.queryRulesByType("检疫任务");
        for (TaskRule rule : checkRules) {
            if (rule.isInCycle) {
                count++;
            }
        }
        if (checkRules.size() > 0) {
            MyTask checkTask = new MyTask("检疫任务", count);
            myTasks.add(checkTask);
        }
        //添加定制任务列表
        MyTask myTask = new MyTask("定制任务");
        myTasks.add(myTask);

        List<TaskRule> rules = sdUtil.queryRulesByType("未知病虫测报");
        if (rules.size() > 0) {
            MyTask myTask1 = new MyTask("未知病虫测报");
            myTasks.add(myTask1);
        }
        sdUtil.close();
    }

    private void loadMissionTask() {
        List<WebParam> params = new ArrayList<WebParam>();
        // The request sends the stored "NetID" preference as the netid parameter.
        params.add(new WebParam("netid", SharedPreUtil.read("NetID")));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "SearchMyTask", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String s, String s1) {
                activity.dismissDialog();
                // Each parsed mission becomes a tab and is also saved through updateMission as a
                // rule. The rule has isInCycle true, Rtype "3", and its TableName ends in "定制任务".
                List<TaskTab> tempList = new ArrayList<>();
                SystemDataBaseUtil sdUtil = new SystemDataBaseUtil();
                try {
                    JSONArray jsonArray = new JSONArray(s1);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Mission mission = gson.fromJson(jsonObject.toString(), Mission.class);
                        if (mission != null) {
                            TaskTab taskTab = new TaskTab(mission.typename);
                            taskTab.mission = mission;
                            tempList.add(taskTab);
                            TaskRule rule = new TaskRule();
                            rule.PlantName = mission.type;
                            rule.TableName = mission.TableName + "定制任务";
                            rule.CycleStart = mission.MissionStartDatetime;
                            rule.CycleEnd = mission.MissionEndDatetime;
                            rule.isInCycle = true;
                            rule.CNum = mission.count;
                            rule.Rtype = "3";
                            sdUtil.updateMission(rule);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sdUtil.close();
                // Replaces the tab list of the "定制任务" group wholesale with this response's
                // missions.
                for (int i = 0; i < myTasks.size(); i++) {
                    if (myTasks.get(i).taskName.equals("定制任务")) {
                        myTasks.get(i).tabList = tempList;
                    }
                }
                adapter.notifyDataSetChanged();
                // The toast appears only when at least one mission was parsed.
                if (tempList.size() > 0) {
                    activity.makeToast(activity.getResources().getString(R.string.taskmessage));
                }

            }

            @Override
            public void webserviceCallFailed(String s, String s1) {
                // Failure only dismisses the dialog, so the "定制任务" group keeps its previous tab
                // list.
                activity.dismissDialog();
            }
        });
    }
}
