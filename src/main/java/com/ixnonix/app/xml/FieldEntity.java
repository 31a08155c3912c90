/*
 * Describes one form field parsed from an Item element, plus its cached entry: textValue for text
 * fields and radioButtonValue for Boolean ones. clone is a field-by-field copy; since every field
 * is a String or a primitive, the copy shares no mutable state with the original.
 */
package com.ixnonix.app.xml;

import java.io.Serializable;

public class FieldEntity implements Serializable,Cloneable {

    public String name = "";// 名称，用于显示
    public String fieldName = "";
    public String type = "";//控件类型
    public String defaultValue = "";//控件默认值表达式
    public String hint = "";// 提示
    public boolean editenable=true;//是否可编辑 true可编辑
    public String arrayName = "";
    public String compute = "";
    public boolean visible=true;//是否显示
    public String defaultSaveValue = "";//跨表默认存储值
    public boolean major=false;//是否主控
    public String controlForValue = "";//跨表可编辑值
    public String visibleForValue = "";//跨表可见值
    public boolean group=false;//是否有下拉
    public boolean length=false;//是否有字数限制
    public String textValue = "";//文本框缓存值
    public int radioButtonValue = 0;//单选框缓存值

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
