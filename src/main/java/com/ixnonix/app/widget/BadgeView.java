/*
 * A TextView styled in code as a red rounded badge with centred white 10sp text; setBadgeCount
 * caps the text at three characters.
 */
package com.ixnonix.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数角标: a red round badge with the count, "99+" above 99.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // A 100 px radius is more than half the height of a badge this small, so the ends are
        // fully round, and a one-digit badge at its minimum width is a circle.
        background.setCornerRadius(100);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // Sizes are converted from dp by density: at density 2 the side padding is 8 px and the
        // minimum width 32 px.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setMinWidth((int) (16 * context.getResources().getDisplayMetrics().density));
    }

    public void setBadgeCount(int count) {
        // Example: 5 shows "5" and 100 shows "99+"; zero and negative counts are shown as they
        // are.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
