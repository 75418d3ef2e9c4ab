/*
 * Shows LedgerEntry accounts as tappable rows and reports the tapped row's adapter position to an
 * OnItemClickListener. RecyclerView calls onCreateViewHolder, which goes through createHolder, and
 * then onBindViewHolder, which goes through bindAccount to fill the row from the entry at that
 * position. The list belongs to the caller and is held by reference, so the caller changes it and
 * makes the notify calls itself.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.p.OnItemClickListener;

import java.util.List;
import java.util.logging.Logger;

 /**
  * Single-type adapter: every row uses list_transaction_account and binds an image and a name.
  */
 public class AccountSelectAdapter
         extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final Logger logger = Logger.getLogger(AccountSelectAdapter.class.getName());

    /**
     * Kept as passed in, not copied, and no method here replaces it.
     */
    private List<LedgerEntry> accounts;
    /**
     * Null until setClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener clickListener = null;


    public AccountSelectAdapter(List<LedgerEntry> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list shows no rows.
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns an AccountViewHolder.
        bindAccount((AccountViewHolder) holder, position);
    }

    /**
     * viewType is ignored because there is only one row layout.
     */
    public AccountViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row the parent's layout
        // params and leaves RecyclerView to add the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_transaction_account, parent, false);

        return new AccountViewHolder(view);
    }

    public void bindAccount(AccountViewHolder holder, int position) {
        LedgerEntry ledgerEntry = accounts.get(position);
        // The entry supplies a drawable resource id, and the row text is the entry's code.
        holder.accountPhoto.setImageResource(ledgerEntry.getImageResource());
        holder.accountName.setText(ledgerEntry.getCode());
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class AccountViewHolder
            extends  RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView accountPhoto;
        public TextView accountName;

        public AccountViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);

            accountPhoto = (ImageView) itemView.findViewById(R.id.list_trans_acc_photo);
            accountName = (TextView) itemView.findViewById(R.id.list_trans_acc_name);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that is no longer
            // in the adapter, and that value is passed on as is.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
