package com.ixnonix.app.entity;

// A server message to the user (getErrorMessage type 2).
public class ErrorMsgEntity {

    public String TypeName;
    public String MessageDesc;
    public String MessageRDatetime;
}
