/*
 * Shows categories as rows with an icon, a name and a description, and keeps track of which rows
 * are selected so the caller can act on several at once. Callers change the selection with
 * setItemSelected, toggleSelection or clearSelection, and each of these rebinds every row.
 * bindCategory then paints each row's background from selectedItems. The selection is a set of
 * positions, so it belongs to the list as currently ordered.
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
 * Category list with multi-selection. The selection is tracked by adapter position in
 * selectedItems.
 */
public class ExpenseCategoryAdapter extends RecyclerView.Adapter {

	/**
	 * Held by reference. Null is allowed and shows no rows.
	 */
	private List<Category> categories;
	/**
	 * Holds only true values: deselected positions are removed, never stored as false.
	 */
	private SparseBooleanArray selectedItems;
	
	public ExpenseCategoryAdapter(List<Category> categories) {
		this.categories = categories;
		selectedItems = new SparseBooleanArray();
	}
	
	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return categories != null ? categories.size() : 0  ;
	}
	
	public ExpenseCategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_income, parent, false);
		return new ExpenseCategoryViewHolder(view);
	}
	
	/**
	 * Only selected positions are stored, so getSelectedCount equals the number selected.
	 * Positions are not shifted if the list changes. Every change rebinds all rows.
	 */
	public void setItemSelected(int position, boolean selected) {
		// Example: selecting 2 and 5 stores two keys and getSelectedCount gives 2. Deselecting 5
		// then removes its key and the count drops to 1.
		if (selected) {
			selectedItems.put(position, selected);
		} else {
			// Deleting a position that was never selected changes nothing, yet the rows still
			// rebind.
			selectedItems.delete(position);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder only ever returns an
		// ExpenseCategoryViewHolder.
		ExpenseCategoryViewHolder view = (ExpenseCategoryViewHolder) viewHolder;
		bindCategory(view, position);
	}
	

	public void bindCategory(ExpenseCategoryViewHolder viewHolder, int position) {
		// Only reached with a non-null list, because getItemCount is 0 when the list is null.
		Category category = categories.get(position);
		
		viewHolder.icon.setImageResource(category.getImageResource());
		viewHolder.nameText.setText(category.getName());
		viewHolder.descriptionText.setText(category.getDescription());
		
		// Rows are recycled, so both branches must set the background. Selected rows get a
		// translucent grey.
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
		// This swaps in a new array, so a reference taken earlier from getSelectedItems keeps the
		// old selection.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}
	
	public void toggleSelection(int pos) {
		// SparseBooleanArray.get returns false for a missing key, so an unselected position
		// becomes selected and a selected one is removed.
		setItemSelected(pos, !selectedItems.get(pos));
	}	
	
	/**
	 * This returns the live array, not a copy.
	 */
	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}
	
	public class ExpenseCategoryViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView icon;
		public TextView nameText;
		public TextView descriptionText;
		public LinearLayout container;
		
		public ExpenseCategoryViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.income_image);
			nameText = (TextView) view.findViewById(R.id.income_name);
			descriptionText = (TextView) view.findViewById(R.id.income_desc);
			container = (LinearLayout) view.findViewById(R.id.income_category);
		}
	}

	
}
