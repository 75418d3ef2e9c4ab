/*
 * Shows budget pages in a ViewPager, fed by a BudgetPagerAdapter on the activity's support
 * fragment manager, starting at AppState.centerPage. The interval and account menu items open the
 * base class dialogs. Selecting an account reloads it in MainActivity before the adapter is told
 * its data changed. The adapter and pager are static fields that each onCreateView sets anew, and
 * refresh, reloadAdapter and setPage rely on that.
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
import com.soltarex.jombudget.adapter.BudgetPagerAdapter;
import com.soltarex.jombudget.fragment.BaseFragment;
import com.soltarex.jombudget.icons.AppState;

public class BudgetPagerFragment extends BaseFragment {
    private static BudgetPagerAdapter adapter;
    private static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.shared_viewpager, viewgroup, false);
        ((MainActivity) getActivity()).loadCurrentAccount();
        pager = (ViewPager) view.findViewById(R.id.pagerMain);
        adapter = new BudgetPagerAdapter(getActivity().getSupportFragmentManager());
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
     * The boolean is passed as ViewPager's smooth-scroll flag, so true animates the move.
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
        menu.findItem(R.id.action_account).setVisible(true);
        menu.findItem(R.id.action_interval).setVisible(true);
        menu.findItem(R.id.action_account2).setVisible(false);
        menu.findItem(R.id.action_interval2).setVisible(false);
        menu.findItem(R.id.action_gridlist).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if(itemId == R.id.action_interval) {
            showIntervalDialog();
        }else if(itemId == R.id.action_account) {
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

    /**
     * Makes the same call as refresh.
     */
    public void reloadAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIntervalChanged() {
        refresh();
    }
}
