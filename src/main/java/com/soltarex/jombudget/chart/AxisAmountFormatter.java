/*
 * Formats bar chart axis values as short amount labels by dividing by a million or a thousand and
 * adding M or K.
 */
package com.soltarex.jombudget.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Amount axis labels of the bar chart: whole amounts with a K or M suffix from a thousand up, e.g.
 * 1500 gives "1.5K".
 */
public class AxisAmountFormatter implements IAxisValueFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.#");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The size test uses the absolute value, so negatives get suffixes too; for example,
        // -2500000 gives "-2.5M".
        float amount = Math.abs(value);
        if (amount >= 1000000f) {
            return format.format(value / 1000000f) + "M";
        } else if (amount >= 1000f) {
            return format.format(value / 1000f) + "K";
        }
        // Values under a thousand are rounded first, so 999.6 gives "1,000" rather than "1K".
        return format.format(Math.round(value));
    }
}
