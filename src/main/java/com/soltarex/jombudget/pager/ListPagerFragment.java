/*
 * Shows list pages in a ViewPager driven by a ListPagerAdapter on the child fragment manager,
 * starting at AppState.centerPage, and adds a grid/list toggle to the menu. onPrepareOptionsMenu
 * stores the menu in a static field. toggleGridList later reads that field to change the toggle's
 * icon, then gives the adapter the new mode and makes it redraw. Account and interval changes only
 * reload the account and ask the adapter to redraw.
 */
package com.soltarex.jombudget.pager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ListPagerAdapter;
import com.soltarex.jombudget.fragment.BaseFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.AppHelper;

public class ListPagerFragment extends BaseFragment {
    private static ListPagerAdapter adapter;
    private static ViewPager pager;
    /**
     * Belongs to each instance and starts false, unlike the static adapter and menu.
     */
    private boolean gridMode = false;
    /**
     * Static and set only in onPrepareOptionsMenu, so toggleGridList needs that to have run first.
     */
    private static Menu menu;
    private AppHelper iconHelper;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.shared_viewpager, viewgroup, false);
        ((MainActivity) getActivity()).loadCurrentAccount();
        pager = (ViewPager) view.findViewById(R.id.pagerMain);
        adapter = new ListPagerAdapter(getChildFragmentManager());
        if (pager != null) {
            pager.setAdapter(adapter);
            // Starts on page index AppState.centerPage, not page 0.
            pager.setCurrentItem(AppState.centerPage);
        }
        return view;
    }

    public void refresh() {

        adapter.notifyDataSetChanged();
    }

    public void setPage(int page, boolean refresh) {
        pager.setCurrentItem(page, refresh);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // toggleGridList uses this helper to load the toggle icons.
        iconHelper = new AppHelper(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Writes the static field through this, so every instance sees the last menu prepared.
        this.menu = menu;
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);
        menu.findItem(R.id.action_account2).setVisible(true);
        menu.findItem(R.id.action_interval2).setVisible(true);
        menu.findItem(R.id.action_gridlist).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if(itemId == R.id.action_interval2) {
            showIntervalDialog();
        }else if(itemId== R.id.action_account2) {
            showAccountDialog();
        }else if(itemId == R.id.action_gridlist) {
            toggleGridList();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onAccountSelected() {
        ((MainActivity) getActivity()).loadCurrentAccount();
        refresh();
    }

    /**
     * Makes the same call as refresh.
     */
    public void reloadAdapter() {
        adapter.notifyDataSetChanged();
    }

    // Switches between grid and list mode, updating the menu icon and the pages
    protected void toggleGridList()
    {
        // The icon shows the mode the next tap switches to. From list mode, gridMode goes from
        // false to true and the icon becomes ic_menu_list. Tapping again sets it back to false
        // with ic_menu_grid. A null item only skips the icon change, and the mode still flips.
        MenuItem item = menu.findItem(R.id.action_gridlist);
        if(gridMode)
        {
            if(item!= null)
                item.setIcon(iconHelper.resolveDrawable(R.drawable.ic_menu_grid));
            gridMode = false;

        }else {
            if(item!= null)
                item.setIcon(iconHelper.resolveDrawable(R.drawable.ic_menu_list));
            gridMode = true;
        }
        // The adapter gets the new mode before notifyDataSetChanged, so the redraw uses it.
        adapter.setGridMode(gridMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIntervalChanged() {
        refresh();
    }
}
