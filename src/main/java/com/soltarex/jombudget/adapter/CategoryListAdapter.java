/*
 * Feeds a RecyclerView one row per Category from the list passed to the constructor, each row
 * showing that category's image and name. onCreateViewHolder and onBindViewHolder hand off to the
 * public createHolder and bindCategory. There is only one row kind, so every holder is a
 * CategoryViewHolder. Row taps go to an optional OnItemClickListener supplied through
 * setClickListener.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.p.OnItemClickListener;

import java.util.List;

public class CategoryListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, so the row count and bound data come from whatever the list holds when
     * RecyclerView asks for them.
     */
    private List<Category> categories;
    private OnItemClickListener clickListener = null;

    public CategoryListAdapter(List<Category> categories) { this.categories = categories; }

    @Override
    public int getItemCount() { return categories.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made here.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_transaction_account, parent, false);

        return new CategoryViewHolder(view);
    }

    /**
     * Reads the category at the given position and sets the icon from its image resource and the
     * label from its name.
     */
    public void bindCategory(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.categoryPhoto.setImageResource(category.getImageResource());
        holder.categoryName.setText(category.getName());
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView categoryPhoto;
        public TextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The listener sits on the whole row, so a tap anywhere in it reports that row.
            itemView.setOnClickListener(this);
            categoryPhoto = (ImageView) itemView.findViewById(R.id.list_trans_acc_photo);
            categoryName = (TextView) itemView.findViewById(R.id.list_trans_acc_name);
        }

        @Override
        public void onClick(View view) {
            // Does nothing until setClickListener has been called. The position is read at tap
            // time, so it can be RecyclerView.NO_POSITION while the row is being removed.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
