// Stand-in for MPAndroidChart v3 (not served by any registry): what a line chart's data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
