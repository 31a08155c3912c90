package com.ixnonix.app.entity;

import java.io.Serializable;
import java.util.List;

// One task type of a plant (its table names), or one custom mission.
public class TaskTab implements Serializable {

    public String tabName;
    public List<String> tabItems;
    public boolean completeNeed;
    public int taskStatue = -1;
    public Mission mission;

    public TaskTab(String tabName, List<String> tabItems, boolean completeNeed) {
        this.tabName = tabName;
        this.tabItems = tabItems;
        this.completeNeed = completeNeed;
    }

    public TaskTab(String tabName) {
        this.tabName = tabName;
    }
}
