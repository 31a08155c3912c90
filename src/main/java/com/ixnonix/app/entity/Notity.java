/*
 * Serializable notice record whose text fields start as empty strings and whose collectioned flag
 * starts false until set.
 */
package com.ixnonix.app.entity;

import java.io.Serializable;

// A notice (mListNotity).
public class Notity implements Serializable {

    public String Guid = "";
    public String type = "";
    public String title = "";
    public String content = "";
    public String cover = "";
    public String author = "";
    public String create_date = "";
    public boolean collectioned;
}
