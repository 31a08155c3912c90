package com.ixnonix.app.entity;

// One point of a pest trend (getPestDiseaseTrend); Num is null when there is no data.
public class PestTrendEntity {

    public String DiseaseFieldName;
    public String Num;
    public String Unit;
    public String Date;
}
