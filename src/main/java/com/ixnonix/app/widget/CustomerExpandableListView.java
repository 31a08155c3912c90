/*
 * An ExpandableListView that measures itself to the full height of all its rows, so an enclosing
 * ScrollView does the scrolling.
 */
package com.ixnonix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 不滚动的ExpandableListView: takes the full height of its items, for use inside a ScrollView.
 */
public class CustomerExpandableListView extends ExpandableListView {

    public CustomerExpandableListView(Context context) {
        super(context);
    }

    public CustomerExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec this large lets the list measure all its rows; the shift keeps the size
        // inside the bits a MeasureSpec has for size, since its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
