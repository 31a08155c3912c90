// Stand-in for MPAndroidChart v3 (not served by any registry): an axis: range, label count, value formatter and limit lines (kept, not drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private int labelCount = 6;
    private float granularity = 1f;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customMinimum;
    private boolean customMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setLabelCount(int count) { labelCount = count; }

    public void setLabelCount(int count, boolean force) { labelCount = count; }

    public int getLabelCount() { return labelCount; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public float getGranularity() { return granularity; }

    public void setGranularityEnabled(boolean enabled) { }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() { return axisMinimum; }

    public float getAxisMaximum() { return axisMaximum; }

    public boolean isAxisMinCustom() { return customMinimum; }

    public boolean isAxisMaxCustom() { return customMaximum; }

    public void resetAxisMinimum() { customMinimum = false; }

    public void resetAxisMaximum() { customMaximum = false; }

    public void addLimitLine(LimitLine line) { limitLines.add(line); }

    public void removeAllLimitLines() { limitLines.clear(); }

    public List<LimitLine> getLimitLines() { return limitLines; }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }

    public void setDrawLimitLinesBehindData(boolean enabled) { }

    public void setGridColor(int color) { }

    public void setGridLineWidth(float width) { }

    public void setAxisLineColor(int color) { }

    public void setAxisLineWidth(float width) { }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }

    public void setCenterAxisLabels(boolean enabled) { }
}
