/*
 * Holds the name and value of one web service argument, both set in the constructor, with no
 * setters.
 */
package com.ixnonix.app.webservice;

/**
 * WebService调用的一个参数
 */
public class WebParam {
    private String parName;
    private Object parValue;

    public WebParam(String parName, Object parValue) {
        this.parName = parName;
        this.parValue = parValue;
    }

    public String getParName() {
        return parName;
    }

    public Object getParValue() {
        return parValue;
    }
}
