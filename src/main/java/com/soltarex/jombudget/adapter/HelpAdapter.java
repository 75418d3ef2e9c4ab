/*
 * Shows help pages, each with an image, title and description from a HelpItem, and uses one layout
 * for every row.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.HelpItem;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter {

    private List<HelpItem> items;


    public HelpAdapter(List<HelpItem> items) {
        this.items = items;

    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read directly.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always builds a HelpViewHolder, so this cast holds for every row.
        bindItemViewHolder((HelpViewHolder) holder, position);
    }

    public HelpViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_content, parent, false);
        return new HelpViewHolder(v);
    }

    public void bindItemViewHolder(HelpViewHolder viewHolder, final int position) {

        HelpItem item = items.get(position);

        // The image is set from a resource id stored in the item.
        viewHolder.imageView.setImageResource(item.getImageResource());
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.descriptionView.setText(item.getDescription());

    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleView;
        public TextView descriptionView;

        public HelpViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.help_image);
            titleView = (TextView) view.findViewById(R.id.help_title);
            descriptionView = (TextView) view.findViewById(R.id.help_desc);

        }
    }

}
