package com.ixnonix.app.entity;

// A measured area on the map, in square metres.
public class MeasureEntity {

    public double area;
    public String name;
    public String dateTime;
}
