package com.ixnonix.app.entity;

// A monitoring location of the user (login locaitonEntity).
public class LocationEntity {

    public int IsIndeceArea;
    public double x;
    public double y;
}
