/*
 * Builds the category report list: a button pair that switches between income and expense, a pie
 * chart of how a total splits across budget items, and one progress-bar row per category. The
 * transactionType string given at construction decides both the word used in the chart's center
 * text and which button is drawn as selected. getItemViewType maps each entry's class to a view
 * type, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it; the chart
 * header is filled by bindPercentChart and then bindValueChart, or by setupEmptyChart when its
 * Statement has no items. Taps go to the ReportCategoryListener as a chosen type string or a row
 * position.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.soltarex.jombudget.LibraryProgressbar.IconRoundCornerProgressBar;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Statement;
import com.soltarex.jombudget.model.Placeholder;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.TransactionItem;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category report. Rows are a type selector (Placeholder), a pie chart header (any
 * other entry, used as a Statement) and category rows (TransactionItem). An empty list shows a
 * single empty-state row.
 */
public class ReportCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list; positions passed to the listener index
     * into it, selector and chart rows included.
     */
    private List<ListEntry> items = new ArrayList<ListEntry>();
    private ReportCategoryListener listener;
    private Context context;
    /**
     * "E" selects the expense label and button styling; any other value is treated as income.
     */
    private String transactionType;

    public ReportCategoryAdapter(List<ListEntry> items, Context context, String transactionType) {
        this.items = items;
        this.context = context;
        this.transactionType = transactionType;
    }

    @Override
    public int getItemCount() {
        // Zero entries still report one row, which getItemViewType marks as type 3 so the empty
        // layout is inflated.
        return items.size() == 0 ? 1 : items.size();
    }

    /**
     * Draws a placeholder ring for a Statement with no items: a small hole, no description, no
     * rotation and a short animation, then fixed slices with blank labels and no values, colored
     * from the charting library's VORDIPLOM template.
     */
    private void setupEmptyChart(PieChartHolder holder) {
        holder.pieChart.setHoleRadius(30f);
        holder.pieChart.getDescription().setEnabled(false);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.setTransparentCircleRadius(100f);
        holder.pieChart.animateXY(50, 50);
        Legend l = holder.pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(false);

        // Set data to Chart
        List<PieEntry> entries = new ArrayList<>();
        // These constant values carry no report data; they only give the ring its slices.
        entries.add(new PieEntry(18.5f, ""));
        entries.add(new PieEntry(26.7f, ""));
        entries.add(new PieEntry(24.0f, ""));
        entries.add(new PieEntry(30.8f, ""));
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);  //No value
        PieData pieData = new PieData(dataSet);
        // Clears any center text left by an earlier binding of this reused holder.
        holder.pieChart.setCenterText("");
        holder.pieChart.setData(pieData);
        holder.pieChart.invalidate();
    }

    /**
     * Sets percentage display, chart options and the tap handler but no data, so bindValueChart
     * must run after it to fill the slices. The handler captures this holder and Statement, and
     * the next binding of the same holder registers a new one.
     */
    private void bindPercentChart(final PieChartHolder holder, final Statement categoryGroup, final String typeName) {
        holder.pieChart.setUsePercentValues(true);
        holder.pieChart.getDescription().setEnabled(false);
        holder.pieChart.setHoleRadius(50f);
        holder.pieChart.setTransparentCircleRadius(55f);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.animateXY(300, 300);
        holder.pieChart.setClickable(true);

        holder.pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Change centerText
                int sliceIndex = (int)h.getX();
                BudgetItem budgetItem = categoryGroup.getItems().get(sliceIndex);
                // Center text becomes the item name, then on a second line its account text and
                // formatted amount.
                String centerText = budgetItem.getName()+"\n"+budgetItem.getAccount()+" "+
                        NumberUtils.formatCurrencyText(String.valueOf(budgetItem.getAmount()));
                holder.pieChart.setCenterText(centerText);
            }

            @Override
            public void onNothingSelected() {
                // Deselecting recomputes each item's percent from the total and puts a total line
                // back in the center text.
                ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
                ArrayList<Integer> colors = new ArrayList<Integer>();
                String currencyText = "";
                int index = 0;

                for (BudgetItem entry : categoryGroup.getItems()) {
                    // Percent is amount over the group total times 100, written back onto the
                    // item.
                    float percent =  (float)(entry.getAmount() / categoryGroup.getTotal() * 100);
                    currencyText = entry.getAccount();
                    entry.setPercent(percent);
                    yVals1.add(new PieEntry(entry.getPercent(), entry.getName()));
                    //set color
                    colors.add(index,entry.getQuantity());
                    index++;
                }

                String totalText = context.getString(R.string.chart_total_expenseOrIncome, typeName) + "\n" +
                        currencyText + " " + NumberUtils.formatCurrency(categoryGroup.getTotal());
                holder.pieChart.setCenterText(totalText);
            }
        });

        // The legend sits centered below the chart in a horizontal line and wraps when labels
        // don't fit.
        Legend l = holder.pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
    }

    /**
     * Computes each item's share of the total, stores it on the item through setPercent, and
     * builds one slice per item in list order, colored with the item's getQuantity() value. Entry
     * labels and values are hidden, so slices carry only color and the legend names them.
     */
    private void bindValueChart(PieChartHolder holder, Statement categoryGroup, String typeName) {
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        String currencyText = "";
        int index = 0;

        for (BudgetItem entry : categoryGroup.getItems()) {
            float percent =  (float)(entry.getAmount() / categoryGroup.getTotal() * 100);
            // Overwritten on each pass, so the center text uses the account text of the last item
            // in the group.
            currencyText = entry.getAccount();
            entry.setPercent(percent);
            yVals1.add(new PieEntry(entry.getPercent(), entry.getName()));
            //set color
            colors.add(index,entry.getQuantity());
            index++;
        }

        // The first line comes from a format string filled with the expense or income word; the
        // second is the currency text and the total.
        String totalText = context.getString(R.string.chart_total_expenseOrIncome, typeName) + "\n" +
                currencyText + " " + NumberUtils.formatCurrencyText(String.valueOf(categoryGroup.getTotal()));
        holder.pieChart.setCenterText(totalText);

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);
        holder.pieChart.setDrawEntryLabels(false);
        dataSet.setDrawValues(false);  //No value
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);
        holder.pieChart.setData(pieData);
        // invalidate redraws the chart with the new data.
        holder.pieChart.invalidate();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Each case matches a value getItemViewType can return; any other type would leave holder
        // null.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.chart_expenses_selection, parent, false);
                holder = new SelectionHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.report_category_header, parent, false);
                holder = new PieChartHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.report_category_content, parent, false);
                holder = new CategoryHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new EmptyHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String categoryName;
        // categoryName is only read by the chart header case.
        if (transactionType.equals("E")) {
            categoryName = context.getResources().getString(R.string.expense);
        } else {
            categoryName = context.getResources().getString(R.string.income);
        }
        switch (holder.getItemViewType()) {
            case 0:
                SelectionHolder buttonHolder = (SelectionHolder) holder;
                // For expense the expense button gets white text on its selected background and
                // the income button the unselected style; the else branch mirrors this for income.
                if (transactionType.equals("E")) {
                    buttonHolder.incomeButton.setTextColor(resolveColor(R.color.color101));
                    buttonHolder.expenseButton.setTextColor(resolveColor(android.R.color.white));
                    buttonHolder.incomeButton.setBackground(resolveDrawable(R.drawable.bg_button_expenses));
                    buttonHolder.expenseButton.setBackground(resolveDrawable(R.drawable.bg_button_expenses_selected));
                } else {
                    buttonHolder.incomeButton.setTextColor(resolveColor(android.R.color.white));
                    buttonHolder.expenseButton.setTextColor(resolveColor(R.color.bg_gradient3_center));
                    buttonHolder.incomeButton.setBackground(resolveDrawable(R.drawable.bg_button_income_selected));
                    buttonHolder.expenseButton.setBackground(resolveDrawable(R.drawable.bg_button_income));
                }
                break;
            case 1:
                // getItemViewType sends every entry that is neither a TransactionItem nor a
                // Placeholder here. Such entries must be Statement or this cast throws.
                Statement entryGroup = (Statement) items.get(position);
                PieChartHolder pieHolder = (PieChartHolder) holder;
                // A Statement with a null or empty item list gets the placeholder chart and the
                // no-data text instead.
                if (entryGroup.getItems() != null && entryGroup.getItems().size()>0) {
                    // Order matters: bindPercentChart sets options and the tap handler, then
                    // bindValueChart supplies data and redraws.
                    bindPercentChart(pieHolder, entryGroup, categoryName);
                    bindValueChart(pieHolder, entryGroup, categoryName);
                    // The header total shows the raw value from String.valueOf, without currency
                    // formatting.
                    pieHolder.totalText.setText(String.valueOf(entryGroup.getTotal()));
                    pieHolder.noDataText.setVisibility(View.GONE);
                } else {
                    pieHolder.totalText.setVisibility(View.GONE);
                    pieHolder.noDataText.setVisibility(View.VISIBLE);
                    setupEmptyChart(pieHolder);
                }
                break;
            case 2:
                TransactionItem transactionItem = (TransactionItem) items.get(position);
                CategoryHolder categoryHolder = (CategoryHolder) holder;
                // Category rows read everything from the BudgetItem wrapped in the
                // TransactionItem.
                BudgetItem budgetItem = transactionItem.getBudgetItem();

                categoryHolder.icon.setImageResource(budgetItem.getIcon());
                categoryHolder.titleText.setText(budgetItem.getName());
                categoryHolder.amountText.setText(budgetItem.getAccount()
                        + NumberUtils.formatCurrency(budgetItem.getAmount()));
                // The bar uses the same getQuantity() color as the item's pie slice, and fills
                // amount out of getMaxAmount().
                categoryHolder.progressBar.setProgressColor(budgetItem.getQuantity());
                categoryHolder.progressBar.setMax((float)budgetItem.getMaxAmount());
                categoryHolder.progressBar.setProgress((float)budgetItem.getAmount());
                categoryHolder.progressBar.setProgressText(budgetItem.getProgressText());
                break;
        }
    }

    public void setListener(ReportCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: type selection, 1: chart header, 2: category row, 3: empty list
        int type;
        // An empty list has one row, and position is not read in that case.
        if (items.size() == 0) {
            type = 3;
        } else {
            Object item = items.get(position);
            // The returned number must match a case in onCreateViewHolder and onBindViewHolder.
            if (item instanceof TransactionItem) {
                type = 2;
            } else if (item instanceof Placeholder) {
                type = 0;
            } else {
                type = 1;
            }
        }

        return type;
    }

    public class SelectionHolder extends RecyclerView.ViewHolder {
        public TextView expenseButton;
        public TextView incomeButton;

        public SelectionHolder(View view) {
            super(view);

            incomeButton = (TextView) view.findViewById(R.id.buttonINCOME);
            expenseButton = (TextView) view.findViewById(R.id.buttonEXPENSES);

            // Clicks only report "I" or "E" to the listener; the adapter never changes its own
            // transactionType.
            incomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeSelected("I");
                }
            });

            expenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeSelected("E");
                }
            });
        }
    }

    public class PieChartHolder extends RecyclerView.ViewHolder {
        public PieChart pieChart;
        public TextView totalText;
        public TextView noDataText;
        public CardView cardView;
        public RelativeLayout emptyLayout;

        public PieChartHolder(View view) {
            super(view);

            emptyLayout = (RelativeLayout) view.findViewById(R.id.pieChartEmpty);
            totalText = (TextView) view.findViewById(R.id.report_category_header_total);
            noDataText = (TextView) view.findViewById(R.id.report_category_no_data);
            pieChart = (PieChart) view.findViewById(R.id.report_category_header_pieChart);
            cardView = (CardView) view.findViewById(R.id.cardViewPie);
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout reportView;
        public ImageView icon;
        public TextView titleText;
        public TextView amountText;
        public IconRoundCornerProgressBar progressBar;

        public CategoryHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.report_category_image);
            titleText = (TextView) view.findViewById(R.id.report_category_title);
            amountText = (TextView) view.findViewById(R.id.report_category_amount);
            progressBar = (IconRoundCornerProgressBar) view.findViewById(R.id.report_category_bar);
            reportView = (RelativeLayout) view.findViewById(R.id.report_view);
            reportView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position at tap time, which indexes items including the selector
            // and chart rows above the categories.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }
    }

    public interface ReportCategoryListener {
        public void onItemClick(View view, int position);
        public void onTypeSelected(String type);
    }

    /**
     * Looks up a color resource through ContextCompat from API 23 and through Resources.getColor
     * before that; if the lookup throws, colorWhite is resolved the same way and returned instead.
     */
    public int resolveColor(int color) {
        int returnColor;

        try {
            returnColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(context, color) : context.getResources().getColor(color);
        } catch (Exception e) {
            returnColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(context, R.color.colorWhite) : context.getResources().getColor(R.color.colorWhite);
        }

        return returnColor;
    }

    /**
     * Loads a drawable through Resources.getDrawable below API 16 and through ContextCompat from
     * API 16 on; on any exception it logs the message and falls back to background_gradient1.
     */
    public Drawable resolveDrawable(int id) {
        Drawable returnDrawable;

        try {
            returnDrawable = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ?
                    context.getResources().getDrawable(id) : ContextCompat.getDrawable(context, id);
        } catch (Exception e) {
            Log.e("E", e.getMessage());
            returnDrawable = ContextCompat.getDrawable(context, R.drawable.background_gradient1);
        }

        return returnDrawable;
    }
}
