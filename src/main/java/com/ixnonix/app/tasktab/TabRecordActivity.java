/*
 * Lists the upload records of one table over a date range, fetched from the
 * QueryUploadRecordMoreInfo web service. onCreate reads the intent extras, builds a single-column
 * list, shows a progress dialog and sends the request. A non-empty response is parsed on a
 * background thread by TabUtil, which also saves the rows locally, and the rows come back through
 * handler, which replaces dataList. Tapping a row opens TaskTableUpdateActivity for result 1001.
 * On return, a delete flag removes the tapped row and is passed back to the caller, and a null
 * result reloads the list.
 */
package com.ixnonix.app.tasktab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.TabRecorAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.tasktab.report.TaskTableUpdateActivity;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;
import com.ixnonix.app.xml.TaskEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上报记录
 */
public class TabRecordActivity extends WebServiceActivity {

    /**
     * Shared with tabRecorAdapter by reference; it is changed only in handleMessage and
     * onActivityResult, both of which run on the main thread.
     */
    private List<TaskEntity> dataList=new ArrayList<>();
    private TabRecorAdapter tabRecorAdapter;
    private TextView textViewDate;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_record);

        // Must run before initView and getTabList, which read the fields it fills for the date
        // label and the request parameters.
        getData();
        initView();
        showDialog("正在加载...");
        getTabList();

    }

    /**
     * Filled from intent extras in getData; a missing extra leaves the field null, and a null
     * netid selects the user-based query in getTabList.
     */
    private String  tabName="";
    private String   tabType="";
    private String startTime="";
    private String endTime="";
    private String netid="";
    private String SurveyType="";

    private void getData() {
        tabName=getIntent().getStringExtra("tabName");
        startTime=getIntent().getStringExtra("startTime");
        endTime=getIntent().getStringExtra("endTime");
        netid=getIntent().getStringExtra("netid");
        SurveyType=getIntent().getStringExtra("SurveyType");
        tabType=getIntent().getStringExtra("tabType");
    }

    private void initView() {
        initTileView("上报记录");

        textViewDate=(TextView) findViewById(R.id.tv_date);
        textViewDate.setText(startTime+" 至 "+endTime);

        tabRecorAdapter=new TabRecorAdapter(this, dataList, new ItemClick() {
            @Override
            public void onItemClick(int p) {
                // Drops a rapid second tap so the edit screen is not started twice.
                if (isDoubleClick()){
                    return;
                }
                // Remembers the tapped position so onActivityResult can remove that row if the
                // record was deleted.
                deleteIndex=p;
                Intent intent=new Intent(TabRecordActivity.this,TaskTableUpdateActivity.class);
                // TaskEntity must implement Serializable, otherwise this cast throws
                // ClassCastException.
                intent.putExtra("TaskEntity", (Serializable) dataList.get(p));
                startActivityForResult(intent,1001);
            }
        });
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        int spanCount=1;//列数
        int orientation= GridLayoutManager.VERTICAL;//垂直
        boolean reverseLayout=false;//设置布局是否反向显示
        // One vertical column, not reversed, so the grid behaves as a plain list.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, spanCount, orientation, reverseLayout);
        recyclerView.setLayoutManager(gridLayoutManager);

        //如果确定每个Item的高度是固定的, 那么可以设置该选项为true, 这样子RecyclerView就不会每次数据有更新的时候都会去重新计算高度. 这样可以提高RecyclerView的效率.
        recyclerView.setHasFixedSize(true);
        //如果不希望布局滑动, 那么可以通过设置该属性来实现
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(tabRecorAdapter);

    }

    private void getTabList() {
        List<WebParam> lsParam = new ArrayList<WebParam>();

        // With no station id, the query is scoped by country, user name and user type instead of
        // strNetID.
        if (netid==null){
            lsParam.add(new WebParam("country", SharedPreUtil.read("Country")));
            lsParam.add(new WebParam("name", getIntent().getStringExtra("userName")));

            String userType=SharedPreUtil.read("nUserType");
            // Maps the stored type to the service's code: "4" becomes "2" and any other value
            // becomes "1".
            if (userType.equals("4")){
                userType="2";
            }else {
                userType="1";
            }
            lsParam.add(new WebParam("userType", userType));
        }else {
            lsParam.add(new WebParam("strNetID", netid));
        }

        lsParam.add(new WebParam("strTableName", tabName));
        // Widens the dates to whole days, so a start "D1" and end "D2" become "D1 00:00:00" to "D2
        // 23:59:59" and both end days are included.
        lsParam.add(new WebParam("startTime", startTime+" 00:00:00"));
        lsParam.add(new WebParam("endTime", endTime+" 23:59:59"));
        webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "QueryUploadRecordMoreInfo", lsParam);
    }

    @Override
    protected void webserviceCallSucess(String methodName, String result) {

        // An empty response is reported as a load failure, the same as webserviceCallFailed.
        if (result.equals("")){
            makeToastLong("加载失败");
        }else {
            //webservice返回结果解析
            paresResult(result);
        }
    }

    @Override
    protected void webserviceCallFailed(String methodName, String msg) {
        makeToastLong("加载失败");
    }

    private void paresResult(final String result) {

        // Parsing runs off the main thread because TabUtil reads the table's XML definition and
        // writes every row to the database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TaskEntity> rows=new ArrayList<>();

                try {
                    TabUtil tabUtil=new TabUtil(TabRecordActivity.this);

                    // Template carrying the table name, type and survey type; parseTabResult may
                    // overwrite them from the response.
                    TaskEntity taskEntity=new TaskEntity();
                    taskEntity.tabType=tabType;
                    taskEntity.tabName=tabName;
                    taskEntity.SurveyType=SurveyType;

                    List<TaskEntity> task= tabUtil.parseTabResult(result,taskEntity);

                    rows.addAll(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after an exception, with rows empty, so the list is still cleared
                // and refreshed.
                handler.sendMessage(handler.obtainMessage(1001, rows));
            }
        }).start();
    }


    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1001){
                // The list is replaced and refreshed on the UI thread, even when no row was loaded.
                dataList.clear();
                dataList.addAll((List<TaskEntity>) msg.obj);
                tabRecorAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private JianYiPlant getPlant(Map<String, String> map) {
        JianYiPlant jianYiPlant =new JianYiPlant();
        jianYiPlant.PlantName= map.get("HOrganism");
        jianYiPlant.IArea = map.get("IArea") ;
        jianYiPlant.ILand = map.get("ILand");
        jianYiPlant.DArea = map.get("DArea");
        jianYiPlant.Adult = map.get("Adult");
        jianYiPlant.Larva = map.get("Larva");
        return jianYiPlant;
    }

    private void setBaseData(TaskEntity taskEntity,Map<String, String> map){
        taskEntity.netID = map.get("NetID");
        taskEntity.surveyDate = map.get("RDatetime");

        taskEntity.longitude = map.get("X");
        taskEntity.latitude = map.get("Y");
        taskEntity.mark = map.get("Remark");
        String mediaNum=map.get("MediaNum");
        if (!mediaNum.equals("")){
            taskEntity.imgCount=Integer.parseInt(mediaNum);
        }
        taskEntity.statue=1;

        taskEntity.guid=map.get("Guid");
        taskEntity.surveyDate = map.get("RDatetime");
        if (taskEntity.surveyDate.contains("/")){
            taskEntity.surveyDate= StrUtil.convertTime(taskEntity.surveyDate);
        }
        if (taskEntity.surveyDate.contains("/")){
            taskEntity.surveyDate= StrUtil.convertTime(taskEntity.surveyDate);
        }
    }

    private int deleteIndex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when a row is tapped.
        if (requestCode==1001 && resultCode==RESULT_OK){

            if (data!=null){
                boolean delete=data.getBooleanExtra("delete",false);
                // The delete flag becomes this activity's own result, so the screen that opened it
                // can react.
                Intent intent=new Intent();
                intent.putExtra("delete",delete);
                setResult(RESULT_OK,intent);
                if (delete){
                    // The size check skips removal if the list no longer reaches the remembered
                    // position.
                    if (dataList.size()>deleteIndex){
                        dataList.remove(deleteIndex);
                        tabRecorAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                // A result without data triggers a full reload of the list.
                showDialog("正在更新...");
                getTabList();
            }
        }
    }
}
