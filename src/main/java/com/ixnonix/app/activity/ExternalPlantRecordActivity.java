/*
 * Lists survey records previously uploaded to the TB_ExternalPlantIvg table and opens them for
 * editing in ExternalPlantActivity. getTabList calls the web service. On success, paresResult
 * parses the JSON on a worker thread into three lists that share the same indexes. The worker then
 * posts 1001 or 1002 to a main-thread Handler, which closes the dialog and either sets a new
 * RecordAdapter or shows a failure toast. Tapping a row or the add view starts
 * ExternalPlantActivity with request code 1001, and an OK result reloads the list.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.tasktab.TabUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalPlantRecordActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * These three lists are filled together, one entry per record, so index i in each refers to
     * the same record; the adapter and the row click depend on that.
     */
    private List<TaskEntity> taskEntityList = new ArrayList<TaskEntity>();
    private List<PlantRecord> dataList = new ArrayList<PlantRecord>();
    private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_plant_record);
        ButterKnife.bind(this);
        initView();
        getTabList();
    }

    private void initView() {
        initTileView("国外引种调查记录");
    }

    /**
     * Reloads everything: clears the old data, shows a loading dialog and queries the records
     * uploaded between a fixed start time and the end of today.
     */
    private void getTabList() {

        // The adapter is removed before the lists are cleared, so the RecyclerView does not read
        // lists that are being emptied.
        recyclerView.setAdapter(null);
        mapList.clear();
        dataList.clear();
        taskEntityList.clear();
        showDialog("正在加载");

        List<WebParam> list = new ArrayList<WebParam>();

        list.add(new WebParam("strNetID", SharedPreUtil.read("NetID")));
        list.add(new WebParam("strTableName", "TB_ExternalPlantIvg"));
        list.add(new WebParam("startTime","2020-06-15 00:00:00"));
        // The end bound is today's date as formatted by dfDate plus 23:59:59, so records from the
        // whole current day are included.
        list.add(new WebParam("endTime",dfDate.format(new Date()) + " 23:59:59"));

        WebServiceRequest application = new WebServiceRequest();
        application.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "QueryUploadRecordMoreInfo", list,
                new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String methodName, String rJsonStr) {
                        // The dialog stays open here; the Handler closes it once parsing has
                        // finished.
                        paresResult(rJsonStr);
                    }

                    @Override
                    public void webserviceCallFailed(String methodName, String msg) {
                        dismissDialog();
                        makeToast("加载失败");
                    }
                });
    }

    private void paresResult(final String result) {
        // Parsing runs on a new thread, and the results reach the UI only through the Handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskEntity entity = new TaskEntity();
                    // This entity only serves as a template: parseTabResult copies its tabType,
                    // tabName and SqTabName into every record and uses them to find the field
                    // definition file.
                    entity.tabType = "系统调查表";
                    entity.tabName = "国外引种分布调查表";
                    entity.SqTabName = "TB_ExternalPlantIvg";
                    parseTabResult(result, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 1002 reports a parse failure, and the early return prevents the success
                    // message from also being sent.
                    handler.sendEmptyMessage(1002);
                    return;
                }
                handler.sendEmptyMessage(1001);
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there even though the
     * worker thread sends the messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                dismissDialog();
                RecordAdapter recordAdapter = new RecordAdapter();
                recyclerView.setAdapter(recordAdapter);
            } else if (msg.what == 1002) {
                dismissDialog();
                makeToast("加载失败");
            }
            // Returning false lets the Handler's own handleMessage also see the message.
            return false;
        }
    });

    /**
     * 解析result
     */
    public void parseTabResult(String rValue, TaskEntity entity) throws Exception {

        // For each element of the JSON array, this builds a TaskEntity from the field definitions
        // in the XML file, a raw name-to-value map, and a PlantRecord for display, and then
        // appends all three at the same index. Any JSON or XML error is thrown to the caller.
        ReadXMLOpt xmlOpt = new ReadXMLOpt(this);
        TabUtil tabUtil = new TabUtil(this);

        List<FieldEntity> fieldList = xmlOpt.read(entity.tabType, entity.tabName + ".xml", null);

        JSONArray jayArray = new JSONArray(rValue);

        for (int i = 0; i < jayArray.length(); i++) {
            TaskEntity taskEntity = new TaskEntity();
            taskEntity.tabName = entity.tabName;
            taskEntity.SqTabName = entity.SqTabName;
            taskEntity.tabType = entity.tabType;
            taskEntity.statue = 1;

            // Each element stores its values as an mFieldList array of FieldName/FieldValue
            // objects, which are flattened into recordMap.
            JSONArray fieldArry = jayArray.getJSONObject(i).getJSONArray("mFieldList");

            Map<String, String> recordMap = new HashMap<String, String>();
            for (int j = 0; j < fieldArry.length(); j++) {
                JSONObject tmpObj = fieldArry.getJSONObject(j);
                recordMap.put(tmpObj.getString("FieldName"), tmpObj.getString("FieldValue"));
            }
            tabUtil.setBaseData(taskEntity, recordMap);

            for (FieldEntity fieldEntity : fieldList) {
                // Each record gets clones, so the shared fieldList definitions are never changed.
                FieldEntity tmpField = (FieldEntity) fieldEntity.clone();
                // Definitions with an empty fieldName are skipped and not added to the entity.
                if (!tmpField.fieldName.equals("")) {

                    tmpField.textValue = recordMap.get(tmpField.fieldName);

                    // Only DateTime values that contain a slash are passed to StrUtil.convertDate;
                    // other values are left unchanged.
                    if (tmpField.type.equals("DateTime") && tmpField.textValue.contains("/")) {
                        tmpField.textValue = StrUtil.convertDate(tmpField.textValue);
                    }

                    // For example, "True" becomes "1" and sets radioButtonValue to 1. "False"
                    // becomes "0", and any other text is kept but gives radioButtonValue 0.
                    if (tmpField.type.equals("Boolean")) {
                        if (tmpField.textValue.equals("True")) {
                            tmpField.textValue = "1";
                        } else if (tmpField.textValue.equals("False")) {
                            tmpField.textValue = "0";
                        }

                        tmpField.radioButtonValue = tmpField.textValue.equals("1") ? 1 : 0;
                    }
                    // Fields with an arrayName store a code that is replaced by its display name
                    // from that array.
                    if (!tmpField.arrayName.equals("")) {
                        tmpField.textValue = xmlOpt.getNameById(tmpField.arrayName, tmpField.textValue);
                    }
                    taskEntity.listEntity.add(tmpField);
                }
            }

            PlantRecord plantRecord = setRecord(recordMap);

            mapList.add(recordMap);
            dataList.add(plantRecord);
            taskEntityList.add(taskEntity);

        }
    }

    /**
     * Copies the map values needed for one list row. The area is wrapped in fixed text, so
     * PlnatArea "5" becomes "种植5亩".
     */
    private PlantRecord setRecord(Map<String, String> map) {
        PlantRecord record = new PlantRecord();
        record.City = map.get("City");
        record.Country = map.get("Country");
        record.TownName = map.get("TownName");
        record.PlnatName = map.get("PlnatName");
        record.LeadIntoCount = map.get("LeadIntoCount");
        record.CountUnit = map.get("CountUnit");
        record.DArea = "种植" + map.get("PlnatArea") + "亩";
        record.RDatetime = map.get("RDatetime");
        return record;
    }

    class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(ExternalPlantRecordActivity.this).inflate(R.layout.item_tab_plant, parent, false);
            return new ViewContentHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            ViewContentHolder holder = (ViewContentHolder) viewHolder;

            // position indexes dataList, and the click below uses the same position in
            // taskEntityList and mapList.
            PlantRecord record = dataList.get(position);

            // The values are joined with no separators, for example name, count and unit in one
            // string.
            holder.tv_pant.setText(record.PlnatName + record.LeadIntoCount + record.CountUnit);
            holder.tv_area.setText(record.DArea);
            holder.tv_region.setText(record.City + record.Country + record.TownName);
            holder.tv_datetime.setText(record.RDatetime);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExternalPlantRecordActivity.this, ExternalPlantActivity.class);
                    // The record's TaskEntity and its raw map, as JSON, are passed so that the
                    // editor opens on this record.
                    intent.putExtra("TaskEntity", (Serializable) taskEntityList.get(position));
                    intent.putExtra("mapValue", new Gson().toJson(mapList.get(position)));
                    // Request code 1001 matches the check in onActivityResult, so a successful
                    // edit reloads the list.
                    startActivityForResult(intent, 1001);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class ViewContentHolder extends RecyclerView.ViewHolder {

            public View rootView;

            TextView tv_pant;
            TextView tv_area;
            TextView tv_region;
            TextView tv_datetime;

            public ViewContentHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                tv_pant = (TextView) rootView.findViewById(R.id.tv_pant);
                tv_area = (TextView) rootView.findViewById(R.id.tv_area);
                tv_region = (TextView) rootView.findViewById(R.id.tv_region);
                tv_datetime = (TextView) rootView.findViewById(R.id.tv_datetime);
            }
        }

    }

    @OnClick(R.id.tv_addd)
    public void onViewClicked() {
        // A new record is opened without extras, and only when hasLocation() returns true.
        if (hasLocation()) {
            Intent intent = new Intent(this, ExternalPlantActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only for an OK result from request 1001; cancelled or other results
        // keep the current list.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            getTabList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the display strings for one row, built by setRecord.
     */
    class PlantRecord {
        public String City;
        public String Country;
        public String TownName;
        public String PlnatName;
        public String LeadIntoCount;
        public String CountUnit;
        public String DArea;
        public String RDatetime;

    }
}
