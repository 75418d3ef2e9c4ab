package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.GridItem;

import java.util.List;

/**
 * Grid of icons backed by GridItem items. An item whose key is "more" gets its own cell type and its
 * own click callback.
 */
public class IconGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<GridItem> items;
    private OnIconClickListener itemClickListener;

    public IconGridAdapter(List<GridItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders whose getItemViewType() is 0 get an image. "More" cells keep their inflated layout
        // unchanged.
        switch (holder.getItemViewType()) {
            case 0:
                GridItem data = items.get(position);
                IconHolder iconHolder = (IconHolder) holder;
                // data.getImageRes() is the image source, and R.drawable.placeholder goes to both
                // builder calls.
                com.squareup.picasso.Picasso.with(context)
                        .load(data.getImageRes())
                        .error(R.drawable.placeholder)
                        .placeholder(R.drawable.placeholder)
                        .fit()
                        .into(iconHolder.icon);
                break;
        }
    }

    public void setItemClickListener (OnIconClickListener listener) {
        this.itemClickListener = listener;
    }

    // 1 marks the trailing "more" cell, 0 a regular icon
    @Override
    public int getItemViewType(int position) {
        // A null key counts as a regular icon. The comparison is case-sensitive, so "More" is type
        // 0.
        return (items.get(position).getKey() != null && items.get(position).getKey().equals("more")) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType yields only those
        // two.
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View gridView = inflater.inflate(R.layout.grid_icon, parent, false);
                holder = new IconHolder(gridView);
                break;
            case 1:
                View moreView = inflater.inflate(R.layout.grid_more, parent, false);
                holder = new MoreHolder(moreView);
                break;
        }

        return holder;
    }

    public class IconHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public IconHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setItemClickListener must be called before any click. The listener receives this
            // holder's getAdapterPosition() value.
            itemClickListener.onIconClick(v, getAdapterPosition());
        }
    }

    public class MoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MoreHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same precondition as the icon cell. "More" taps go to onMoreClick instead.
            itemClickListener.onMoreClick(v, getAdapterPosition());
        }
    }

    /**
     * One callback for each cell type, so callers need not check the key themselves.
     */
    public interface OnIconClickListener {
        void onIconClick(View v, int position);
        void onMoreClick(View v, int position);
    }
}
