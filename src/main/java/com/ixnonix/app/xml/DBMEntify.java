/*
 * Serializable triple of a label, a type string and an untyped value, filled by the constructor.
 */
package com.ixnonix.app.xml;

import java.io.Serializable;

public class DBMEntify implements Serializable {

    public String label;
    public String type;
    public Object objValue;

    public DBMEntify(String label, String type, Object objValue) {
        this.label = label;
        this.type = type;
        this.objValue = objValue;
    }
}
