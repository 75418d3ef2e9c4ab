/*
 * Shows a five-column grid of icon drawables for one category, whose label comes from the
 * KEY_CATEGORY_PARAM argument. onCreate reads the label. onCreateDialog fills the header with the
 * category's icon and label, then populateIcons collects the matching IconType drawables into
 * icons before SimpleIconAdapter is built on them. The OK button only closes the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.SimpleIconAdapter;
import com.soltarex.jombudget.icons.IconCategory;
import com.soltarex.jombudget.icons.IconType;
import com.soltarex.jombudget.model.IconItem;

import java.util.ArrayList;
import java.util.List;

public class IconPickerDialog extends DialogFragment {

    private RecyclerView recycler;
    private SimpleIconAdapter adapter;
    private List<IconItem> icons;

    private ImageView photo;
    private TextView title;

    private String category;

    /**
     * Clears the list first, so each call rebuilds it. A null or empty category leaves the list
     * empty. The label "All Icon" keeps every IconType; any other label keeps only the types whose
     * getCategory equals it exactly, in declaration order. For example, a label shared by three
     * types yields three items.
     */
    private void populateIcons() {
        icons.clear();

        if (category == null || category.isEmpty()) return;

        for (IconType iconType : IconType.values()) {
            if (category.equals("All Icon")) { // Handle "All Icon" case
                IconItem iconItem = new IconItem();
                iconItem.setIconRes(iconType.getDrawableRes());
                icons.add(iconItem);
            } else if (iconType.getCategory().equals(category)) {
                IconItem iconItem = new IconItem();
                iconItem.setIconRes(iconType.getDrawableRes());
                icons.add(iconItem);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        icons = new ArrayList<>();
        // Arguments must be set, since there is no null check. A missing key gives null, which
        // populateIcons treats as no category.
        category = getArguments().getString("KEY_CATEGORY_PARAM");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater()
                    .inflate(R.layout.icon_grid, null);
        photo = (ImageView) root.findViewById(R.id.iconPhoto);
        title = (TextView) root.findViewById(R.id.iconTitle);
        // The header is filled only for a non-empty category; otherwise the layout's own contents
        // stay.
        if (category != null && !category.isEmpty()){
            photo.setImageResource(IconCategory.findByLabel(category).getIconRes());
            title.setText(category);
        }


        recycler = (RecyclerView) root.findViewById(R.id.iconRecycler);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Icons are loaded before the adapter is created, so it starts with the full list.
        populateIcons();

        adapter = new SimpleIconAdapter(icons);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        builder.setView(root);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
