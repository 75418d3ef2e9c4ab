/*
 * Fills the chart's marker view for a selected bar. ChartHelper turns the Entry into an index into
 * summaries for the title, and the Entry's own value gives the amount line.
 */
package com.soltarex.jombudget.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Summary;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

/**
 * The box shown over a tapped bar: the bar's date label and its amount with the currency symbol.
 * The labels come from the report's summaries, one per bar, whatever the interval code (count).
 */
public class ChartMarker extends MarkerView {

    private final ChartHelper chartHelper;
    private final String currencySymbol;
    private final String amountLabel;
    /**
     * Meant to hold one summary per bar, in bar order. The index check in refreshContent covers a
     * shorter list.
     */
    private final List<Summary> summaries;

    private final TextView titleText;
    private final TextView amountText;

    public ChartMarker(Context context, ChartHelper chartHelper, int count, String currencySymbol,
                       String amountLabel, List<Summary> summaries) {
        super(context, R.layout.chart_marker);
        this.chartHelper = chartHelper;
        this.currencySymbol = currencySymbol;
        this.amountLabel = amountLabel;
        this.summaries = summaries;

        titleText = (TextView) findViewById(R.id.marker_title);
        amountText = (TextView) findViewById(R.id.marker_amount);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int index = chartHelper.indexOf(e);
        // An entry that is not found (-1) or lies beyond the summaries shows an empty title
        // instead of throwing.
        titleText.setText(index >= 0 && index < summaries.size() ? summaries.get(index).getLabel() : "");
        amountText.setText(amountLabel + ": " + currencySymbol + " " + NumberUtils.formatCurrency((double) e.getY()));
        // MarkerView's own refreshContent comes last, so it measures and lays out the view with
        // the new texts.
        super.refreshContent(e, highlight);
    }
}
