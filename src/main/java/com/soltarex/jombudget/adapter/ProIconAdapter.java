/*
 * Shows one row per IconItem in the list_pro_icon layout, with its icon, its category and a price
 * label. The price label is allLabel for the item whose category is exactly "All Icon" and
 * defaultLabel for every other item. The item's purchased flag decides whether the row shows the
 * buy button or the purchased marker. A tap on the buy button and a tap elsewhere on the row go to
 * two different callbacks of the OnProIconClickListener given to setListener, each with the row's
 * adapter position.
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
import com.soltarex.jombudget.model.IconItem;

import java.util.List;

public class ProIconAdapter extends RecyclerView.Adapter{
    private List<IconItem> items;
    /**
     * Both labels are public and are read only inside bindIconHolder, so changing one shows up
     * only on rows bound after the change, for example after notifyDataSetChanged().
     */
    public String allLabel;
    public String defaultLabel;

    public ProIconAdapter(List<IconItem> items, String allLabel, String defaultLabel) {
        this.items = items;
        this.allLabel = allLabel;
        this.defaultLabel = defaultLabel;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconHolder(parent, viewType);
    }

    /**
     * Every view type gets the same layout, so viewType is not used here.
     */
    public ProIconHolder createIconHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pro_icon, parent, false);
        return new ProIconHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIconHolder((ProIconHolder) holder, position);
    }

    /**
     * Example: an item with category "All Icon" and purchased 1 shows allLabel, hides the buy
     * button and shows the purchased marker.
     */
    public void bindIconHolder(ProIconHolder holder, int position) {
        IconItem item = items.get(position);

        holder.icon.setImageResource(item.getIconRes());
        holder.categoryText.setText(item.getCategory());

        // The comparison is exact and case-sensitive and is called on getCategory(), so the
        // category must not be null.
        if(item.getCategory().equals("All Icon")){
            holder.priceText.setText(this.allLabel);
        }
        else{
            holder.priceText.setText(this.defaultLabel);
        }

        // Only the value 1 counts as purchased. Both branches set both views because holders are
        // recycled, and setting only one would leave the other as a previous row had it.
        if(item.getPurchased() == 1 ){
            holder.buyButton.setVisibility(View.GONE);
            holder.purchasedView.setVisibility(View.VISIBLE);
        }
        else {
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.purchasedView.setVisibility(View.GONE);
        }
    }

    public class ProIconHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView icon;
        public TextView categoryText;
        public TextView priceText;
        public LinearLayout purchasedView;
        public LinearLayout buyButton;

        public ProIconHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.iconPhoto);
            categoryText = (TextView) view.findViewById(R.id.iconCategory);
            purchasedView = (LinearLayout) view.findViewById(R.id.iconPurchased);
            buyButton = (LinearLayout) view.findViewById(R.id.iconBuy);
            priceText = (TextView) view.findViewById(R.id.iconPrice);


            // The row and the buy button share this one handler, and onClick tells them apart by
            // view id.
            view.setOnClickListener(this);
            buyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the buy button is handled by that button, so it reaches onBuyClick and not
            // onItemClick. getAdapterPosition() can be RecyclerView.NO_POSITION if the row is
            // removed before the next layout.
            if (v.getId() == R.id.iconBuy) {
                listener.onBuyClick(v, getAdapterPosition());
            } else {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * setListener must be called before the first click, because onClick calls this field without
     * a null check.
     */
    private OnProIconClickListener listener;
    public void setListener (OnProIconClickListener listener) {
        this.listener = listener;
    }

    public interface  OnProIconClickListener {
        public void onItemClick(View v, int position);
        public void onBuyClick(View v, int position);
    }
}
