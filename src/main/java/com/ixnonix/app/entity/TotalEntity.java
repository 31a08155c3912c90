package com.ixnonix.app.entity;

// Upload count of one unit (mListTotalNum).
public class TotalEntity {

    public String DPName;
    public int nSum;
    public String NetID;
}
