/*
 * Shows a six-column grid of icons for one group and hands the tapped icon to the host activity.
 * newInstance puts the group and the removeMore flag into the arguments. onCreate reads them back
 * and creates the empty icon list, and onAttach takes the host as the selection listener.
 * onCreateView then refills the list from DefaultData and wires the adapter's two click paths. A
 * plain cell goes through selectIcon to the listener, while the "more" cell opens ProIconActivity,
 * and an OK result from there finishes the host activity.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarex.jombudget.Activity.ProIconActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.IconGridAdapter;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.GridItem;

import java.util.ArrayList;
import java.util.List;

public class IconPickerFragment extends android.support.v4.app.Fragment {

    private OnIconSelectedListener listener;
    private List<GridItem> icons;

    private String group;
    private boolean removeMore;

    private IconGridAdapter adapter;

    public IconPickerFragment() {
    }

    /**
     * columnCount is not put into the arguments, so it has no effect on the grid width set in
     * onCreateView.
     */
    public static IconPickerFragment newInstance(int columnCount, String group, boolean removeMore) {
        IconPickerFragment fragment = new IconPickerFragment();
        Bundle args = new Bundle();
        args.putString("ARG_GROUP", group);
        args.putBoolean("ARG_REMOVEMORE", removeMore);
        fragment.setArguments(args);
        return fragment;
    }

    private void selectIcon(int position) {
        // position indexes the same icons list the adapter shows, and listener is only set once
        // onAttach has run.
        GridItem range = icons.get(position);

        listener.onIconSelected(range);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recycler_icon, container, false);

        // The list lives from onCreate on, so clearing it keeps a recreated view from appending
        // the group's icons a second time.
        icons.clear();

        List<GridItem> ranges = null;

        // group must be non-null, so the fragment needs the arguments from newInstance; "All Icon"
        // takes the full default set and any other string filters by type.
        if (group.equals("All Icon")) {
            ranges = DefaultData.getDefaultCategories();
        } else {
            ranges = DefaultData.getCategoriesByType(group);
        }

        // With removeMore false, one "more" cell is added after the group's icons, and the adapter
        // reports taps on it through onMoreClick.
        if (!removeMore) ranges.add(new GridItem("more"));

        icons.addAll(ranges);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.image_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);

        adapter = new IconGridAdapter(icons, getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new IconGridAdapter.OnIconClickListener() {
            @Override
            public void onIconClick(View view, int position) {
                selectIcon(position);
            }

            @Override
            public void onMoreClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ProIconActivity.class);
                // Starting from the fragment, not the activity, routes the result back to this
                // fragment's onActivityResult, which matches on 206.
                startActivityForResult(intent, 206);

                // Zero for both animation resources switches off the enter and exit transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 206) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK from ProIconActivity calls finish() on getActivity(). Any other result
                // leaves the picker open.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnIconSelectedListener, or this cast throws
        // ClassCastException during attach.
        listener = (OnIconSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        icons = new ArrayList<>();

        if (getArguments() != null) {
            group = getArguments().getString("ARG_GROUP");
            removeMore = getArguments().getBoolean("ARG_REMOVEMORE");
        }
    }

    public interface OnIconSelectedListener {
        void onIconSelected(GridItem range);
    }

}
