package com.github.mikephil.charting.data;

import java.util.Collections;

/**
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, not served here): a pie has
 * one data set.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
