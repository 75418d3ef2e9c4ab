/*
 * Shows a mixed budget list in which the class of each ListEntry picks the row: a BudgetListItem
 * becomes a progress summary card, an Entity a spacer row from recycler_fabspace, and any other
 * entry a title row. Title entries must be DateHeaderItem for the cast in onBindViewHolder. An
 * empty list shows a single placeholder row instead. getItemViewType, onCreateViewHolder and
 * onBindViewHolder share the codes 0 title, 1 summary, 2 empty and 3 spacer, so a new row type
 * needs a code in all three.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.LibraryProgressbar.IconRoundCornerProgressBar;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.BudgetListItem;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.Entity;
import com.soltarex.jombudget.model.ListEntry;

import java.util.ArrayList;
import java.util.List;

public class BudgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, so this empty list is only a default.
     */
    private List<ListEntry> items = new ArrayList<>();
    private Context context;
    private OnBudgetClickListener listener;

    public interface OnBudgetClickListener {
        void onBudgetClick(View view, int position);
    }

    public class SummaryBudgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public IconRoundCornerProgressBar progressBar;
        public ImageView imageView;
        public TextView titleView;
        public TextView totalAmountView;
        public TextView spentView;
        public TextView spentAmountView;
        public TextView remainsView;
        public TextView remainsAmountView;

        public SummaryBudgetViewHolder(View itemView) {
            super(itemView);
            progressBar = (IconRoundCornerProgressBar) itemView.findViewById(R.id.summary_budget_percentage);
            imageView = (ImageView) itemView.findViewById(R.id.summary_budget_image);
            titleView = (TextView) itemView.findViewById(R.id.summary_budget_title);
            totalAmountView = (TextView) itemView.findViewById(R.id.summary_budget_total_amount);
            spentView = (TextView) itemView.findViewById(R.id.summary_budget_spent);
            spentAmountView = (TextView) itemView.findViewById(R.id.summary_budget_spent_amount);
            remainsView = (TextView) itemView.findViewById(R.id.summary_budget_remains);
            remainsAmountView = (TextView) itemView.findViewById(R.id.summary_budget_remains_amount);
            // Only summary cards are clickable. A listener must be set before a card can be
            // tapped, because onClick calls it directly.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onBudgetClick(v, getAdapterPosition());
        }
    }

    public class BudgetTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView durationView;
        public TextView sumView;

        public BudgetTitleViewHolder(View itemView) {
            super(itemView);
            durationView = (TextView) itemView.findViewById(R.id.budget_title_duration);
            sumView = (TextView) itemView.findViewById(R.id.budget_title_sum);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FabSpaceViewHolder extends RecyclerView.ViewHolder {
        public FabSpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For an empty list every position maps to the placeholder, and position is never used to
        // index the list.
        if (items.size() == 0) {
            return 2;
        }

        ListEntry item = items.get(position);
        // An entry that is neither a BudgetListItem nor an Entity falls through to 0, the title
        // row.
        if (item instanceof BudgetListItem) {
            return 1;
        } else if (item instanceof Entity) {
            return 3;   // FabSpace
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 0:
                // Inflate the budget title view.
                view = inflater.inflate(R.layout.budget_title, parent, false);
                holder = new BudgetTitleViewHolder(view);
                break;
            case 1:
                // Inflate the budget summary view.
                view = inflater.inflate(R.layout.summary_budget, parent, false);
                holder = new SummaryBudgetViewHolder(view);
                break;
            case 2:
                // Inflate the empty view.
                view = inflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            case 3:
                // Inflate the FAB spacer view.
                view = inflater.inflate(R.layout.recycler_fabspace, parent, false);
                holder = new FabSpaceViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                // Throws ClassCastException if an entry of any other class reaches type 0.
                DateHeaderItem title = (DateHeaderItem) items.get(position);
                BudgetTitleViewHolder titleHolder = (BudgetTitleViewHolder) holder;

                titleHolder.durationView.setText(title.getTitle());
                titleHolder.sumView.setText(title.getSubtitle());
                break;
            case 1:
                BudgetListItem budget = (BudgetListItem) items.get(position);
                SummaryBudgetViewHolder budgetHolder = (SummaryBudgetViewHolder) holder;

                // getStock is a color here, used for the bar and for both remains texts.
                budgetHolder.progressBar.setProgressColor(budget.getBudget().getStock());
                // getPrice and getWeight are truncated to int for max and progress, so a limit of
                // 150.75 with 99.9 spent gives max 150 and progress 99.
                budgetHolder.progressBar.setMax((int)budget.getBudget().getPrice());
                budgetHolder.progressBar.setProgress((int)budget.getBudget().getWeight());
                // getSku supplies the label drawn on the bar.
                budgetHolder.progressBar.setProgressText(budget.getBudget().getSku());

                // getQuantity supplies a drawable resource id here.
                budgetHolder.imageView.setImageResource(budget.getBudget().getQuantity());
                budgetHolder.titleView.setText(budget.getBudget().getName());
                // getUpc, getBarcode, getBrand and getNote arrive as ready text for the total, the
                // spent amount, the remains label and the remains amount; spentView keeps its
                // layout text.
                budgetHolder.totalAmountView.setText(budget.getBudget().getUpc());
                budgetHolder.spentAmountView.setText(budget.getBudget().getBarcode());
                budgetHolder.remainsView.setText(budget.getBudget().getBrand());
                budgetHolder.remainsAmountView.setText(budget.getBudget().getNote());
                budgetHolder.remainsView.setTextColor(budget.getBudget().getStock());
                budgetHolder.remainsAmountView.setTextColor(budget.getBudget().getStock());

                break;
            // The placeholder and spacer rows carry no data; the spacer, type 3, has no case at
            // all.
            case 2:
                // Do nothing.
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The 1 returned for an empty list is the placeholder row chosen in getItemViewType.
        return (items.size() == 0) ? 1 : items.size();
    }

    /**
     * The list is held by reference, so later changes show after the adapter is notified.
     */
    public BudgetAdapter(List<ListEntry> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public void setOnBudgetClickListener(OnBudgetClickListener listener) {
        this.listener = listener;
    }
}
