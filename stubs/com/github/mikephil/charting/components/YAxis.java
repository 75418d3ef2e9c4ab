/*
 * Keeps the label position and the zero-line flag. Unlike MPAndroidChart's YAxis, it has no getter
 * for the zero-line flag.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis (com.github.mikephil.charting, not served here).
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {OUTSIDE_CHART, INSIDE_CHART}

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }
}
