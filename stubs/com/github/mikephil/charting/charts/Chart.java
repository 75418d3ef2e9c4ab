package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's chart view base (com.github.mikephil.charting, not served here).
 * It draws nothing: it keeps the data, description, legend, marker and listener it is given, and
 * highlightValue selects a value the way a tap on the real chart does: the marker is filled and
 * the selection listener told.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private Highlight highlighted;
    private int animationMillisX;
    private int animationMillisY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // The durations are only stored and the view redrawn at once; no animation runs, unlike
        // the library, which animates the values in over these times.
        animationMillisX = durationMillisX;
        animationMillisY = durationMillisY;
        invalidate();
    }

    /**
     * Works the data's bounds out again after its entries changed.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /**
     * Selects the value h points at, or clears the selection for null or a value that is not
     * there. With callListener the selection listener is told.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry entry = null;
        if (h != null && data != null && h.getDataSetIndex() < data.getDataSetCount()) {
            entry = getEntryForHighlight(data.getDataSetByIndex(h.getDataSetIndex()), h);
        }
        highlighted = entry != null ? h : null;
        // The marker is only refreshed here and never drawn, while the library draws it over the
        // highlighted value.
        if (entry != null && marker != null) {
            marker.refreshContent(entry, h);
        }
        if (callListener && selectionListener != null) {
            if (entry != null) {
                selectionListener.onValueSelected(entry, h);
            } else {
                selectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    protected Entry getEntryForHighlight(IDataSet set, Highlight h) {
        return set.getEntryForXValue(h.getX());
    }
}
