/*
 * Builds a summary list from TypedRecord items, where each record's getType picks the row kind: 0
 * a balance card, 1 a budget card, 2 a recurring card with pending and approved parts, 3 a spacer
 * row. onCreateViewHolder inflates the layout for that type. onBindViewHolder casts the record to
 * the model that type expects (LineItem, Transfer or Note) and copies its values into the views.
 * Taps on the balance and recurring cards go to the listener's onItemClick, and taps on a budget
 * card go to onBudgetClick. The balance holder also registers tutorial targets and opens a help
 * tooltip from its help icon.
 */
package com.soltarex.jombudget.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.soltarex.jombudget.LibraryProgressbar.IconRoundCornerProgressBar;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.LineItem;
import com.soltarex.jombudget.model.Transfer;
import com.soltarex.jombudget.model.TypedRecord;
import com.soltarex.jombudget.model.Note;
import com.soltarex.jombudget.tutorial.TutorialHelper;
import com.soltarex.jombudget.tutorial.TutorialTarget;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every holder's onClick calls this without a null check, so setClickListener must run before
     * any row can be tapped.
     */
    private SummaryClickListener clickListener;
    private List<TypedRecord> items = new ArrayList<>();
    private TutorialHelper tutorialManager;
    /**
     * Supplies the strings and colors for the tutorial targets, the budget title and the help
     * tooltip.
     */
    private AppHelper resourceProvider;

    public void setClickListener(SummaryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SummaryAdapter(List<TypedRecord> items, TutorialHelper tutorialManager, AppHelper resourceProvider) {
        this.items = items;
        this.tutorialManager = tutorialManager;
        this.resourceProvider = resourceProvider;
    }

    public interface SummaryClickListener {
        public void onItemClick(View v, int position);
        public void onBudgetClick(View v, int position);
    }

    /**
     * Balance card holder. Its income and expense blocks are the click targets, and the view
     * passed on tells the listener which of the two was tapped.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView balanceTotal;
        public TextView remainingTotal;

        public TextView balanceExpenses;
        public TextView balanceIncome;
        public ImageView balanceCategoryImage;
        public ImageView balanceAccountImage;
        public LinearLayout incomeLayout;
        public LinearLayout expenseLayout;
        public ImageView helpButton;

        public CircleProgressView circleView;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            this.balanceTotal = (TextView) itemView.findViewById(R.id.summary_balance_total);
            this.remainingTotal = (TextView) itemView.findViewById(R.id.summary_remaining_total);
            this.balanceExpenses = (TextView) itemView.findViewById(R.id.summary_balance_cexpenses);
            this.balanceIncome = (TextView) itemView.findViewById(R.id.summary_balance_cincome);
            this.balanceCategoryImage = (ImageView) itemView.findViewById(R.id.summary_balance_cimage);
            this.balanceAccountImage = (ImageView) itemView.findViewById(R.id.summary_balance_timage);
            this.incomeLayout = (LinearLayout) itemView.findViewById(R.id.incomeLayout);
            this.expenseLayout = (LinearLayout) itemView.findViewById(R.id.expenseLayout);
            this.helpButton = (ImageView) itemView.findViewById(R.id.summary_help);
            circleView = (CircleProgressView) itemView.findViewById(R.id.circleView);

            incomeLayout.setOnClickListener(this);
            expenseLayout.setOnClickListener(this);

            // The help icon is kept apart from the summary listener. It only opens the explanatory
            // tooltip, anchored on itself.
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSummaryHelp(helpButton);
                }
            });

            // Each BalanceViewHolder that is created adds three targets to the shared helper: the
            // balance total, the income block and the expense block. They get ids 2, 3 and 4 and
            // radii 70, 110 and 110, and their titles and texts come from string resources.
            tutorialManager.addTarget(TutorialTarget.forView(
                    balanceTotal,
                    resourceProvider.getString(R.string.tutorial_summary_balance_title),
                    resourceProvider.getString(R.string.tutorial_summary_balance_amount))
                    .setTargetRadius(70)
                    .setId(2));

            tutorialManager.addTarget(TutorialTarget.forView(
                    incomeLayout,
                    resourceProvider.getString(R.string.tutorial_summary_income_title),
                    resourceProvider.getString(R.string.tutorial_summary_income_amount))
                    .setTargetRadius(110)
                    .setId(3));
            tutorialManager.addTarget(TutorialTarget.forView(
                    expenseLayout,
                    resourceProvider.getString(R.string.tutorial_summary_expenses_title),
                    resourceProvider.getString(R.string.tutorial_summary_expenses_amount))
                    .setTargetRadius(110)
                    .setId(4));
        }

        @Override
        public void onClick(View view) {
            // The view is incomeLayout or expenseLayout, and the position is the adapter position
            // at tap time.
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Budget card holder. The whole row is clickable and is reported through onBudgetClick rather
     * than onItemClick.
     */
    public class BudgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IconRoundCornerProgressBar budgetProgress;
        public TextView titleText;
        public TextView totalAmountText;
        public ImageView budgetImage;
        public ImageView budgetSummaryImage;
        public TextView spentText;
        public TextView spentAmountText;
        public TextView remainsText;
        public TextView remainsAmountText;

        public BudgetViewHolder(View itemView) {
            super(itemView);
            this.budgetProgress = (IconRoundCornerProgressBar) itemView.findViewById(R.id.summary_budget_percentage);
            this.budgetImage = (ImageView) itemView.findViewById(R.id.summary_budget_image);
            this.budgetSummaryImage = (ImageView) itemView.findViewById(R.id.summary_budget_image_summary);
            this.titleText = (TextView) itemView.findViewById(R.id.summary_budget_title);
            this.totalAmountText = (TextView) itemView.findViewById(R.id.summary_budget_total_amount);
            this.spentText = (TextView) itemView.findViewById(R.id.summary_budget_spent);
            this.spentAmountText = (TextView) itemView.findViewById(R.id.summary_budget_spent_amount);
            this.remainsText = (TextView) itemView.findViewById(R.id.summary_budget_remains);
            this.remainsAmountText = (TextView) itemView.findViewById(R.id.summary_budget_remains_amount);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onBudgetClick(view, getAdapterPosition());
        }
    }

    /**
     * Recurring card holder. The pending and approved containers share one onItemClick, and the
     * tapped container's view tells them apart.
     */
    public class RecurringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout pendingContainer;
        public LinearLayout approvedContainer;

        public TextView pendingText;
        public TextView approvedText;

        public RecurringViewHolder(View itemView) {
            super(itemView);
            pendingContainer = (LinearLayout) itemView.findViewById(R.id.recurringPending);
            approvedContainer = (LinearLayout) itemView.findViewById(R.id.recurringApproved);
            pendingText = (TextView) itemView.findViewById(R.id.recurringPendingText);
            approvedText = (TextView) itemView.findViewById(R.id.recurringApprovedText);

            pendingContainer.setOnClickListener(this);
            approvedContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Holds a type 3 row, which onBindViewHolder leaves as inflated.
     */
    public class FabSpaceViewHolder extends RecyclerView.ViewHolder {
        public FabSpaceViewHolder(View itemView) { super(itemView); }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    // Inflate the view based on the viewType provided.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The case values must match the types the records return from getType, because each type
        // is later bound with a cast that assumes this holder class.
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.summary_balance, parent, false);
                holder = new BalanceViewHolder(view);
                break;

            case 1:
                view = layoutInflater.inflate(R.layout.summary_budget, parent, false);
                holder = new BudgetViewHolder(view);
                break;

            case 2:
                view = layoutInflater.inflate(R.layout.summary_recurring, parent, false);
                holder = new RecurringViewHolder(view);
                break;

            case 3:
                view = layoutInflater.inflate(R.layout.recycler_fabspace, parent, false);
                holder = new FabSpaceViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the record itself. For example, a record at position 4 whose getType
        // is 1 gets a budget card, whatever its neighbours are.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own type keeps each cast paired with the holder built for it.
        // Type 3 has no case, so spacer rows are not bound.
        switch (holder.getItemViewType()) {
            case 0:
                LineItem lineItem = (LineItem) items.get(position);
                BalanceViewHolder balanceHolder = (BalanceViewHolder) holder;
                // LineItem fields map onto the card: code to the balance total, unit to the
                // remaining total, label to expenses and description to income.
                balanceHolder.balanceTotal.setText(lineItem.getCode());
                balanceHolder.remainingTotal.setText(lineItem.getUnit());
                balanceHolder.balanceExpenses.setText(lineItem.getLabel());
                balanceHolder.balanceIncome.setText(lineItem.getDescription());
                // The count drives the circle, which animates to it over 500 ms (the trailing l
                // makes the literal a long).
                balanceHolder.circleView.setValueAnimated(lineItem.getCount(), 500l);
                // ImageView.setImageTintList exists from Lollipop (API 21) on. Older devices get a
                // flat white color filter, so only newer ones change the icon color while pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A ColorStateList uses the first state set that matches, and the empty set
                    // matches any state. The pressed entry must therefore come first, or it would
                    // never be chosen.
                    final int[][] states = new int[][] {
                            new int[] { android.R.attr.state_pressed},
                            new int[] {}
                    };
                    final int[] colors = new int[] {
                            Color.WHITE,
                            Color.parseColor("#009688")
                    };
                    // The category icon is white while pressed and red otherwise. The account icon
                    // uses the colors array: white while pressed, otherwise the parsed hex color.
                    ColorStateList categoryTint = new ColorStateList(states, new int[] { Color.WHITE, Color.RED });
                    ColorStateList accountTint = new ColorStateList(states, colors);


                    balanceHolder.balanceCategoryImage.setImageTintList(categoryTint);
                    balanceHolder.balanceAccountImage.setImageTintList(accountTint);
                } else {
                    balanceHolder.balanceCategoryImage.setColorFilter(Color.WHITE);
                    balanceHolder.balanceAccountImage.setColorFilter(Color.WHITE);
                }
                break;
            case 1:
                Transfer transfer = (Transfer) items.get(position);
                BudgetViewHolder budgetHolder = (BudgetViewHolder) holder;
                // Only the summary-style image shows on this card. The other image is set to GONE
                // so it takes no space.
                budgetHolder.budgetImage.setImageResource(R.drawable.budget);
                budgetHolder.budgetImage.setVisibility(View.GONE);
                budgetHolder.budgetSummaryImage.setImageResource(R.drawable.budget);
                budgetHolder.budgetSummaryImage.setVisibility(View.VISIBLE);
                // The transfer's single color is applied to the progress bar and to both remains
                // texts so they match.
                budgetHolder.budgetProgress.setProgressColor(transfer.getColor());
                // The cast to int drops any fractional part of the max and progress values.
                budgetHolder.budgetProgress.setMax((int) transfer.getMaxValue());
                budgetHolder.budgetProgress.setProgress((int) transfer.getProgressValue());
                budgetHolder.budgetProgress.setProgressText(transfer.getProgressText());
                // The title is a fixed string resource. From the transfer, the memo fills the
                // total, the label the spent amount, and the notes the remains caption.
                budgetHolder.titleText.setText(resourceProvider.getString(R.string.budget));
                budgetHolder.totalAmountText.setText(transfer.getMemo());
                budgetHolder.spentAmountText.setText(transfer.getLabel());
                budgetHolder.remainsText.setText(transfer.getNotes());
                budgetHolder.remainsAmountText.setText(transfer.getRemainsAmount());
                budgetHolder.remainsText.setTextColor(transfer.getColor());
                budgetHolder.remainsAmountText.setTextColor(transfer.getColor());
                break;

            case 2:
                // Type 2 records are Note objects. Their pending and approved texts fill the two
                // containers that act as the recurring card's click targets.
                Note note = (Note) items.get(position);
                RecurringViewHolder recurringHolder = (RecurringViewHolder) holder;
                recurringHolder.pendingText.setText(note.getPendingText());
                recurringHolder.approvedText.setText(note.getApprovedText());
                break;
        }
    }

    /**
     * Joins five title and description pairs in a fixed order: income, expense, remaining,
     * balance, percentage. Each pair is written as "<title> : \n<desc>", and the pairs are
     * separated by a blank line.
     */
    private void showSummaryHelp(ImageView helpButton) {
        String balanceText = resourceProvider.getString(R.string.summary_income_title) + " : \n" +
                resourceProvider.getString(R.string.summary_income_desc) +
                "\n\n" + resourceProvider.getString(R.string.summary_expense_title) + " : \n" +
                resourceProvider.getString(R.string.summary_expense_desc) +
                "\n\n" + resourceProvider.getString(R.string.summary_remaining_title) + " : \n" +
                resourceProvider.getString(R.string.summary_remaining_desc) +
                "\n\n" + resourceProvider.getString(R.string.summary_balance_title) + " : \n" +
                resourceProvider.getString(R.string.summary_balance_desc) +
                "\n\n" + resourceProvider.getString(R.string.summary_percentage_title) + " : \n" +
                resourceProvider.getString(R.string.summary_percentage_desc);

        // Shows the text in a tooltip anchored on the help icon. It is built as cancelable and
        // uses resource colors and a 7f corner radius.
        new com.tooltip.Tooltip.Builder(helpButton)
                .setText(balanceText)
                .setCancelable(true)
                .setBackgroundColor(resourceProvider.getColor(R.color.indigoPrimaryDark))
                .setTextColor(resourceProvider.getColor(R.color.colorWhite))
                .setCornerRadius(7f)
                .show();
    }
}
