/*
 * Feeds a RecyclerView with a flat list of ListEntry rows: date headers, transaction rows, any
 * other entry as blank FAB spacing, and a single placeholder row when the list is empty.
 * getItemViewType maps each entry to an int type, onCreateViewHolder inflates the matching layout
 * (list or grid for transactions) and onBindViewHolder fills it by casting the entry at that
 * position. Taps on a transaction row or its photo icon go, with the adapter position, to the
 * listener set through setOnTransactionClickListener. A SparseBooleanArray of selected positions,
 * changed through setItemChecked, toggleSelection and clearSelection, drives the highlight drawn
 * at bind time.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.TransactionItem;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransactionListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; after the caller changes this list it must call a notify
     * method so the row count and types are worked out again.
     */
    private List<ListEntry> items = new ArrayList<ListEntry>();
    private OnTransactionClickListener listener;
    private Context context;
    private Calendar yesterday;
    /**
     * Fixed for the adapter's life; it only chooses between the grid and list layouts for
     * transaction rows.
     */
    private boolean gridMode;
    /**
     * Keyed by adapter position, and only true values are ever stored, so size() equals the number
     * of selected rows.
     */
    private SparseBooleanArray selectedPositions; //Item selecting with long click for batch action

    public TransactionListAdapter2(List<ListEntry> items, Context context, boolean gridMode) {
        this.gridMode = gridMode;
        this.context = context;
        this.items = items;
        this.selectedPositions = new SparseBooleanArray();

        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the empty-state view (type 2) can be shown;
        // getItemViewType tests the same condition.
        if (items.size() == 0) return 1;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 header, 1 transaction, 2 empty placeholder and 3 for any other entry,
        // which gets the FAB spacer. The empty test must come first because get(position) would
        // throw on an empty list.
        if (items.size()==0) return 2;
        final Object item = items.get(position);
        if (item instanceof TransactionItem) {
            return 1;
        } else if (item instanceof DateHeaderItem) {
            return 0;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case 0:
                View view0 = inflater.inflate(R.layout.transaction_list_header, viewGroup, false);
                holder = new HeaderViewHolder(view0);
                break;
            case 1:
                // Grid mode only swaps the layout, so both layouts must hold every id that
                // TransactionViewHolder looks up.
                View view1 = (gridMode)?inflater.inflate(R.layout.transaction_grid_content, viewGroup, false):
                                        inflater.inflate(R.layout.transaction_list_content, viewGroup, false);
                holder = new TransactionViewHolder(view1);
                break;
            case 2:
                View view2 = inflater.inflate(R.layout.recycler_empty, viewGroup, false);
                holder = new EmptyViewHolder(view2);
                break;
            case 3:
                View view3 = inflater.inflate(R.layout.recycler_fabspace, viewGroup, false);
                holder = new FabSpaceViewHolder(view3);
                break;
        }
        // An unknown type would leave holder null; getItemViewType only returns 0 to 3.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type rather than re-reading the entry, so each cast below
        // matches the layout created for it.
        switch (holder.getItemViewType()) {
            case 0: //Date header
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                DateHeaderItem dateHeader = (DateHeaderItem) items.get(position);
                headerViewHolder.dateText.setText(dateHeader.getDateText());
                break;
            case 1: //Transaction
                TransactionItem item = (TransactionItem)items.get(position);
                TransactionViewHolder transactionViewHolder = (TransactionViewHolder)holder;

                // The image is loaded only for a positive resource id; the placeholder drawable
                // shows while loading and on error.
                if (item.getTransaction().getImageResource()>0) {
                    com.squareup.picasso.Picasso.with(context).load(item.getTransaction().getImageResource()) //Image
                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                            .into(transactionViewHolder.image);
                }
                transactionViewHolder.accountText.setText(item.getTransaction().getAccountName()); //Display name
                transactionViewHolder.categoryText.setText(item.getTransaction().getCategoryName()); //Category
                transactionViewHolder.notesText.setText(item.getTransaction().getRemarks()); //Remarks
                transactionViewHolder.amountText.setText(NumberUtils.formatCurrency(Double.valueOf(item.getTransaction().getAmount()))); //Amount
                transactionViewHolder.dateText.setText(item.getTransaction().getDate()); //Date
                transactionViewHolder.timeText.setText(item.getTransaction().getTime()); //Time
                transactionViewHolder.currencyText.setText(item.getTransaction().getCurrency()); //Currency

                // The photo icon shows only when a non-empty photo value exists, and GONE removes
                // it from the layout so it takes no space.
                if (item.getTransaction().getPhoto()!= null && !item.getTransaction().getPhoto().isEmpty()) {
                    transactionViewHolder.photo.setVisibility(View.VISIBLE);
                } else {
                    transactionViewHolder.photo.setVisibility(View.GONE);
                }

                // The payee code picks sign and colour: "I" gives "+", "E" gives "–", and "T"
                // takes its sign from getSignState, where "0" means "–" and anything else "+". In
                // each branch the sign, amount and currency text share one colour.
                if (item.getTransaction().getPayee().equals("I")) {
                    transactionViewHolder.signText.setText("+");
                    transactionViewHolder.signText.setTextColor(Color.parseColor("#00BFA5"));
                    transactionViewHolder.amountText.setTextColor(Color.parseColor("#00BFA5"));
                    transactionViewHolder.currencyText.setTextColor(Color.parseColor("#00BFA5"));

                } else if (item.getTransaction().getPayee().equals("E")) {
                    transactionViewHolder.signText.setText("–"); //&#8211;
                    transactionViewHolder.signText.setTextColor(Color.parseColor("#ff3232"));
                    transactionViewHolder.amountText.setTextColor(Color.parseColor("#ff3232"));
                    transactionViewHolder.currencyText.setTextColor(Color.parseColor("#ff3232"));

                } else if (item.getTransaction().getPayee().equals("T")) {
                    if (item.getTransaction().getSignState().equals("0")) { //Get positive/negative state
                        transactionViewHolder.signText.setText("–");
                        transactionViewHolder.signText.setTextColor(Color.parseColor("#ff3232"));
                        transactionViewHolder.amountText.setTextColor(Color.parseColor("#ff3232"));
                        transactionViewHolder.currencyText.setTextColor(Color.parseColor("#ff3232"));
                    } else {
                        transactionViewHolder.signText.setText("+");
                        transactionViewHolder.signText.setTextColor(Color.parseColor("#00BFA5"));
                        transactionViewHolder.amountText.setTextColor(Color.parseColor("#00BFA5"));
                        transactionViewHolder.currencyText.setTextColor(Color.parseColor("#00BFA5"));
                    }
                }

                // Selected rows get the action-mode colour; others get back the clickable
                // background drawable, which matters because holders are reused and may still
                // carry an earlier highlight.
                if (selectedPositions.get(position)) {
                    transactionViewHolder.line.setBackgroundColor(ContextCompat.getColor(context, R.color.actionMode));
                } else {
                    transactionViewHolder.line.setBackgroundResource(R.drawable.custom_bg_click);
                }
                break;
            case 2: //Empty list, nothing to bind

                break;

            case 3:  //Space for the FAB, nothing to bind

                break;
        }

    }

    /**
     * Positions passed here come from getAdapterPosition and can be RecyclerView.NO_POSITION while
     * a row is being removed or rebound.
     */
    public interface OnTransactionClickListener {
        void onItemClick(View view, int position);
        void onPhotoClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public HeaderViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.list_trans_date); //Date
        }
    }

    /**
     * Looks up every view once per inflated layout and wires the click handlers; the holder is
     * then reused for many positions.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout line;
        public RelativeLayout container;
        public ImageView image;
        public ImageView photo;
        public TextView accountText;
        public TextView categoryText;
        public TextView notesText;
        public TextView dateText;
        public TextView timeText;
        public TextView currencyText;
        public TextView signText;
        public TextView amountText;

        public TransactionViewHolder(View view) {
            super(view);

            container = (RelativeLayout)view.findViewById(R.id.transaction_list);
            line = (LinearLayout) view.findViewById(R.id.transaction_line);
            image = (ImageView) view.findViewById(R.id.t_list_image); //Image
            photo = (ImageView) view.findViewById(R.id.t_list_photo); //Photo
            accountText = (TextView) view.findViewById(R.id.t_list_acc); //Display name
            categoryText = (TextView) view.findViewById(R.id.t_list_category); //Category

            dateText = (TextView) view.findViewById(R.id.t_list_date); //Date
            timeText = (TextView) view.findViewById(R.id.t_list_time); //Time
            notesText = (TextView) view.findViewById(R.id.t_list_notes); //Remarks
            currencyText = (TextView) view.findViewById(R.id.t_list_currency); //Currency
            signText = (TextView) view.findViewById(R.id.t_list_sign); //Sign
            amountText = (TextView) view.findViewById(R.id.t_list_amount); //Amount

            // The handlers call listener directly, so setOnTransactionClickListener must run
            // before a row can be tapped.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhotoClick(view, getAdapterPosition());
                }
            });

            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, getAdapterPosition());
                }
            });
            // Returning true marks the long press as consumed, so no plain click follows it.
            line.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Holders for rows with nothing to bind; they only keep the inflated view.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    public class FabSpaceViewHolder extends RecyclerView.ViewHolder {
        public FabSpaceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Replaces any earlier listener; the handlers read the field at tap time, so rows already on
     * screen use the new one.
     */
    public void setOnTransactionClickListener(OnTransactionClickListener listener) {
        this.listener = listener;
    }

    /**
     *  For batch action with long click to select
     */

    public void setItemChecked(int position, boolean value) {
        // Unchecking deletes the key instead of storing false, which keeps getSelectedCount equal
        // to the number of checked rows.
        if (value) {
            selectedPositions.put(position,value);
        } else {
            selectedPositions.delete(position);
        }
        // Rebinds every row so the highlight set in onBindViewHolder follows the new state.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Replaces the array instead of clearing it, so an array obtained earlier from
        // getSelectedItems keeps the old selections.
        selectedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void toggleSelection(int position) {
        // get returns false for a missing key, so an unselected position becomes selected and a
        // selected one is removed.
        setItemChecked(position, !selectedPositions.get(position));
    }

    /**
     * Returns the live array, not a copy; later setItemChecked calls show up in it until
     * clearSelection swaps in a new one.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedPositions;
    }
}
