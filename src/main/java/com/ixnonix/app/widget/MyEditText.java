package com.ixnonix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 只显示选择结果的输入框: not typed into; a touch goes to the parent row, whose click opens the
 * chooser.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setFocusable(false);
        setCursorVisible(false);
        setKeyListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
