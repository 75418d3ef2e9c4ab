/*
 * Lists Template records as transaction rows showing name, currency, formatted amount, category
 * and account. When the list has no entries it shows a single empty-state row instead.
 * getItemCount and getItemViewType decide the mode together: a non-empty list gives one type 0 row
 * per template, and an empty one gives exactly one type 1 row. onCreateViewHolder inflates the
 * matching layout, onBindViewHolder fills only type 0 rows, and taps on those rows go to the
 * TransactionClickListener with the row position.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

public class TransactionListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Template> transactions;
    /**
     * Every TransactionViewHolder tap calls this without a null check, so it must be set before
     * rows can be tapped.
     */
    private TransactionClickListener clickListener;

    public void setClickListener(TransactionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface TransactionClickListener {
        public void onItemClick(View v, int position);
    }

    public TransactionListAdapter(List<Template> transactions) {
        this.transactions = transactions;
    }

    /**
     * Empty-state holder. It has no views to fill and no click handling.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public TextView currencyText;
        public TextView amountText;
        public ImageView categoryImage;
        public TextView categoryNameText;
        public ImageView accountImage;
        public TextView accountNameText;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.t_list_name);
            this.currencyText = (TextView) itemView.findViewById(R.id.t_list_currency);
            this.amountText = (TextView) itemView.findViewById(R.id.t_list_amount);
            this.categoryImage = (ImageView) itemView.findViewById(R.id.t_list_category_image);
            this.categoryNameText = (TextView) itemView.findViewById(R.id.t_list_category_name);
            this.accountImage = (ImageView) itemView.findViewById(R.id.t_list_account_image);
            this.accountNameText = (TextView) itemView.findViewById(R.id.t_list_account_name);
            // The listener sits on the whole row, so a tap anywhere in it reports the row's
            // adapter position at that moment.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row for the empty view. For example, zero templates give
        // 1 row and three templates give 3.
        return transactions.size() == 0 ? 1 : transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row (type 1) has no case, so it keeps its inflated layout and never indexes
        // the empty list.
        switch (holder.getItemViewType()) {
            case 0:
                Template template = transactions.get(position);
                TransactionViewHolder transactionHolder = (TransactionViewHolder) holder;
                transactionHolder.nameText.setText(template.getName());
                transactionHolder.currencyText.setText(template.getCurrency());
                // The amount goes through NumberUtils.formatCurrency, while the currency is shown
                // in its own text view.
                transactionHolder.amountText.setText(NumberUtils.formatCurrency(template.getAmount()));
                transactionHolder.categoryImage.setImageResource(template.getCategoryImage());
                transactionHolder.categoryNameText.setText(template.getCategoryName());
                transactionHolder.accountImage.setImageResource(template.getAccountImage());
                transactionHolder.accountNameText.setText(template.getAccountName());
                // The amount and currency texts share the template's amount color so they read as
                // one value.
                transactionHolder.amountText.setTextColor(template.getAmountColor());
                transactionHolder.currencyText.setTextColor(template.getAmountColor());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with getItemCount: type 1 appears only when an empty list forced the
        // count to 1, so a type 0 row always has a template at its position.
        return (transactions != null && transactions.size() > 0) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.template_list_fragment, parent, false);
                holder = new TransactionViewHolder(view);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.recycler_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
        }
        return holder;
    }
}
