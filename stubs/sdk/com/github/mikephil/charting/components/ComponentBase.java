// Stand-in for MPAndroidChart v3 (not served by any registry): base of the chart's parts (enabled flag, text size and colour).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = 0xFF000000;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public float getTextSize() { return textSize; }

    public void setTextSize(float size) { textSize = size; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }

    public void setTypeface(Typeface typeface) { }

    public void setXOffset(float offset) { }

    public void setYOffset(float offset) { }
}
