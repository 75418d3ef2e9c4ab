/*
 * Shows a list of categories, each row with an icon, a name and a check box whose state is read
 * from the Category objects themselves. A holder is created once per inflated row and stored as
 * its tag, so recycled rows skip the view lookups. toggleItem flips a category's checked flag in
 * the shared list, and the box shows the change the next time getView draws that row.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Category;

import java.util.List;

public class CategoryMultipleAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, so flag changes made by toggleItem are visible to whoever passed the list
	 * in.
	 */
	List<Category> categories;

	public CategoryMultipleAdapter(Context context, List<Category> categories) {
		this.context = context;
	    this.categories = categories;
	  }
	
	static class CheckableViewHolder {
        ImageView icon;
        TextView nameText;
        CheckBox checkBox;
	}
	
	public void toggleItem(int position) {
		if (categories.get(position).isChecked()) {
			categories.get(position).setChecked(false);
		} else {
			categories.get(position).setChecked(true);
		}
	}
	

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.list_category_multiple_item, null);
			final CheckableViewHolder holder = new CheckableViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.list_trans_cat_photo);
			holder.nameText = (TextView) convertView.findViewById(R.id.list_trans_cat_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.list_trans_cat_box);
			convertView.setTag(holder);
		}
		
		// Every row that reaches this point has a holder tag, set when the row was inflated above.
		final CheckableViewHolder holder = (CheckableViewHolder) convertView.getTag();
		
		final Category category = categories.get(position);
		holder.icon.setImageResource(category.getImageResource());
		holder.nameText.setText(category.getName());
		// Set on every bind because a recycled row still shows the previous category's check
		// state.
		holder.checkBox.setChecked(category.isChecked());
		return convertView;
	}
	

}
