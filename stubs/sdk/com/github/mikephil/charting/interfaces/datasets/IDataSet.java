// Stand-in for MPAndroidChart v3 (not served by any registry): what every data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    boolean addEntry(T entry);
}
