/*
 * Shows GridItem actions as tiles in a RecyclerView, each inflated from grid_action with a single
 * view type. A tap on a tile reports its adapter position to the listener set through
 * setOnActionClickListener.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.GridItem;

import java.util.List;

/**
 * Grid of action tiles, one per GridItem: getImageRes supplies the icon resource and getName the label.
 */
public class ActionGridAdapter extends RecyclerView.Adapter {
    private List<GridItem> actions;
    private OnActionClickListener listener;

    public class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView labelView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.imageAction);
            this.labelView = (TextView) itemView.findViewById(R.id.textAction);
            // The whole tile is clickable; a listener must be set before tiles can be tapped,
            // since onClick calls it without a null check.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ActionGridAdapter.this.listener.onActionClick(v, getAdapterPosition());
        }
    }

    public interface OnActionClickListener {
        void onActionClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, because every row uses the same layout.
        return createActionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAction((ActionViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // There is no placeholder, so an empty list shows no rows.
        return this.actions.size();
    }

    public ActionViewHolder createActionHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_action, parent, false));
    }

    public void bindAction(ActionViewHolder holder, int position) {
        GridItem action = this.actions.get(position);
        holder.iconView.setImageResource(action.getImageRes());
        holder.labelView.setText(action.getName());
    }

    /**
     * The list is held by reference; items added to it later appear after the adapter is notified.
     */
    public ActionGridAdapter(List<GridItem> actions) {
        this.actions = actions;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
