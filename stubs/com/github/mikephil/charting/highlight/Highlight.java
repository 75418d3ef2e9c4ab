package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting, not served here): which
 * value is selected, by its x (for a pie, the slice index) and its data set.
 */
public class Highlight {

    private float x;
    private int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
