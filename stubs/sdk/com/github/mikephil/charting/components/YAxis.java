// Stand-in for MPAndroidChart v3 (not served by any registry): a y axis, left or right.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency axisDependency;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public AxisDependency getAxisDependency() { return axisDependency; }

    public void setPosition(YAxisLabelPosition position) { }

    public void setDrawZeroLine(boolean enabled) { }

    public void setInverted(boolean enabled) { }

    public void setSpaceTop(float percent) { }

    public void setSpaceBottom(float percent) { }
}
