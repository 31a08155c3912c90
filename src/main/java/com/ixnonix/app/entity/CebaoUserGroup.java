package com.ixnonix.app.entity;

import java.util.ArrayList;
import java.util.List;

// An investigator with the tasks given to them (getUserTask).
public class CebaoUserGroup {

    public String NetID = "";
    public String Name = "";
    public List<TaskRule> taskList = new ArrayList<>();
}
