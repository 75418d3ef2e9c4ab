package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's data set interface (com.github.mikephil.charting, not served
 * here): the entries of one series.
 */
public interface IDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /**
     * The first entry at x, or null.
     */
    Entry getEntryForXValue(float x);

    String getLabel();
}
