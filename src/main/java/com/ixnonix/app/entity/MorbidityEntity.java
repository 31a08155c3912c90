package com.ixnonix.app.entity;

// Morbidity of one survey point (getMorbidityReportStatistics, getQueryMorbidityCountry).
public class MorbidityEntity {

    public String NetID;
    public String IArea;
    public String DArea;
    public double X;
    public double Y;
}
