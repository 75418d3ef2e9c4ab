/*
 * Lists templates with their name and colored amount, and shows a check mark on the template whose
 * id equals selectedId. Row taps go with their adapter position to an optional listener. Nothing
 * here changes selectedId after construction, so moving the check needs a new adapter.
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
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter {

    private List<Template> items;
    /**
     * Compared with each template's id during binding; an id that matches no template leaves every
     * check hidden.
     */
    private int selectedId;
    private OnItemClickListener selectionListener;

    public TemplateListAdapter(List<Template> items, int selectedId) {
        this.items              = items;
        this.selectedId         = selectedId;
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
        bindItemViewHolder((TemplateViewHolder) holder, position);
    }

    public TemplateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_list_adapter, parent, false);
        return new TemplateViewHolder(v);
    }

    public void bindItemViewHolder(TemplateViewHolder viewHolder, final int position) {

        Template item = items.get(position);

        viewHolder.nameView.setText(item.getName());
        // The amount text is the template's currency symbol, a space, then the formatted amount,
        // drawn in the template's own color value.
        viewHolder.amountView.setText(item.getCurrencySymbol() + " " + NumberUtils.formatCurrency(item.getAmount()));
        viewHolder.amountView.setTextColor(item.getColor());


        // Only this comparison decides the check mark, so a recycled row has its visibility reset
        // on every bind.
        if (item.getId() == selectedId) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
    }

    public void setSelectionListener(OnItemClickListener listener) {
        this.selectionListener = listener;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView amountView;
        public ImageView checkView;

        public TemplateViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            nameView = (TextView) itemView.findViewById(R.id.templateName);
            amountView = (TextView) itemView.findViewById(R.id.templateAmount);
            checkView = (ImageView) itemView.findViewById(R.id.list_check);
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing when no listener is set; getAdapterPosition gives the row's current
            // position in items.
            if (selectionListener != null)
                selectionListener.onItemClick(v, getAdapterPosition());
        }
    }

}
