/*
 * Lists addresses, with the street as the name and the city as the description, and shows a check
 * mark on the address whose street equals the selected key. The constructor copies the full set
 * into allItems once. filter rebuilds the displayed list from that copy, and row taps send the
 * adapter position to an optional listener.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Address;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter {

    /**
     * Only allItems gets a new list; items is the caller's own list, so filter clears and refills
     * that list in place.
     */
    private List<Address> items,allItems = new ArrayList<>();
    private ItemClickListener listener;

    private String selectedKey;

    public SearchListAdapter(List<Address> items, String selectedKey) {
        this.items              = items;
        this.selectedKey        = selectedKey;
        // The snapshot is taken once, so addresses added to the caller's list afterwards are not
        // searched.
        allItems.addAll(items);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_custom, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindItemViewHolder(ItemViewHolder viewHolder, final int position) {

        Address item = items.get(position);

        viewHolder.nameView.setText(item.getStreet());
        viewHolder.descriptionView.setText(item.getCity());

        // Selection is matched by street text, so two addresses with the same street both show the
        // check.
        if (item.getStreet().equals(selectedKey)) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }


    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView descriptionView;
        public ImageView checkView;

        public ItemViewHolder(View itemView) {
            super(itemView);


            itemView.setOnClickListener(this);

            nameView = (TextView) itemView.findViewById(R.id.name);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            checkView = (ImageView) itemView.findViewById(R.id.check);
        }

        @Override
        public void onClick(View v) {

            // Taps are ignored until a listener is set.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An empty query restores every address. Otherwise an address stays when its lowercased street
     * or city contains the lowercased query, so "ma" keeps a street "Main". notifyDataSetChanged
     * then rebinds every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        items.clear();
        if (charText.isEmpty()) {
            items.addAll(allItems);
        } else {
            for (Address wp : allItems) {
                if (wp.getStreet().toLowerCase().contains(charText) || wp.getCity().toLowerCase().contains(charText)) {
                    items.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
