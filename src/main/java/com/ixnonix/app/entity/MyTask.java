package com.ixnonix.app.entity;

import java.util.ArrayList;
import java.util.List;

// A task group of the new-task page (检疫任务, 定制任务, 未知病虫测报).
public class MyTask {

    public String taskName;
    public List<TaskTab> tabList = new ArrayList<>();
    public int count;

    public MyTask(String taskName) {
        this.taskName = taskName;
    }

    public MyTask(String taskName, int count) {
        this.taskName = taskName;
        this.count = count;
    }
}
