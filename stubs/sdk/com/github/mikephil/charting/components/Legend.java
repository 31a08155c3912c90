// Stand-in for MPAndroidChart v3 (not served by any registry): the legend (kept, not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public void setForm(LegendForm form) { }

    public void setFormSize(float size) { }

    public void setFormLineWidth(float width) { }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { }

    public void setVerticalAlignment(LegendVerticalAlignment value) { }

    public void setOrientation(LegendOrientation value) { }

    public void setDrawInside(boolean value) { }

    public void setWordWrapEnabled(boolean enabled) { }

    public void setXEntrySpace(float space) { }

    public void setYEntrySpace(float space) { }
}
