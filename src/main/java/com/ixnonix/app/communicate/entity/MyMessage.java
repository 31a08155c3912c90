/*
 * Serializable record of a reply with its author, time and text, the replied-to name and content,
 * and the Communicate item it concerns.
 */
package com.ixnonix.app.communicate.entity;

import java.io.Serializable;

public class MyMessage implements Serializable {

    public String Guid = "";

    public String userId = "";

    public String userName = "";

    public String dateTime = "";

    public String content = "";

    public String replyUserName = "";

    public String previousName = "";

    public String replyContent = "";

    public Communicate communicate = new Communicate();

}
