package com.ixnonix.app.entity;

// A GPS point of an investigator's track (GetGPSPosition).
public class TrackPoint {

    public double X;
    public double Y;
    public double mileage;
    public float anagle;
    public String RDatetime;
}
