/*
 * Lists per-period budget summaries, one card per Budget showing income, expense, balance,
 * transfer-in and transfer-out amounts with their counts and currency, or a single empty-state row
 * when the list has no items. getItemViewType picks the row kind only from whether the list is
 * empty, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills just the
 * summary card. Taps on a card's main layout reach the listener set through setListener, together
 * with the adapter position.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Budget;
import com.soltarex.jombudget.model.AbstractRecord;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class DateReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, which is held rather than copied, so
     * later changes to it show once the adapter is notified.
     */
    private List<AbstractRecord> items = new ArrayList<AbstractRecord>();
    private DateClickListener listener;
    private Context context;

    public DateReportAdapter(List<AbstractRecord> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the empty-state layout has a place; for example
        // zero items give a count of 1 and view type 1 at position 0.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only view type 0 is bound; the empty-state row needs no data and is shown as inflated.
        switch (holder.getItemViewType()) {
            case 0:
                // With a non-empty list every position is type 0, so every item in the list must
                // be a Budget or this cast fails.
                Budget budget = (Budget) items.get(position);
                DateHolder dateHolder = (DateHolder) holder;
                dateHolder.titleText.setText(budget.getTitle());
                // Amounts come from the Budget already as text, so they are set as given and
                // compared as strings below.
                dateHolder.incomeAmountText.setText(budget.getIncomeAmount());
                dateHolder.expenseAmountText.setText(budget.getExpenseAmount());
                dateHolder.balanceAmountText.setText(budget.getBalanceAmount());
                dateHolder.transferInAmountText.setText(budget.getTransferInAmount());
                dateHolder.transferOutAmountText.setText(budget.getTransferOutAmount());

                // Counts are turned into strings so a number never reaches the setText overload
                // that reads an int as a string resource id.
                dateHolder.incomeCountText.setText(String.valueOf(budget.getIncomeCount()));
                dateHolder.expenseCountText.setText(String.valueOf(budget.getExpenseCount()));
                dateHolder.balanceCountText.setText(String.valueOf(budget.getBalanceCount()));
                dateHolder.transferInCountText.setText(String.valueOf(budget.getTransferInCount()));
                dateHolder.transferOutCountText.setText(String.valueOf(budget.getTransferOutCount()));
                // The check is a text match against zero as SummaryFragment formats amounts.
                // Visibility is set both ways because holders are reused.
                if (budget.getTransferInAmount().equals(NumberUtils.formatDecimal(0))) {
                    dateHolder.transferInRow.setVisibility(View.GONE);
                } else {
                    dateHolder.transferInRow.setVisibility(View.VISIBLE);
                }

                if (budget.getTransferOutAmount().equals(NumberUtils.formatDecimal(0))) {
                    dateHolder.transferOutRow.setVisibility(View.GONE);
                } else {
                    dateHolder.transferOutRow.setVisibility(View.VISIBLE);
                }

                // The same currency label goes next to all five amounts.
                dateHolder.incomeCurrencyText.setText(budget.getCurrency());
                dateHolder.expenseCurrencyText.setText(budget.getCurrency());
                dateHolder.balanceCurrencyText.setText(budget.getCurrency());
                dateHolder.transferInCurrencyText.setText(budget.getCurrency());
                dateHolder.transferOutCurrencyText.setText(budget.getCurrency());

                // The balance amount and its currency share a color taken from the Budget; the
                // other rows keep their layout colors.
                dateHolder.balanceAmountText.setTextColor(budget.getBalanceColor());
                dateHolder.balanceCurrencyText.setTextColor(budget.getBalanceColor());
                break;
        }
    }

    public void setListener(DateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: date row, 1: empty list
        int type;
        // The result depends only on whether the list is empty, never on the position, so one list
        // never mixes the two row kinds.
        if (items.size() == 0) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.report_date_content, parent, false);
                holder = new DateHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new DateEmptyHolder(view);
                break;
        }

        return holder;
    }

    public class DateEmptyHolder extends RecyclerView.ViewHolder {
        public DateEmptyHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds every cell of the summary card, looked up once here so binding does not search the
     * view tree again.
     */
    public class DateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainLayout;

        public TextView titleText;
        public TextView incomeCurrencyText;
        public TextView incomeTitleText;
        public TextView incomeAmountText;
        public TextView incomeCountText;

        public TextView expenseCurrencyText;
        public TextView expenseTitleText;
        public TextView expenseAmountText;
        public TextView expenseCountText;

        public TextView balanceCurrencyText;
        public TextView balanceTitleText;
        public TextView balanceAmountText;
        public TextView balanceCountText;

        public TableRow transferInRow;
        public TextView transferInCurrencyText;
        public TextView transferInTitleText;
        public TextView transferInAmountText;
        public TextView transferInCountText;

        public TableRow transferOutRow;
        public TextView transferOutCurrencyText;
        public TextView transferOutTitleText;
        public TextView transferOutAmountText;
        public TextView transferOutCountText;

        public DateHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.report_date_main);
            titleText = (TextView) view.findViewById(R.id.report_date_title);
            incomeCurrencyText = (TextView) view.findViewById(R.id.report_date_income_currency);
            incomeTitleText = (TextView) view.findViewById(R.id.report_date_income_title);
            incomeAmountText = (TextView) view.findViewById(R.id.report_date_income_amount);
            incomeCountText = (TextView) view.findViewById(R.id.report_date_income_count);

            expenseCurrencyText = (TextView) view.findViewById(R.id.report_date_expense_currency);
            expenseTitleText = (TextView) view.findViewById(R.id.report_date_expense_title);
            expenseAmountText = (TextView) view.findViewById(R.id.report_date_expense_amount);
            expenseCountText = (TextView) view.findViewById(R.id.report_date_expense_count);

            balanceCurrencyText = (TextView) view.findViewById(R.id.report_date_balance_currency);
            balanceTitleText = (TextView) view.findViewById(R.id.report_date_balance_title);
            balanceAmountText = (TextView) view.findViewById(R.id.report_date_balance_amount);
            balanceCountText = (TextView) view.findViewById(R.id.report_date_balance_count);

            // The transfer rows are kept as whole TableRow references so the label, amount, count
            // and currency can be hidden together.
            transferInRow = (TableRow) view.findViewById(R.id.report_date_transferIn_row);
            transferInCurrencyText = (TextView) view.findViewById(R.id.report_date_transferIn_currency);
            transferInTitleText = (TextView) view.findViewById(R.id.report_date_transferIn_title);
            transferInAmountText = (TextView) view.findViewById(R.id.report_date_transferIn_amount);
            transferInCountText = (TextView) view.findViewById(R.id.report_date_transferIn_count);

            transferOutRow = (TableRow) view.findViewById(R.id.report_date_transferOut_row);
            transferOutCurrencyText = (TextView) view.findViewById(R.id.report_date_transferOut_currency);
            transferOutTitleText = (TextView) view.findViewById(R.id.report_date_transferOut_title);
            transferOutAmountText = (TextView) view.findViewById(R.id.report_date_transferOut_amount);
            transferOutCountText = (TextView) view.findViewById(R.id.report_date_transferOut_count);

            // The whole card is the tap target.
            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position at tap time, which can differ from the bind-time
            // position after list changes; the listener is called without a null check, so
            // setListener must come first.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface DateClickListener {
        public void onItemClick(View view, int position);
    }
}
