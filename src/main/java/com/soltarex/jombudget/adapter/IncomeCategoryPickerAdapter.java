/*
 * Backs a RecyclerView of income categories that the user can select, keeping the selection as a
 * set of positions apart from the Category list. onCreateViewHolder inflates a row and caches its
 * views in the inner holder. onBindViewHolder fills them from the category at that position and
 * picks either a highlight or the default clickable background based on the selection.
 * setItemSelected, toggleSelection and clearSelection change the selection and redraw every row.
 */
package com.soltarex.jombudget.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Category;

import java.util.List;

/**
 * Uses the same position-keyed selection model as ExpenseCategoryAdapter, on the
 * list_category_income layout.
 */
public class IncomeCategoryPickerAdapter extends RecyclerView.Adapter {

	private List<Category> categories;
	/**
	 * Holds only selected positions, each mapped to true; deselected entries are removed, so
	 * size() is the selected count. Keys are positions, so they don't follow a category if the
	 * list is reordered or shrinks.
	 */
	private SparseBooleanArray selectedItems;

	public IncomeCategoryPickerAdapter(List<Category> categories) {
		this.categories = categories;
		selectedItems = new SparseBooleanArray();
	}
	
	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return categories != null ? categories.size() : 0  ;
	}
	
	public IncomeCategoryPickerViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_income, parent, false);
		return new IncomeCategoryPickerViewHolder(view);
	}
	
	public void setItemSelected(int position, boolean selected) {
		if (selected) {
			selectedItems.put(position, selected);
		} else {
			selectedItems.delete(position);
		}
		// Rebinds all rows, not only the one that changed.
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		IncomeCategoryPickerViewHolder view = (IncomeCategoryPickerViewHolder) viewHolder;
		bindCategory(view, position);
	}
	

	public void bindCategory(IncomeCategoryPickerViewHolder viewHolder, int position) {
		Category category = categories.get(position);
		
		viewHolder.icon.setImageResource(category.getImageResource());
		viewHolder.nameText.setText(category.getName());
		viewHolder.descriptionText.setText(category.getDescription());
		
		// get returns false for positions never put, so unselected rows take the default
		// background.
		if (selectedItems.get(position)) {
			viewHolder.container.setBackgroundColor(Color.parseColor("#33C0C0C0"));
		} else {
			viewHolder.container.setBackgroundResource(R.drawable.custom_bg_click);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCategoryViewHolder(parent, viewType);	
	}

	public void clearSelection() {
		// Replaces the array instead of clearing it, so an array fetched earlier from
		// getSelectedItems keeps the old selection.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	public int getSelectedCount() {
		return selectedItems.size();
	}
	
	public void toggleSelection(int pos) {
		setItemSelected(pos, !selectedItems.get(pos));
	}	
	
	/**
	 * Returns the live array, so changes made through it show at the next bind.
	 */
	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}
	
	public class IncomeCategoryPickerViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView descriptionText;
		public LinearLayout container;
		
		public IncomeCategoryPickerViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.income_image);
			nameText = (TextView) view.findViewById(R.id.income_name);
			descriptionText = (TextView) view.findViewById(R.id.income_desc);
			container = (LinearLayout) view.findViewById(R.id.income_category);
		}
	}

}
