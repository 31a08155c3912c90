/*
 * Turns the JSON upload-record response into TaskEntity objects, checks per-table distance and
 * count limits before a new report, and fills area fields for one table from a server count.
 * parseTabResult takes table metadata from the first element and loads that table's field
 * definitions through ReadXMLOpt. It builds one TaskEntity per element from cloned, normalised
 * fields, then saves each one through DataBaseUtil. setLimit compares the current location with
 * locally stored reports under the table's TaskRule and may show a blocking dialog that finishes
 * the activity. The dialog calls cast activity to BaseActivity, so callers must pass one.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.MapUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;
import com.ixnonix.app.xml.ViewEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabUtil {

    Activity activity;
    ReadXMLOpt readXMLOpt;
    /**
     * ReadXMLOpt is bound to the activity; its check and message lists, filled by read, are later
     * assigned to each parsed entity.
     */
    public TabUtil(Activity activity){
        this.activity=activity;
        readXMLOpt=new ReadXMLOpt(activity);
    }
    public List<TaskEntity> parseTabResult(String result, TaskEntity task) throws Exception {
        List<TaskEntity> list=new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result);

        // The first element's metadata replaces the template's only when its tabType is non-empty.
        // An empty array still reads the XML, returns an empty list and opens and closes the
        // database.
        if (jsonArray.length()>0){
            JSONObject jsonObject=jsonArray.getJSONObject(0);

            if (!jsonObject.getString("tabType").equals("")){
                task.tabType=jsonObject.getString("tabType");
                task.SqTabName=jsonObject.getString("TableName");
                task.SurveyType=jsonObject.getString("SurveyType");
            }
        }

        // Field definitions come from the file "<SqTabName>.xml" under tabType.
        List<FieldEntity> property=readXMLOpt.read(task.tabType,task.SqTabName+".xml",null);

        //jsonobject解析表
        for (int i = 0; i < jsonArray.length(); i++) {

            TaskEntity taskEntity=new TaskEntity();

            taskEntity.tabName=task.tabName;
            taskEntity.SqTabName=task.SqTabName;
            taskEntity.tabType=task.tabType;
            taskEntity.SurveyType=task.SurveyType;
            // The same list objects are assigned to every entity, not copies.
            taskEntity.listCheck =readXMLOpt.listCheck;
            taskEntity.listCheckPhoto=readXMLOpt.listCheckPhoto;
            taskEntity.messageList=readXMLOpt.messageList;
            JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("mFieldList");

            if (jsonArray.getJSONObject(i).has("itemList")){
                taskEntity.itemList  =jsonArray.getJSONObject(i).getString("itemList");
            }

            if (jsonArray.getJSONObject(i).has("LandId")){
                taskEntity.landId  =jsonArray.getJSONObject(i).getString("LandId");
            }

            if (jsonArray.getJSONObject(i).has("morbidity")){
                taskEntity.morbidity  =jsonArray.getJSONObject(i).getString("morbidity");
            }

            // This updates the template, not taskEntity, so new values reach only entities built
            // for later elements, and property is not reloaded.
            if (!jsonArray.getJSONObject(i).getString("tabType").equals("")){
                task.tabType=jsonArray.getJSONObject(i).getString("tabType");
                task.SqTabName=jsonArray.getJSONObject(i).getString("TableName");
                task.SurveyType=jsonArray.getJSONObject(i).getString("SurveyType");
            }


            // mFieldList holds FieldName/FieldValue pairs; a repeated name keeps its last value.
            Map<String,String>  map=new HashMap<>();
            for (int j=0;j<jsonArray1.length();j++){

                JSONObject jsonObject=jsonArray1.getJSONObject(j);

                map.put(jsonObject.getString("FieldName"),jsonObject.getString("FieldValue"));
            }

            setBaseData(taskEntity,map);

            for (FieldEntity fieldEntity:property) {
                // Cloned so the shared definitions in property are not changed by each row.
                FieldEntity field= (FieldEntity) fieldEntity.clone();
                if (field.fieldName.equals("")){
                    continue;
                }
                // A field missing from the response gets null here, and the equals and contains
                // calls below then throw, so the whole parse fails.
                field.textValue=map.get(field.fieldName);
                if (field.type.equals("DateTime")&&field.textValue.contains("/")){

                    field.textValue= StrUtil.convertDate(field.textValue);
                }

                // "True" and "False" become "1" and "0". radioButtonValue is 1 only for "1", so
                // "True" gives 1 and any other text gives 0.
                if (field.type.equals("Boolean")){

                    if (field.textValue.equals("True")){
                        field.textValue="1";
                    }else if (field.textValue.equals("False")){
                        field.textValue="0";
                    }
                    field.radioButtonValue =field.textValue.equals("1")?1:0;
                }

                // A field tied to a named array has its stored value replaced by the matching name
                // from readXMLOpt.
                if (!field.arrayName.equals("")){

                    field.textValue=readXMLOpt.getNameById(field.arrayName, field.textValue);
                }

                taskEntity.listEntity.add(field);
            }

            list.add(taskEntity);
        }

        // Every entity is saved only after all elements parse; an exception earlier in the method
        // saves nothing.
        DataBaseUtil util=new DataBaseUtil();

        for (TaskEntity task2:list){
            util.saveTask(task2);
        }
        util.close();

        return list;
    }

    /**
     * Copies the common columns from the flattened field map. statue is always 1. imgCount is set
     * only when MediaNum is non-empty and must then be an integer. A survey date containing "/" is
     * reformatted through StrUtil.convertTime.
     */
    public void setBaseData(TaskEntity taskEntity, Map<String, String> map){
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
    //判断距离
    public boolean setLimit(TaskEntity taskEntity){

        // Reads the last fix held by LocationHelper.
        double cX= LocationHelper.location.getLongitude();
        double cY= LocationHelper.location.getLatitude();

        DataBaseUtil testDataBaseUtil=new DataBaseUtil();

        SystemDataBaseUtil baseUtil=new SystemDataBaseUtil();
        TaskRule rule=baseUtil.queryRules("", taskEntity.SqTabName);
        baseUtil.close();
        // A table without a rule is never limited.
        if (rule==null){
            testDataBaseUtil.close();
            return false;
        }

        ArrayList<TaskEntity> results;

        // Survey types 1 and 3 are checked against records from the whole working period, and
        // other types against today's records only.
        if (rule.SurveyType==3 || rule.SurveyType==1){
            results=testDataBaseUtil.queryAlltDayTask(taskEntity.SqTabName);//查询本地工作时段的数据，是当前登录用户上报过的数据
        }else{
            results=testDataBaseUtil.queryCurrentDayTask(taskEntity.SqTabName);//查询本地当天的数据，是当前登录用户上报过的数据
        }

        testDataBaseUtil.close();
        ArrayList<Double> list=new ArrayList<>();

        double limit=rule.LimitDistance;//距离
        String timeStr ="";
        try{
            // One record whose coordinates fail to parse ends the scan, leaving only the matches
            // found before it.
            for (int i=0;i<results.size();i++){
                TaskEntity temp=results.get(i);
                double x= Double.parseDouble(temp.longitude);
                double y= Double.parseDouble(temp.latitude);
                double distance = TabLocationUtil.GetDistince(x, y, cX, cY);//计算地理距离
                if(distance < limit){//在距离内
                    list.add(distance);
                    // timeStr keeps the time of the last in-range record in query order.
                    timeStr = TabLocationUtil.getCurrentTime(temp.surveyDate);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        String message="";
        // The distance shown to the user includes the rule's deviation allowance.
        String distance= MapUtil.getDistance(limit+rule.DeviationDistance);//限制距离
        // With LimitCount 1, any stored report within range blocks; with LimitCount 3, three
        // reports in range block and two do not.
        if (rule.LimitCount==1&&list.size()>0){//规则只允许上报一次，范围内已有上报
            message =String.format(activity.getBaseContext().getResources().getString(R.string.limitMessage),timeStr,MapUtil.getDistanceStr(getMinDistance(list)),distance);
        }

        if (rule.LimitCount>1&& list.size()>=rule.LimitCount){//上报次数有限制
            message=String.format(activity.getBaseContext().getResources().getString(R.string.limitMessageForCount),distance,rule.LimitCount+"",distance);
        }

        // A non-empty message means the report is blocked: the dialog cannot be cancelled,
        // confirming it finishes the activity, and true is returned.
        if (!message.equals("")){
            ((BaseActivity)activity).dismissDialog();
            ((BaseActivity)activity).showSureDialogNotCancel(R.color.red, message, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    activity.finish();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Requires a non-empty list; setLimit calls it only when list.size() > 0.
     */
    private  double getMinDistance(ArrayList<Double> list){
        double min=list.get(0);

        for (double item:list){
            if (min>item){
                min=item;
            }
        }
        return min;
    }

    /**
     * Returns 0 for an empty or unparsable value.
     */
    public  double convertD(String value){
        if (!value.equals("")){
            try{
                return  Double.parseDouble(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return  0;
    }

    /**
     * Maps each of the three field names to its index in task.listEntity. The callback uses those
     * indexes on viewEntityList, so both lists must be in the same order. The map is kept between
     * calls.
     */
    Map<String, Object> map=null;

    public void CountAllMonitorArea(final TaskEntity task,final List<ViewEntity>viewEntityList){

        // Only this table has the server-counted area fields.
        if (!task.SqTabName.equals("TB_RiceLeafBlastIvg"))return ;

        double DArea=0;
        double PArea=0;

        String DDegree="";

        for (int i=0;i<task.listEntity.size();i++){
            FieldEntity entity=task.listEntity.get(i);
            if (entity.fieldName.equals("DArea81")
                    ||entity.fieldName.equals("PArea81")
                    ||entity.fieldName.equals("DDegree81")){
                // Hidden fields are neither read nor filled in.
                if (!entity.visible)continue;

                if (map==null){
                    map=new HashMap<>();
                }

                switch (entity.fieldName){
                    case "DArea81"://病斑面积
                        DArea = convertD(entity.textValue);
                        break;
                    case "PArea81"://植株面积
                        PArea = convertD(entity.textValue);
                        break;
                    case "DDegree81":
                        DDegree = entity.textValue;
                        break;
                }

                map.put(entity.fieldName,i);
            }
        }

        // Null here means none of the three fields is visible, so there is nothing to fill.
        if (map==null)return ;

        // The server is asked only when both areas add up to zero and the degree is blank; DArea
        // "" and PArea "" with a blank degree sends the request, while DArea "5" returns.
        if((DArea+PArea)!=0||!DDegree.trim().equals("")){
            return ;
        }

        ((BaseActivity)activity).showDialog("正在统计...");
        List<WebParam> lsParam = new ArrayList<WebParam>();
        lsParam.add(new WebParam("tabName",task.SqTabName));
        lsParam.add(new WebParam("NetId", SharedPreUtil.read("NetID")));

        WebServiceRequest request=new WebServiceRequest();

        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "CountAllMonitorArea", lsParam,new WebServiceCallBack(){

            @Override
            public void webserviceCallSucess(String methodName, String result) {
                ((BaseActivity)activity).dismissDialog();
                try{
                    JSONObject jsonObject=new JSONObject(result);
                    for (String key: map.keySet()){
                        // Each stored index points to the field's view, and only keys present in
                        // the response are written.
                        int index=Integer.parseInt(map.get(key).toString());
                        if (jsonObject.has(key)){

                            viewEntityList.get(index).editText.setText(jsonObject.getString(key));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String msg) {
                ((BaseActivity)activity).dismissDialog();
            }
        });
    }
}
