/*
 * Shows chart pages in a ViewPager with a ChartPagerAdapter on the activity's support fragment
 * manager, starting at AppState.centerPage. It swaps the menu to the second set of account and
 * interval items and opens the same dialogs from them. Account and interval changes come back
 * through onAccountSelected and onIntervalChanged, which only make the static adapter redraw.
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
import com.soltarex.jombudget.adapter.ChartPagerAdapter;
import com.soltarex.jombudget.fragment.BaseFragment;
import com.soltarex.jombudget.icons.AppState;

public class ChartPagerFragment extends BaseFragment {
    private static ChartPagerAdapter adapter;
    private static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.shared_viewpager, viewgroup, false);
        ((MainActivity) getActivity()).loadCurrentAccount();
        pager = (ViewPager) view.findViewById(R.id.pagerMain);
        adapter = new ChartPagerAdapter(getActivity().getSupportFragmentManager());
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


    /**
     * Passes the flag as ViewPager's smooth-scroll argument. pager must have been set by
     * onCreateView.
     */
    public void setPage(int page, boolean refresh) {
        pager.setCurrentItem(page, refresh);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first pair of items and shows action_account2 and action_interval2. All five
        // ids must exist in the menu, or findItem gives null.
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);
        menu.findItem(R.id.action_gridlist).setVisible(false);
        menu.findItem(R.id.action_account2).setVisible(true);
        menu.findItem(R.id.action_interval2).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // Only the second-set ids are handled here, so action_interval and action_account fall
        // through to the base class.
        if(itemId == R.id.action_interval2) {
            showIntervalDialog();
        }else if(itemId == R.id.action_account2) {
            showAccountDialog();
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

    @Override
    public void onIntervalChanged() {
        refresh();
    }
}
