package com.ixnonix.app.entity;

// A photo or video taken for a record, kept in the media table.
public class Media {

    public String primaryId;
    public String RecordID;
    public String filelastname;
    public String phototime;
    public String photoPath;
    public String TableName;
    public String NetID;
    public double x;
    public double y;
    public int statue;
}
