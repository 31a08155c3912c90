package com.ixnonix.app.xml;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 表单一行的控件: the views of one generated form row, kept in field order.
 */
public class ViewEntity {
    public EditText editText;
    public EditText editTextRow, editTextCol;
    public TextView textView;
    public View tabItem;
    public RadioGroup radioGroup;
    public RadioButton radioYes, radioNo;
    public ImageView imageView;
}
