/*
 * Turns a bar chart's x axis position into its text label by rounding the position to an index
 * into the label array.
 */
package com.soltarex.jombudget.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * X axis labels of the bar chart: the label at a bar's position (0 is the first label); positions
 * without a label show nothing.
 */
public class LabelFormatter implements IAxisValueFormatter {

    private final String[] labels;

    public LabelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounding lets a slightly off position still reach its bar: 1.4 gives index 1 and 1.6
        // gives index 2.
        int index = Math.round(value);
        if (index < 0 || index >= labels.length || labels[index] == null) {
            return "";
        }
        return labels[index];
    }
}
