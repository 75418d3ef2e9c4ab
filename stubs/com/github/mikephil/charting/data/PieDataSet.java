package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting, not served here): the
 * slices of a pie, with the space between slices and where values are written.
 */
public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition {INSIDE_SLICE, OUTSIDE_SLICE}

    private float sliceSpace;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /**
     * Stored as given; MPAndroidChart clamps the space to 0 through 20 dp and converts it to
     * pixels.
     */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setYValuePosition(ValuePosition yValuePosition) {
        this.yValuePosition = yValuePosition;
    }

    /**
     * A slice's share of the sum of all slices, in percent.
     */
    public float getPercent(int index) {
        float sum = 0f;
        for (PieEntry entry : getValues()) {
            sum += entry.getValue();
        }
        return sum == 0f ? 0f : getEntryForIndex(index).getValue() / sum * 100f;
    }
}
