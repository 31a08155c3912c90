/*
 * One pre-upload check read from the form XML: a name, a message and, for photo checks, a
 * photoMast value that the two-argument constructor leaves null.
 */
package com.ixnonix.app.xml;

import java.io.Serializable;

public class CheckEntity implements Serializable {
    public String name;
    public String message;
    public String photoMast;

    public CheckEntity(String name, String message) {
        this.name = name;
        this.message = message;
    }
    public CheckEntity(String name, String message,String photoMast) {
        this.name = name;
        this.message = message;
        this.photoMast = photoMast;
    }
}
