package com.ixnonix.app.entity;

// A crop planted in a village; ID -1 is a new row.
public class Crop {

    public int ID = -1;
    public String cropName = "";
    public String cropType = "";
    public double cropArea;
}
