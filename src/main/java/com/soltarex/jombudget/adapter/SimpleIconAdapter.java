/*
 * Shows each IconItem as an icon in the grid_icon layout, setting its ImageView from getIconRes.
 * There is one view type, no labels and no click handling. The holder looks up the ImageView once
 * so that each bind only sets the image resource.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.IconItem;

import java.util.List;

public class SimpleIconAdapter extends RecyclerView.Adapter{
    private List<IconItem> items;

    public SimpleIconAdapter(List<IconItem> items) {
        this.items = items;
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
     * There is only one layout, so viewType is not used.
     */
    public SimpleIconHolder createIconHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_icon, parent, false);
        return new SimpleIconHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIconHolder((SimpleIconHolder) holder, position);
    }

    public void bindIconHolder(SimpleIconHolder holder, int position) {
        IconItem item = this.items.get(position);

        // The resource is set directly on each bind, which also replaces whatever icon a recycled
        // holder showed before.
        holder.icon.setImageResource(item.getIconRes());
    }

    public class SimpleIconHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public SimpleIconHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
