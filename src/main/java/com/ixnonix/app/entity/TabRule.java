package com.ixnonix.app.entity;

// A table's rule with its SQL table name.
public class TabRule {

    public TaskRule taskRule;
    public String sqlName;
}
