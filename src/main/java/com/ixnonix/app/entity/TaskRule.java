package com.ixnonix.app.entity;

// Survey rule of one table, read from the login reply (mCeBaoStandardList) and kept in CebaoRuleTab.value.
public class TaskRule {

    public String uuid;
    public String TaskTypeName;
    public String PlantName;
    public String TableCharName;
    public String TableName;
    public String CycleStart;
    public String CycleEnd;
    public String UnchangeableField;
    public String DiseaseField;
    public String DiseaseFieldName;
    public String Unit;
    public String Rtype;
    public int CNum;
    public int RNum;
    public int OnlyOne;
    public int SurveyType;
    public int LimitCount;
    public int Cumulative;
    public double LimitDistance;
    public double DeviationDistance;
    public boolean isInCycle;
}
