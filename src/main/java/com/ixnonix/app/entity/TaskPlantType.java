package com.ixnonix.app.entity;

import java.util.List;

// A plant with its task types, in the plant list of the new-task page.
public class TaskPlantType {

    public String name;
    public List<TaskTab> tabList;
    public boolean isCheck;

    public TaskPlantType(String name, List<TaskTab> tabList) {
        this.name = name;
        this.tabList = tabList;
    }
}
