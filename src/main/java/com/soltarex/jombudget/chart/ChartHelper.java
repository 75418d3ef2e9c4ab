/*
 * Maps a chart Entry back to its bar index by searching the chart's first data set.
 */
package com.soltarex.jombudget.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Finds where a selected bar stands in its bar chart.
 */
public class ChartHelper {

    private final BarChart chart;

    public ChartHelper(BarChart chart) {
        this.chart = chart;
    }

    /**
     * The bar's index in the chart's first data set, which is also the index of its summary; -1
     * when the chart does not hold it.
     */
    public int indexOf(Entry entry) {
        // With no data or no data sets, no bar can match.
        if (chart.getData() == null || chart.getData().getDataSetCount() == 0) {
            return -1;
        }
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Compares identity, not values, so only the Entry object the chart holds matches; an
            // equal copy gives -1.
            if (set.getEntryForIndex(i) == entry) {
                return i;
            }
        }
        return -1;
    }
}
