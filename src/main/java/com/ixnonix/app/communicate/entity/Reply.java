/*
 * One reply's id, parent item id, text, time, author id and names, and support count and flag.
 */
package com.ixnonix.app.communicate.entity;

public class Reply {

    public String Guid = "";

    public String contentid = "";

    public String content = "";

    public String datetime = "";

    public String userid = "";

    public String name = "";

    public String replyName = "";

    public int support;

    public boolean supported;
}
