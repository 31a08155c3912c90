package com.ixnonix.app.entity;

import java.io.Serializable;

// A user managed by or grouped with the current one. Strings default to empty.
public class MyUser implements Serializable {

    public String NetID = "";
    public String NetName = "";
    public String Name = "";
    public String TelPhone = "";
    public String PassWord = "";
    public String nUserType = "";
    public String headUrl = "";
    public int netType;
}
