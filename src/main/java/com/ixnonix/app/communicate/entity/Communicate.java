/*
 * Serializable posted item holding its id, text, time, author, reply and support counts, the
 * viewer's support and collection flags, and image paths.
 */
package com.ixnonix.app.communicate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Communicate implements Serializable {

    public String Guid = "";

    public String content = "";

    public String datetime = "";

    public String userID = "";

    public String userName = "";

    public int reply;

    public int support;

    public boolean supported;

    public boolean collectioned;

    public ArrayList<String> imgList = new ArrayList<>();

}
