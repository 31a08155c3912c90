package com.ixnonix.app.entity;

// Upload sum of one county (mListCountrySumTotal).
public class CountrySum {

    public String Name = "";
    public String SumTotal;
    public String TableName;
}
