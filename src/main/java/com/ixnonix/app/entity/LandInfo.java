package com.ixnonix.app.entity;

// A surveyed land (plot) around a report point, kept in landInfoTab and sent with SaveRecord.
public class LandInfo {

    public String Guid;
    public String NetId;
    public String TabName;
    public String Statue;
    public String DataGuid = "";
    public String UploadTime;
    public String PlantStyle;
    public String CreateTime;
    public String DiseaseField;
    public String DiseaseFieldName;
    public String Unit;
    public double X;
    public double Y;
    public double radius;
    public double DiseaseFieldValue;
    public int Cumulative;
}
