/*
 * Serializable record of one custom mission: its type name and type, table name, ID, start and end
 * times, and a count.
 */
package com.ixnonix.app.entity;

import java.io.Serializable;

// Custom mission from SearchMyTask.
public class Mission implements Serializable {

    public String typename;
    public String type;
    public String TableName;
    public String MissionID;
    public String MissionStartDatetime;
    public String MissionEndDatetime;
    public int count;
}
