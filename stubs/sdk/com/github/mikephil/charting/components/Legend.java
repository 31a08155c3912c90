// Stand-in for MPAndroidChart v3 (not served by any registry): the legend (taken, not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    public void setForm(LegendForm form) { }
}
