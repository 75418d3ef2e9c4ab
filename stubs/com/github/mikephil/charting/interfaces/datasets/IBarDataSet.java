package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart's bar data set interface (com.github.mikephil.charting, not served
 * here).
 */
public interface IBarDataSet extends IDataSet {
}
