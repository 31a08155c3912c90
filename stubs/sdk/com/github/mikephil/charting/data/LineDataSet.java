// Stand-in for MPAndroidChart v3 (not served by any registry): a line's entries; how it would be drawn is taken, not kept.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR }

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) { }

    public void setLineWidth(float width) { }

    public void setCircleRadius(float radius) { }

    public void setCircleColor(int color) { }
}
