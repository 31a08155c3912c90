// Stand-in for MPAndroidChart v3 (not served by any registry): a line chart View that keeps its data, axes, legend and description; renders nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private LineData data;
    private String noDataText = "No chart data available.";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    public LineData getLineData() { return data; }

    public boolean isEmpty() { return data == null || data.getEntryCount() <= 0; }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void clearValues() {
        if (data != null) {
            data.clearValues();
        }
        invalidate();
    }

    public void notifyDataSetChanged() { }

    public void setNoDataText(String text) { noDataText = text; }

    public String getNoDataText() { return noDataText; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }

    public void setNoDataTextColor(int color) { }

    public void setTouchEnabled(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setScaleXEnabled(boolean enabled) { }

    public void setScaleYEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setHighlightPerTapEnabled(boolean enabled) { }

    public void setHighlightPerDragEnabled(boolean enabled) { }

    public void setDragDecelerationEnabled(boolean enabled) { }

    public void setAutoScaleMinMaxEnabled(boolean enabled) { }

    public void setMaxVisibleValueCount(int count) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setGridBackgroundColor(int color) { }

    public void setDrawBorders(boolean enabled) { }

    public void setBorderColor(int color) { }

    public void setBorderWidth(float width) { }

    public void setExtraOffsets(float left, float top, float right, float bottom) { }

    public void setLogEnabled(boolean enabled) { }

    public void animateX(int durationMillis) { }

    public void animateY(int durationMillis) { }

    public void animateXY(int durationMillisX, int durationMillisY) { }

    public void setVisibleXRangeMaximum(float maxXRange) { }

    public void setVisibleXRangeMinimum(float minXRange) { }

    public void moveViewToX(float xValue) { }

    public void zoom(float scaleX, float scaleY, float x, float y) { }

    public void fitScreen() { }
}
