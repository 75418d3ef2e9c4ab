/*
 * Shows a list of ListEntry rows. Each RecurringListItem becomes a card with the details of its
 * RecurringRecord, and any other entry becomes an empty spacer row. When the list is empty,
 * getItemCount reports one row and getItemViewType gives it type 1, so a single placeholder is
 * shown. The type from getItemViewType decides which layout onCreateViewHolder inflates and
 * whether onBindViewHolder fills in any data. Taps on record cards report the adapter position to
 * the listener given to setListener. Spacer entries take up positions too, so that position
 * indexes this same list.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.RecurringListItem;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

/**
 * Recurring records mixed with other ListEntry rows. Entries that are not RecurringListItem render
 * as spacer rows, and an empty list shows a single placeholder.
 */
public class RecurringItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The adapter keeps the list reference it was given, so changes made to it elsewhere appear
     * only after a notify call.
     */
    private List<ListEntry> items;

    public RecurringItemsAdapter (List<ListEntry> items) {
        this.items = items;
    }

    // An empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 row (the placeholder at position 0), and a list of 3
        // entries gives 3 rows.
        return (items.size() == 0) ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only record rows, where the view type is 0, are bound. Placeholder and spacer rows carry no data.
        switch (holder.getItemViewType()) {
            case 0:
                // The cast holds because onCreateViewHolder builds a RecurringItemHolder for view
                // type 0.
                RecurringItemHolder itemHolder = (RecurringItemHolder) holder;
                // The cast relies on getItemViewType returning 0 only for RecurringListItem items.
                RecurringRecord data = ((RecurringListItem) items.get(position)).getRecord();

                itemHolder.iconView.setImageResource(data.getIconResId());
                itemHolder.nameText.setText(data.getName());
                itemHolder.categoryText.setText(data.getCategoryName());
                itemHolder.currencyText.setText(data.getCurrency());
                // The amount goes through Double.valueOf before formatCurrency. amountLabel below
                // joins the currency with the total of the posted transactions.
                itemHolder.amountText.setText(NumberUtils.formatCurrency(Double.valueOf(data.getAmount())));
                // The currency and the amount share the record's amount color. The color is set on
                // every bind because a recycled holder would otherwise keep the previous record's
                // color.
                itemHolder.currencyText.setTextColor(data.getAmountColor());
                itemHolder.amountText.setTextColor(data.getAmountColor());
                itemHolder.accountText.setText(data.getAccountName());
                // This is plain string concatenation, so no separator is added between the
                // currency and the total text.
                itemHolder.amountLabel.setText(data.getCurrency() + data.getTotalAmountText());
                itemHolder.startDateLabel.setText(data.getStartDateText());
                itemHolder.nextDateLabel.setText(data.getNextDateText());
                itemHolder.repeatLabel.setText(data.getIntervalText());
                itemHolder.noRepeatLabel.setText(data.getLimitText());

                break;
        }
    }

    public void setListener (OnRecurringItemClickListener listener) {
        this.listener = listener;
    }

    // 0: recurring record, 1: empty placeholder, 2: spacer row
    @Override
    public int getItemViewType(int position) {
        // A null list is treated here like an empty one and gets the placeholder type.
        if (items != null && items.size() > 0) {
            // Any entry that is not a RecurringListItem becomes a spacer row of type 2.
            return (items.get(position) instanceof RecurringListItem) ? 0 : 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for a view type outside 0 to 2, and getItemViewType returns
        // no such value.
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.recurring_list_fragment, parent, false);
                holder = new RecurringItemHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new EmptyHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.recycler_fabspace, parent, false);
                holder = new SpacerHolder(view);
        }

        return holder;
    }

    /**
     * EmptyHolder and SpacerHolder only wrap their inflated views. Nothing is bound to them and
     * they register no click handling.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }
    }

    public class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder (View view) {
            super(view);
        }
    }

    public class RecurringItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView iconView;
        public TextView nameText;
        public TextView categoryText;
        public TextView currencyText;
        public TextView amountText;
        public TextView accountText;

        public TextView amountLabel;
        public TextView startDateLabel;
        public TextView nextDateLabel;
        public TextView repeatLabel;
        public TextView noRepeatLabel;

        /**
         * Each view is looked up once per holder, so later binds reuse these references instead of
         * searching the layout again.
         */
        public RecurringItemHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.rCategoryImage);
            nameText = (TextView) itemView.findViewById(R.id.rName);
            categoryText = (TextView) itemView.findViewById(R.id.rCategoryName);
            currencyText = (TextView) itemView.findViewById(R.id.rCurrency);
            amountText = (TextView) itemView.findViewById(R.id.rAmount);
            accountText = (TextView) itemView.findViewById(R.id.rAccountName);
            amountLabel = (TextView) itemView.findViewById(R.id.rAmountName);
            startDateLabel = (TextView) itemView.findViewById(R.id.rDateStartName);
            nextDateLabel = (TextView) itemView.findViewById(R.id.rNextDateName);
            repeatLabel = (TextView) itemView.findViewById(R.id.rRepeatEveryName);
            noRepeatLabel = (TextView) itemView.findViewById(R.id.rNoRepeatName);


            // Only record cards register a click handler, so the placeholder and spacer rows never
            // call the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * setListener must be called before the first tap on a record, because onClick uses this field
     * without a null check.
     */
    private OnRecurringItemClickListener listener;

    public interface OnRecurringItemClickListener{
        public void onItemClick(View v, int position);
    }
}
