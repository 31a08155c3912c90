package com.ixnonix.app.entity;

// One report at a map point (TabPosition.tabDetailList).
public class TabDetaiCount {

    public String Guid;
    public String RDatetime;
    public String DiseaseInfo;
    public double DiseaseVaule;
}
