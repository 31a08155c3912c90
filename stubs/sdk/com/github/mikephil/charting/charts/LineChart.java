// Stand-in for MPAndroidChart v3 (not served by any registry): a line chart View that keeps its data, axes and legend; renders nothing.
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
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * notifyDataSetChanged, setVisibleXRangeMaximum and moveViewToX do nothing in this stub,
     * whereas MPAndroidChart recomputes the axes from the data, caps the visible x range and
     * scrolls the view to the given x.
     */
    public void notifyDataSetChanged() { }

    public void setNoDataText(String text) { noDataText = text; }

    public String getNoDataText() { return noDataText; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public void setDescription(Description description) { }

    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }

    public void setDrawGridBackground(boolean enabled) { }

    public void setVisibleXRangeMaximum(float maxXRange) { }

    public void moveViewToX(float xValue) { }
}
