package com.ixnonix.app.entity;

import java.util.ArrayList;
import java.util.List;

// A report point on the map (GetUploadInfoForPosition2020 ResultList).
public class TabPosition {

    public String PlantStyle = "";
    public String TabName = "";
    public double X;
    public double Y;
    public List<TabDetaiCount> tabDetailList = new ArrayList<>();
}
