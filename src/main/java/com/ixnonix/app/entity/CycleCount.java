package com.ixnonix.app.entity;

// Reports of one survey cycle (QueryByCycle).
public class CycleCount {

    public String nMonth;
    public String cycleName;
    public int count;
}
