// Stand-in for MPAndroidChart v3 (not served by any registry): a line's entries and how it would be drawn (kept, not drawn).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawFilled;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }

    public float getCircleRadius() { return circleRadius; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public void setCircleColor(int color) { }

    public void setCircleColors(List<Integer> colors) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setCircleHoleRadius(float radius) { }

    public void setCubicIntensity(float intensity) { }

    public void setFillColor(int color) { }

    public void setFillAlpha(int alpha) { }

    public void setHighLightColor(int color) { }

    public void setHighlightLineWidth(float width) { }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }

    public void setDrawVerticalHighlightIndicator(boolean enabled) { }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) { }
}
