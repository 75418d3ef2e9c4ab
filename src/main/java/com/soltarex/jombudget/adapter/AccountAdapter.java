/*
 * Shows a list of account cards, or a single placeholder row when the list is empty: getItemCount
 * then returns 1, getItemViewType returns 1 for that row, and onCreateViewHolder inflates the
 * empty layout. Each card is bound from one LedgerEntry, with the helper resolving the title
 * background. Card taps pass their adapter position to the listener set by setOnItemClickListener.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LedgerEntry> accounts;
    /**
     * Turns each entry's getPosition value into the drawable used as the card title background.
     */
    private AppHelper resourceLookup;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public ImageView photoView;
        public TextView nameView, currencyView, amountView, typeView, initialAmountView, initialCurrencyView;
        public LinearLayout titleLayout;

        public AccountViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.accountCard);
            photoView = (ImageView) itemView.findViewById(R.id.acc_list_photo);
            nameView = (TextView) itemView.findViewById(R.id.acc_list_name);
            currencyView = (TextView) itemView.findViewById(R.id.acc_list_currency);
            amountView = (TextView) itemView.findViewById(R.id.acc_list_amount);
            typeView = (TextView) itemView.findViewById(R.id.acc_list_type);
            initialAmountView = (TextView) itemView.findViewById(R.id.acc_list_initial_amount);
            initialCurrencyView = (TextView) itemView.findViewById(R.id.acc_list_initial_currency);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.acc_title);
            // Only the card view is clickable. A listener has to be set before any card is tapped,
            // since onClick calls it directly.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
            // updated; the value is passed on as is.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1, the placeholder, is returned for every position when the list is empty;
        // otherwise each row is type 0.
        return (accounts.size() == 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.account_list, parent, false);
                holder = new AccountViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new EmptyViewHolder(view);
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only type 0 is bound; the placeholder keeps its layout as inflated.
        switch (holder.getItemViewType()) {
            case 0:
                LedgerEntry account = accounts.get(position);
                AccountViewHolder accountHolder = (AccountViewHolder) holder;
                // getParentId is used as an image resource id, and getVersion below as the text
                // color for the currency and balance.
                accountHolder.photoView.setImageResource(account.getParentId());
                accountHolder.nameView.setText(account.getCode());
                accountHolder.currencyView.setText(account.getCurrency());
                accountHolder.currencyView.setTextColor(account.getVersion());
                accountHolder.typeView.setText(account.getTitle());
                // Set Initial Amount
                accountHolder.initialAmountView.setText(NumberUtils.formatCurrency(account.getAmount()));
                accountHolder.initialCurrencyView.setText(account.getCurrency());
                // Show the current balance when one is set
                if (account.getKind() != null && !account.getKind().isEmpty()) {
                    accountHolder.amountView.setText(NumberUtils.formatCurrency(Double.parseDouble(account.getKind())));
                    accountHolder.amountView.setTextColor(account.getVersion());
                }
                accountHolder.titleLayout.setBackground(resourceLookup.resolveDrawable(account.getPosition()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Never returns 0, so an empty list still yields the one placeholder row.
        return (accounts.size() == 0) ? 1 : accounts.size();
    }

    /**
     * The list is held by reference, not copied, so later changes to it show once the adapter is
     * notified.
     */
    public AccountAdapter(List<LedgerEntry> acc, Context context, AppHelper helper) {
        this.context = context;
        this.accounts = acc;
        this.resourceLookup = helper;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
