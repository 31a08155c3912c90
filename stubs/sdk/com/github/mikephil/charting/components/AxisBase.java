// Stand-in for MPAndroidChart v3 (not served by any registry): an axis: range, granularity and value formatter (taken, not drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public void setValueFormatter(IAxisValueFormatter formatter) { }

    public void setGranularity(float granularity) { }

    public void setAxisMinimum(float min) { }
}
