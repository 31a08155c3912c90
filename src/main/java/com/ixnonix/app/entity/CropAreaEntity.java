package com.ixnonix.app.entity;

// Planted area of one crop (getManageQueryInFo).
public class CropAreaEntity {

    public String Crops;
    public String Area;
    public String Type = "";
}
