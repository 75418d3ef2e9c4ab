/*
 * Hosts a ViewPager of account pages, fed by an AccountPagerAdapter on the child fragment manager,
 * and opens it on AppState.centerPage. The interval and account menu items open dialogs. The
 * onAccountSelected and onIntervalChanged callbacks reload the current account, or only tell the
 * adapter its data changed. The adapter and pager are static fields shared by every instance, so
 * the last onCreateView wins, and refresh and setPage need it to have run.
 */
package com.soltarex.jombudget.pager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.AccountPagerAdapter;
import com.soltarex.jombudget.dialog.IntervalPickerDialog;
import com.soltarex.jombudget.fragment.BaseFragment;
import com.soltarex.jombudget.icons.AppState;

public class AccountPagerFragment extends BaseFragment {
    private static AccountPagerAdapter adapter;
    private static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // The view is inflated with attachToRoot false so the container attaches it. The host must
        // be a MainActivity, or the cast on the next line fails.
        View view = layoutinflater.inflate(R.layout.shared_viewpager, viewgroup, false);
        ((MainActivity) getActivity()).loadCurrentAccount();
        pager = (ViewPager) view.findViewById(R.id.pagerMain);
        // Unlike the other pagers in this package, the pages go into the child fragment manager,
        // so they are nested in this fragment.
        adapter = new AccountPagerAdapter(getChildFragmentManager());
        if (pager != null) {
            pager.setAdapter(adapter);
            // Opens on page index AppState.centerPage rather than page 0.
            pager.setCurrentItem(AppState.centerPage);
        }
        return view;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The boolean goes to ViewPager as its smooth-scroll flag, so true animates the move to the
     * page.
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
        // Each of these five ids must exist in the menu, because findItem returns null otherwise
        // and setVisible then throws.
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
        }else if(itemId== R.id.action_account) {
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
    protected void showIntervalDialog() {
        Bundle bundle = new Bundle();
        // The dialog gets KEY_TYPE_PARAM set to REMOVE, and this fragment as target with request
        // code 310, so it can reach back here.
        bundle.putString("KEY_TYPE_PARAM", "REMOVE");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        IntervalPickerDialog dialog = new IntervalPickerDialog();
        dialog.setTargetFragment(this, 310);

        dialog.setArguments(bundle);

        dialog.show(fm, "DIALOG_INTERVAL_V");
    }

    @Override
    public void onIntervalChanged() {
        refresh();
    }
}
