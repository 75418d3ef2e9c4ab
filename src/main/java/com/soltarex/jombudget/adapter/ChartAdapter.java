/*
 * Renders a list of chart cards from a mixed list of TypedBase items, choosing each row's layout
 * from the item's type code: 0 is the income/expense toggle, 1 a pie chart built from a Statement,
 * and 2 a bar chart built from a Report. The chartType string ("E" for expense, anything else for
 * income) drives both the toggle's highlight and the pie chart's center label. Each chart row is
 * bound in two steps. The bind method sets up axes, legend, marker and selection handling, then
 * the set-data method builds the entries and hands them to the chart. User actions from every
 * holder (type toggle, share, save, chart tap) go to the single ChartListener given through
 * setListener.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Report;
import com.soltarex.jombudget.model.Statement;
import com.soltarex.jombudget.model.Summary;
import com.soltarex.jombudget.model.TypedBase;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.chart.AxisAmountFormatter;
import com.soltarex.jombudget.chart.ChartHelper;
import com.soltarex.jombudget.chart.ChartMarker;
import com.soltarex.jombudget.chart.LabelFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The initializer is replaced by the constructor argument, so the adapter reads the caller's
     * list directly, and each position's concrete class must match its type code because
     * onBindViewHolder casts without checking.
     */
    private List<TypedBase> items = new ArrayList<>();
    private Context context;

    /**
     * Supplies strings, colors and drawables, and the pro and free-trial checks that gate the
     * share and save buttons.
     */
    private AppHelper resourceHelper;
    /**
     * Set only in the constructor, so switching between expense and income styling takes a new
     * adapter.
     */
    private String chartType;

    public ChartAdapter(List<TypedBase> items, Context context, AppHelper resourceHelper, String chartType) {
        this.items                  = items;
        this.context                = context;
        this.resourceHelper         = resourceHelper;
        this.chartType              = chartType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type code other than 0, 1 or 2, so item type codes must stay within
        // that range.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {


            case 0:

                //payment toggle
                View toggleView = inflater.inflate(R.layout.chart_expenses_selection, parent, false);
                viewHolder = new ToggleViewHolder(toggleView);

                break;

            case 1:

                //pie chart
                View pieView = inflater.inflate(R.layout.chart_pie, parent, false);
                viewHolder = new PieViewHolder(pieView);

                break;

            case 2:

                //bar chart
                View barView = inflater.inflate(R.layout.chart_bar, parent, false);
                viewHolder = new BarViewHolder(barView);

                break;

            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Resolved on every bind; it fills the argument of the chart_total_expenseOrIncome string
        // in the pie center text.
        String transactionType;
        if (chartType.equals("E")) {
            transactionType = resourceHelper.resolveString(R.string.expense);
        } else {
            transactionType = resourceHelper.resolveString(R.string.income);
        }
        switch (holder.getItemViewType()) {

            // Type code 1 must belong to a Statement. A null or empty item list hides the chart
            // and shows the empty view, so the rate division below never runs without items.
            case 1:

                //pie chart
                Statement statement = (Statement) items.get(position);
                PieViewHolder pieViewHolder = (PieViewHolder) holder;
                pieViewHolder.title.setText(statement.getTitle());
                pieViewHolder.description.setText(statement.getNote());

                // The chart is configured before its data is set, so the selection listener and
                // legend are in place when setPieData assigns the data and invalidates.
                if (statement.getItems() != null && statement.getItems().size() > 0) {
                    bindPieChart(pieViewHolder, statement, transactionType);
                    setPieData(pieViewHolder, statement, transactionType);

                    pieViewHolder.pieChart.setVisibility(View.VISIBLE);
                    pieViewHolder.emptyView.setVisibility(View.GONE);

                } else {
                    pieViewHolder.pieChart.setVisibility(View.GONE);
                    pieViewHolder.emptyView.setVisibility(View.VISIBLE);
                }
                break;

            // Type code 2 must belong to a Report. As with the pie row, a null or empty item list
            // shows the empty view instead of the chart.
            case 2:


                //bar chart
                Report report = (Report) items.get(position);
                BarViewHolder barViewHolder = (BarViewHolder) holder;
                barViewHolder.title.setText(report.getTitle());
                barViewHolder.description.setText(report.getNote());
                if (report.getItems() != null && report.getItems().size() > 0) {
                    bindBarChart(barViewHolder, report);
                    setBarData(barViewHolder, report);

                    barViewHolder.barChart.setVisibility(View.VISIBLE);
                    barViewHolder.emptyView.setVisibility(View.GONE);
                } else {
                    barViewHolder.barChart.setVisibility(View.GONE);
                    barViewHolder.emptyView.setVisibility(View.VISIBLE);
                }

                break;

            // The selected side gets white text on its "selected" background, and the other side
            // gets colored text on the plain background. A tap only notifies the listener; the
            // highlight changes only when an adapter with the other chartType is bound.
            case 0:
                //payment toggle
                ToggleViewHolder toggleViewHolder = (ToggleViewHolder) holder;

                if (chartType.equals("E")) {
                    toggleViewHolder.incomeButton.setTextColor(resourceHelper.resolveColor(R.color.color101));
                    toggleViewHolder.expenseButton.setTextColor(resourceHelper.resolveColor(android.R.color.white));
                    toggleViewHolder.incomeButton.setBackground(resourceHelper.resolveDrawable(R.drawable.bg_button_expenses));
                    toggleViewHolder.expenseButton.setBackground(resourceHelper.resolveDrawable(R.drawable.bg_button_expenses_selected));
                } else {
                    toggleViewHolder.incomeButton.setTextColor(resourceHelper.resolveColor(android.R.color.white));
                    toggleViewHolder.expenseButton.setTextColor(resourceHelper.resolveColor(R.color.bg_gradient3_center));
                    toggleViewHolder.incomeButton.setBackground(resourceHelper.resolveDrawable(R.drawable.bg_button_income_selected));
                    toggleViewHolder.expenseButton.setBackground(resourceHelper.resolveDrawable(R.drawable.bg_button_income));
                }

                break;

            default:
                break;
        }
    }

    /**
     * Sets the bar chart's look, picks x-axis labels by the report's period code from getCount,
     * and attaches a custom marker. The loop keeps only the last item's account as the currency
     * symbol handed to the marker.
     */
    private void bindBarChart(BarViewHolder barViewHolder, Report report) {

        String currencySymbol = "";
        for (BudgetItem budgetItem : report.getItems()) {
            currencySymbol = budgetItem.getAccount();
        }


        barViewHolder.barChart.setDrawValueAboveBar(true);
        barViewHolder.barChart.getDescription().setEnabled(false);
        barViewHolder.barChart.setDrawGridBackground(false);
        barViewHolder.barChart.animateXY(200, 200);

        final XAxis xAxis = barViewHolder.barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // one label per bar
        xAxis.setLabelCount(13);

        // Code 5 labels bars with each summary's label as is, in a 12-slot array, so such a report
        // must carry at most 12 summaries.
        if (report.getCount() == 5) {
            String[] monthLabel = new String[12];
            List<Summary> summaryList = report.getSummaries();
            for (int i = 0; i < summaryList.size(); i++) {
                monthLabel[i] = summaryList.get(i).getLabel();
            }
            xAxis.setValueFormatter(new LabelFormatter(monthLabel));

        } else if (report.getCount() == 2) {
            //if repeat type = week
            String[] dayLabel = new String[7];
            List<Summary> summaryList = report.getSummaries();
            for (int i = 0; i < summaryList.size(); i++) {
                // Each label is split on "-" and its third part is kept, so "a-b-c" gives "c".
                // Every label needs at least two dashes, and at most 7 summaries fit this array.
                dayLabel[i] = summaryList.get(i).getLabel().split("-")[2];
            }
            xAxis.setValueFormatter(new LabelFormatter(dayLabel));
        } else if (report.getCount() == 4) {
            List<Summary> summaryList = report.getSummaries();
            String[] dayLabel = new String[summaryList.size()];
            for (int i = 0; i < summaryList.size(); i++) {
                dayLabel[i] = summaryList.get(i).getLabel().split("-")[2];
            }
            xAxis.setValueFormatter(new LabelFormatter(dayLabel));
        }


        AxisAmountFormatter axisAmountFormatter = new AxisAmountFormatter();
        YAxis leftAxis = barViewHolder.barChart.getAxisLeft();
        // Up to eight labels; passing false leaves the exact count unforced, so the library may
        // draw fewer.
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(axisAmountFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setDrawGridLines(true);

        // The right axis is hidden completely, so only the left axis carries amounts.
        YAxis rightAxis = barViewHolder.barChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);


        //custom marker
        ChartHelper chartHelper = new ChartHelper(barViewHolder.barChart);
        // The marker receives the same period code and summaries that drive the x labels, along
        // with the currency symbol from the loop above and the localized amount word.
        ChartMarker mv = new ChartMarker(context, chartHelper, report.getCount(), currencySymbol, resourceHelper.resolveString(R.string.amount), report.getSummaries());
        // Set the marker to the chart
        mv.setChartView(barViewHolder.barChart);
        barViewHolder.barChart.setMarker(mv);
    }

    /**
     * Builds one bar per summary. It then either refreshes the data set already on the chart (for
     * example, when the holder is recycled) or creates a new one.
     */
    private void setBarData(BarViewHolder barViewHolder, Report report) {

        ArrayList<BarEntry> values = new ArrayList<>();
        List<Summary> summaryList = report.getSummaries();
        for (int i = 0; i < summaryList.size(); i++) {

            Summary summary = summaryList.get(i);

            float val = 0;
            // For a positive code other than 6, a summary counts only when its label equals its
            // note; otherwise its bar is 0. Label "x" with note "x" and amount 40 gives 40, while
            // note "y" gives 0. Code 6, zero or a negative code always use the amount.
            if (report.getCount() > 0) {
                if (report.getCount() == 6) {

                    val = summary.getAmount();

                } else {
                    if (summary.getLabel().equals(summary.getNote())) {
                        val = summary.getAmount();
                    }
                }
            } else {
                val = summary.getAmount();
            }


            // Codes 2, 4 and 5, the ones given label arrays in bindBarChart, start bars at x=0.
            // All other codes start at x=1, so three summaries sit at 1, 2 and 3.
            if (report.getCount() == 2 || report.getCount() == 5 || report.getCount() == 4) {

                values.add(new BarEntry(i, val));

            } else {

                values.add(new BarEntry(i + 1, val));

            }


        }

        BarDataSet set;

        // A recycled holder may still hold an earlier report's data. Its first data set is reused
        // with only the values replaced, so the title and colors from the first creation remain.
        // Both notify calls are needed: one makes the data recompute its bounds, and the other
        // makes the chart recompute before drawing.
        if (barViewHolder.barChart.getData() != null && barViewHolder.barChart.getData().getDataSetCount() > 0) {
            set = (BarDataSet) barViewHolder.barChart.getData().getDataSetByIndex(0);
            set.setValues(values);
            barViewHolder.barChart.getData().notifyDataChanged();
            barViewHolder.barChart.notifyDataSetChanged();

        } else {

            // The title is the localized "month" for code 5 and "day" for every other code.
            String setTitle = report.getCount() == 5 ? context.getString(R.string.month) : context.getString(R.string.day);

            set = new BarDataSet(values, setTitle);

            set.setDrawValues(false);
            set.setColors(ColorTemplate.MATERIAL_COLORS);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // A width of 0.9 on a granularity of 1 leaves a small gap between neighbouring bars.
            data.setBarWidth(0.9f);
            barViewHolder.barChart.setData(data);
        }

    }

    /**
     * Sets the donut geometry, percent mode and legend, and wires selection. Tapping a slice puts
     * that item's tag, account and amount in the center, and clearing the selection restores the
     * total line. The callbacks read the statement's items when they fire, not at bind time.
     */
    private void bindPieChart(final PieViewHolder pieViewHolder, final Statement statement, final String transactionType) {
        // Percent mode shows each slice as a share of the sum. setPieData already passes
        // percentages that sum to about 100, so the shown figures match the stored rates.
        pieViewHolder.pieChart.setUsePercentValues(true);
        pieViewHolder.pieChart.getDescription().setEnabled(false);

        pieViewHolder.pieChart.setHoleRadius(50f);
        pieViewHolder.pieChart.setTransparentCircleRadius(55f);

        pieViewHolder.pieChart.setRotationEnabled(false);

        pieViewHolder.pieChart.animateXY(200, 200);


        pieViewHolder.pieChart.setClickable(true);

        pieViewHolder.pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // For a pie highlight, x is the entry index. Entries are added in the order of
                // statement.getItems(), so the index maps straight back to the tapped item.
                int index = (int) h.getX();
                BudgetItem budgetItem        = statement.getItems().get(index);

                String centerText = budgetItem.getTag() + "\n" + budgetItem.getAccount() + " " + NumberUtils.formatCurrencyText(String.valueOf(budgetItem.getAmount()));
                pieViewHolder.pieChart.setCenterText(centerText);

            }

            @Override
            public void onNothingSelected() {

                // Recomputes each item's rate exactly as setPieData does, writes it back into the
                // item, and then restores the total center text with the last item's account as
                // the currency symbol.
                ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

                ArrayList<Integer> colors = new ArrayList<Integer>();

                int index = 0;
                String currencySymbol = "";
                for (BudgetItem budgetItem : statement.getItems()) {

                    float rate = (float) ((budgetItem.getAmount() / statement.getTotal()) * 100.0);
                    currencySymbol = budgetItem.getAccount();
                    budgetItem.setRate(rate);
                    entries.add(new PieEntry(budgetItem.getRate(), budgetItem.getTag()));
                    colors.add(index, budgetItem.getQuantity());
                    index++;

                }
                String centerText = context.getString(R.string.chart_total_expenseOrIncome, transactionType) + "\n" + currencySymbol + " " + NumberUtils.formatCurrency(statement.getTotal());
                pieViewHolder.pieChart.setCenterText(centerText);
            }
        });

        Legend legend = pieViewHolder.pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setWordWrapEnabled(true);
    }

    /**
     * Turns each item's amount into a percent of the statement total, stores it on the item
     * through setRate, and adds one slice per item in list order. It then sets the center total
     * text and the styled data, and redraws.
     */
    private void setPieData(PieViewHolder pieViewHolder, Statement statement, String transactionType) {

        ArrayList<PieEntry> entries = new ArrayList<>();

        ArrayList<Integer> colors = new ArrayList<>();

        int index = 0;
        String currencySymbol = "";
        for (BudgetItem budgetItem : statement.getItems()) {

            float rate = (float) ((budgetItem.getAmount() / statement.getTotal()) * 100.0);
            currencySymbol = budgetItem.getAccount();
            budgetItem.setRate(rate);
            entries.add(new PieEntry(budgetItem.getRate(), budgetItem.getTag()));
            // Each slice's color is the item's getQuantity() value, read as a color int. It is
            // added at the same index as its entry, so colors and slices stay paired.
            colors.add(index, budgetItem.getQuantity());
            index++;

        }


        // The same text that onNothingSelected restores: the localized total line, then the last
        // item's account and the formatted total.
        String centerText = context.getString(R.string.chart_total_expenseOrIncome, transactionType) + "\n" + currencySymbol + " " + NumberUtils.formatCurrency(statement.getTotal());
        pieViewHolder.pieChart.setCenterText(centerText);

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(1f);
        dataSet.setValueTextSize(9f);


        // Entry labels are off, so slices show only their percent values in white inside the
        // slice, and the item tags appear only in the legend.
        pieViewHolder.pieChart.setDrawEntryLabels(false);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setDrawValues(true);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());

        pieViewHolder.pieChart.setEntryLabelColor(Color.WHITE);

        pieViewHolder.pieChart.setData(data);

        pieViewHolder.pieChart.invalidate();
    }


    /**
     * Holds one pie card's views. The share button (key 1), the save button (key 2) and chart taps
     * go to the adapter's listener, along with the capture layout and the holder's current adapter
     * position.
     */
    public class PieViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public PieChart pieChart;
        public RelativeLayout emptyView;
        public LinearLayout shareButton, saveButton, captureLayout;

        public TextView title;
        public TextView description;


        public PieViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.cardViewPie);

            pieChart = (PieChart) view.findViewById(R.id.pieChart);
            emptyView = (RelativeLayout) view.findViewById(R.id.pieChartEmpty);
            shareButton = (LinearLayout) view.findViewById(R.id.shareButton);
            saveButton = (LinearLayout) view.findViewById(R.id.saveButton);
            captureLayout = (LinearLayout) view.findViewById(R.id.pieChartCapture);


            title = (TextView) view.findViewById(R.id.pieChartTitle);
            description = (TextView) view.findViewById(R.id.pieChartDesc);

            // Share proceeds when pro is enabled or a free trial is active; otherwise
            // onEmptyChartClicked is called instead. setListener must be called before any tap can
            // reach these handlers.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!resourceHelper.isProEnabled()) {
                        if (!resourceHelper.isFreeTrial()) {
                            listener.onEmptyChartClicked();
                        } else {
                            listener.onChartActionClicked(1, captureLayout, getAdapterPosition());
                        }
                    }else{
                        listener.onChartActionClicked(1, captureLayout, getAdapterPosition());
                    }
                }
            });

            // Save uses the same pro and free-trial gate as share, but sends key 2.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!resourceHelper.isProEnabled()) {
                        if (!resourceHelper.isFreeTrial()) {
                            listener.onEmptyChartClicked();
                        } else {
                            listener.onChartActionClicked(2, captureLayout, getAdapterPosition());
                        }
                    } else {
                        listener.onChartActionClicked(2, captureLayout, getAdapterPosition());
                    }

                }
            });

            // Chart taps skip the pro check and report the tapped view itself.
            pieChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChartClicked(v, getAdapterPosition());
                }
            });



        }


    }


    /**
     * Routes share and save exactly like PieViewHolder but has no chart-tap handler. Its empty
     * view, title and description are looked up by the pie layout's ids, so chart_bar must define
     * those ids.
     */
    public class BarViewHolder extends RecyclerView.ViewHolder {

        public BarChart barChart;
        public RelativeLayout emptyView;
        public LinearLayout shareButton, saveButton, captureLayout;
        public TextView title;
        public TextView description;

        public BarViewHolder(View view) {
            super(view);

            barChart = (BarChart) view.findViewById(R.id.barChart);
            emptyView = (RelativeLayout) view.findViewById(R.id.pieChartEmpty);
            shareButton = (LinearLayout) view.findViewById(R.id.shareButton);
            saveButton = (LinearLayout) view.findViewById(R.id.saveButton);
            captureLayout = (LinearLayout) view.findViewById(R.id.barChartCapture);


            title = (TextView) view.findViewById(R.id.pieChartTitle);
            description = (TextView) view.findViewById(R.id.pieChartDesc);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!resourceHelper.isProEnabled()) {
                        if (!resourceHelper.isFreeTrial()) {
                            listener.onEmptyChartClicked();
                        } else {
                            listener.onChartActionClicked(1, captureLayout, getAdapterPosition());
                        }
                    } else {
                        listener.onChartActionClicked(1, captureLayout, getAdapterPosition());
                    }
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!resourceHelper.isProEnabled()) {
                        if (!resourceHelper.isFreeTrial()) {
                            listener.onEmptyChartClicked();
                        } else {
                            listener.onChartActionClicked(2, captureLayout, getAdapterPosition());
                        }
                    } else {
                        listener.onChartActionClicked(2, captureLayout, getAdapterPosition());
                    }
                }
            });

        }


    }

    /**
     * Both buttons only report "I" or "E" to onTypeSelected; their colors and backgrounds are set
     * in onBindViewHolder.
     */
    public class ToggleViewHolder extends RecyclerView.ViewHolder {

        public TextView incomeButton;
        public TextView expenseButton;

        public ToggleViewHolder(View itemView) {
            super(itemView);
            incomeButton = (TextView) itemView.findViewById(R.id.buttonINCOME);
            expenseButton = (TextView) itemView.findViewById(R.id.buttonEXPENSES);

            incomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // set the toggle to income
                    listener.onTypeSelected("I");
                }
            });

            expenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTypeSelected("E");

                }
            });
        }

    }

    /**
     * The type code selects both the layout in onCreateViewHolder and the cast in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getTypeCode();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }


    /**
     * Read directly by every holder's click handlers.
     */
    private ChartListener listener;


    /**
     * onChartActionClicked receives 1 for share or 2 for save, together with the layout to capture
     * and the row position.
     */
    public interface ChartListener {
        void onEmptyChartClicked();

        void onChartActionClicked(final int key,View view, int position);

        void onChartClicked(View view, int position);

        void onTypeSelected(String transaction);
    }

    public void setListener(ChartListener listener) {
        this.listener = listener;
    }
}
