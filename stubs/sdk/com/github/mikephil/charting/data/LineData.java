// Stand-in for MPAndroidChart v3 (not served by any registry): a line chart's data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
}
