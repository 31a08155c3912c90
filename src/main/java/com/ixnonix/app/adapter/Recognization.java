/*
 * Plain data pair of a recognition type label and its description text.
 */
package com.ixnonix.app.adapter;

public class Recognization {
    public Recognization(String type, String description) {
        this.type = type;
        this.description = description;
    }

    public String type;
    public String description;

    public Recognization(){

    }
}
