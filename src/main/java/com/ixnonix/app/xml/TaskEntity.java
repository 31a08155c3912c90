/*
 * Carries one survey task: place, date and coordinates, the disease settings that
 * ReadXMLOpt.setTaskEntityData copies from the matched rule, and the form fields and check lists
 * parsed for its table. Strings start empty, so they are null only if assigned null, and statue
 * starts at -1.
 */
package com.ixnonix.app.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskEntity implements Serializable {

    public String landId = "";
    public String DiseaseField = "";
    public String DiseaseFieldName = "";
    public String Unit = "";
    public String morbidity = "";
    public String netID = "";
    public String surveyDate = "";
    public String longitude = "";
    public String latitude = "";
    public String SurveyType = "";//调查类型
    public String mark = "";//备注
    public int imgCount;
    public int Cumulative;
    public List<FieldEntity> listEntity = new ArrayList<FieldEntity>();
    public String itemList = "";
    public List<CheckEntity> listCheck = new ArrayList<CheckEntity>();
    public List<CheckEntity> listCheckPhoto = new ArrayList<CheckEntity>();
    public List<String> messageList = new ArrayList<String>();

    public String missionId = "";
    public int statue = -1;// 任务启用状态
    public String guid="";
    public String tabType = "";//表类型
    public String tabName = "";//表名
    public String SqTabName = "";//病虫害表

}
