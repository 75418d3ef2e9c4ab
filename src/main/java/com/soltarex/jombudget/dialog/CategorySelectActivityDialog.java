/*
 * Lists the categories of one type in a dialog and reports the tapped one to the host activity.
 * onAttach takes the activity as the listener, and onCreate builds the DAO, the empty category
 * list and the drawable lookup. onCreateDialog reads the type from the arguments, loads the
 * categories of that type, resolves each one's image and fills the list that the adapter and the
 * click handler share. A tap sends the category and dismisses the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.CategoryListAdapter;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectActivityDialog extends DialogFragment {
    /**
     * Set only when the attaching context is an Activity implementing
     * CategorySelectActivityListener; otherwise it remains null.
     */
    private CategorySelectActivityListener listener;
    private TextView titleView;

    private List<Category> categories;

    private CategoryDao categoryRepository;
    private AppHelper resourceLookup;

    // No Args Constructor
    public CategorySelectActivityDialog() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that lacks the interface makes the cast throw; the exception is caught
        // and logged rather than failing the attach.
        try {
            if (context instanceof Activity){
                listener =(CategorySelectActivityListener) context;
            }
        } catch (ClassCastException e) {
            // The activity does not implement the listener interface
            Log.e("", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        categoryRepository = new CategoryDao(getActivity());
        categories = new ArrayList<Category>();
        resourceLookup = new AppHelper(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogCategorySelect = inflater.inflate(R.layout.recycler_with_header, null);

        titleView = (TextView)dialogCategorySelect.findViewById(R.id.dialogTitle);

        titleView.setText(getString(R.string.category_select));

        // Get the recyclerView from the dialogLayout
        RecyclerView categoryRecyclerView = (RecyclerView) dialogCategorySelect
                .findViewById(R.id.recycler_with_header_view);
        categoryRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        Bundle args  = getArguments();
        // "E" is used when no arguments were passed at all. If a bundle exists without
        // KEY_CATEGORY_PARAM, getString returns null, and null is what reaches getCategories.
        String categoryType = "E";
        if(args != null)
            categoryType = args.getString("KEY_CATEGORY_PARAM");

        for(Category category : categoryRepository.getCategories(categoryType)) {
            // Each category's image resource id is resolved from its stored image name before it
            // is added to the list.
            category.setImageResId(resourceLookup.getDrawableId(category.getImageName()));
            categories.add(category);
        }

        final CategoryListAdapter categoryAdapter = new CategoryListAdapter(categories);

        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes categories, the list the adapter was built with.
                Category category = categories.get(position);
                listener.onCategorySelected(category);
                dismiss();
            }
        });

        categoryAdapter.notifyDataSetChanged();

        builder.setView(dialogCategorySelect);

        return builder.create();
    }

    public interface  CategorySelectActivityListener {
        void onCategorySelected(Category category);
    }
}
