package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's marker interface (com.github.mikephil.charting, not served here):
 * what a chart shows over a selected value. The chart hands it the selected entry.
 */
public interface IMarker {
    /**
     * The only method here; the library's marker interface also has offset and draw methods.
     */
    void refreshContent(Entry e, Highlight highlight);
}
