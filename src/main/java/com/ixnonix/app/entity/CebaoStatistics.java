package com.ixnonix.app.entity;

// The user's upload figures of one table (QueryMyUploadSituation2020 countList), HTML strings.
public class CebaoStatistics {

    public String tableName = "";
    public String SumTotal = "";
    public String disNum = "";
    public String checkArea = "";
    public String PlantArea = "";
    public String percentage = "";
}
