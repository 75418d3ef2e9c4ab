/*
 * Shows ledger entries as account rows, each with a photo, code, currency and formatted balance,
 * and a check mark on the row whose id matches the id given at construction. RecyclerView's
 * untyped callbacks hand off to the typed createHolder and bindHolder, and a tap on a row reaches
 * the listener set through setListener, together with its adapter position.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter {
    private List<LedgerEntry> items;
    private AccountClickListener listener;
    /**
     * Compared against each entry's getId() while binding; it is fixed at construction and nothing
     * in the class changes it.
     */
    private int selectedId;

    public AccountListAdapter(List<LedgerEntry> items, int selectedId) {
        this.items = items;
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return items != null ? items.size() : 0;
    }

    public AccountHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_shared_list, parent, false);
        return new AccountHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared without a holder type, so the holder arrives as the base type
        // and is cast back; every holder comes from createHolder, so the cast holds.
        bindHolder((AccountHolder) holder, position);
    }

    public void bindHolder(AccountHolder holder, int position) {
        LedgerEntry entry = items.get(position);
        holder.photo.setImageResource(entry.getPhoto());
        holder.nameText.setText(entry.getCode());
        holder.currencyText.setText(entry.getCurrency());
        if (entry.getBalance() != null) {
            holder.amountText.setText(NumberUtils.formatCurrencyText(entry.getBalance()));
        }
        holder.currencyText.setTextColor(entry.getColor());
        holder.amountText.setTextColor(entry.getColor());
        // Visibility is set in both branches because holders are reused, so a check mark from an
        // earlier row would otherwise stay.
        if (entry.getId() == selectedId) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    public void setListener(AccountClickListener listener) {
        this.listener = listener;
    }

    public class AccountHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout layout;
        public ImageView photo;
        public TextView nameText;
        public TextView currencyText;
        public TextView amountText;
        public ImageView checkIcon;

        public AccountHolder(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.account_layout);
            photo = (ImageView) view.findViewById(R.id.acc_list_photo);
            nameText = (TextView) view.findViewById(R.id.acc_list_name);
            currencyText = (TextView) view.findViewById(R.id.acc_list_currency);
            amountText = (TextView) view.findViewById(R.id.acc_list_amount);
            checkIcon = (ImageView) view.findViewById(R.id.acc_list_check);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows inserts and removals made after
            // binding; the listener is called without a null check, so setListener must come
            // first.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface AccountClickListener {
        public void onItemClick(View view, int position);
    }
}
