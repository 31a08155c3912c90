// Stand-in for MPAndroidChart v3 (not served by any registry): a labelled list of entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private String label;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public T getEntryForIndex(int index) { return mValues.get(index); }

    public boolean addEntry(T entry) { return entry != null && mValues.add(entry); }

    public void clear() { mValues.clear(); }

    public String getLabel() { return label; }

    /**
     * The colour is ignored in this stub; MPAndroidChart keeps it as the data set's only colour.
     */
    public void setColor(int color) { }
}
