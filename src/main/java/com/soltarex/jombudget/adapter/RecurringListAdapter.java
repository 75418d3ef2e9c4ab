/*
 * Shows one row per RecurringEntry in the recurring_list_adapter layout, with its account,
 * category, currency, formatted amount and notes. The entry's type sets a "+" or "-" sign. Its
 * status decides whether the row shows its date or an approve button. Only the approve button
 * reports clicks, to an optional OnItemClickListener, together with the row's adapter position.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.RecurringEntry;

import java.util.List;

public class RecurringListAdapter extends RecyclerView.Adapter{

    private List<RecurringEntry> items;
    private OnItemClickListener listener;

    public RecurringListAdapter(List<RecurringEntry> items) {
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * There is a single layout, so viewType is not used.
     */
    public RecurringListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recurring_list_adapter, parent, false);
        return new RecurringListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecurringListHolder) holder, position);
    }

    public void bindHolder(RecurringListHolder holder, int position) {
        RecurringEntry item = this.items.get(position);

        holder.categoryImage.setImageResource(item.getCategoryIcon());
        holder.accountText.setText(item.getAccountName());
        holder.categoryText.setText(item.getCategoryName());
        holder.currencyText.setText(item.getCurrency());
        holder.amountText.setText(item.getFormattedAmount());
        holder.notesText.setText(item.getNotes());

        // Only the exact type "I" gets "+", and every other value, including a lowercase "i", gets
        // "-". getType() must not be null because equals is called on it.
        if(item.getType().equals("I")){
            holder.signText.setText("+");
        }
        else{
            holder.signText.setText("-");
        }

        // Entries not yet approved show the approve button instead of the time
        if(item.getStatus() == 0){
            holder.timeText.setVisibility(View.GONE);
            holder.approveButton.setVisibility(View.VISIBLE);
        }
        else{
            // Any status other than 0, for example 1, takes this branch. Both branches set both
            // views' visibility because holders are recycled.
            holder.timeText.setText(item.getFormattedDate());
            holder.timeText.setVisibility(View.VISIBLE);
            holder.approveButton.setVisibility(View.GONE);
        }

        // The photo is hidden on every bind whatever the item holds, so it never shows in this
        // list.
        holder.photo.setVisibility(View.GONE);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class RecurringListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView photo;
        public ImageView categoryImage;
        public TextView accountText;
        public TextView categoryText;
        public TextView signText;
        public TextView currencyText;
        public TextView amountText;
        public TextView timeText;
        public TextView approveButton;
        public TextView notesText;

        public RecurringListHolder(View itemView) {
            super(itemView);

            photo = (ImageView) itemView.findViewById(R.id.rPhoto);
            categoryImage = (ImageView) itemView.findViewById(R.id.rCategoryImage);
            accountText = (TextView) itemView.findViewById(R.id.rAccount);
            categoryText = (TextView) itemView.findViewById(R.id.rCategory);
            signText = (TextView) itemView.findViewById(R.id.rSign);
            currencyText = (TextView) itemView.findViewById(R.id.rCurrency);
            amountText = (TextView) itemView.findViewById(R.id.rAmount);
            timeText = (TextView) itemView.findViewById(R.id.rTime);
            approveButton = (TextView) itemView.findViewById(R.id.rApproveBtn);
            notesText = (TextView) itemView.findViewById(R.id.rNotes);

            // Only the approve button gets a click handler, so taps on the rest of the row report
            // nothing and the listener receives the button as v.
            approveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Until setListener is called, taps on the approve button are ignored.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
