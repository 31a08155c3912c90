// Stand-in for MPAndroidChart v3 (not served by any registry): the chart's description text.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public void setPosition(float x, float y) { }

    public void setTextAlign(Paint.Align align) { }
}
