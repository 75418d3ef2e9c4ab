/*
 * Shows calendar pages in a ViewPager fed by a CalendarPagerAdapter on the activity's support
 * fragment manager. It first makes sure the shared AppState calendar and current period exist.
 * onCreate builds the preferences object, then onCreateView fills in the period, loads the account
 * and opens the pager at AppState.centerPage. After that, the menu, account and interval callbacks
 * only ask the static adapter to redraw.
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
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.CalendarPagerAdapter;
import com.soltarex.jombudget.fragment.BaseFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

public class CalendarPagerFragment extends BaseFragment {
    private static CalendarPagerAdapter adapter;
    private static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.shared_viewpager, viewgroup, false);
        // Runs before the account load and the adapter, and reads preferences, which must already
        // be set by onCreate.
        initDates();
        ((MainActivity) getActivity()).loadCurrentAccount();
        pager = (ViewPager) view.findViewById(R.id.pagerMain);
        adapter = new CalendarPagerAdapter(getActivity().getSupportFragmentManager());
        if (pager != null) {
            pager.setAdapter(adapter);
            // Starts on page index AppState.centerPage, not page 0.
            pager.setCurrentItem(AppState.centerPage);
        }

        return view;
    }

    /**
     * Leaves an existing calendar and period in AppState as they are, except for the reset below.
     * Only a null or empty period is rebuilt.
     */
    protected void initDates()
    {
        if(AppState.calendar == null)
        {
            AppState.calendar = Calendar.getInstance();
        }

        if(AppState.currentPeriod != null && AppState.currentPeriod.length > 0)
        {
            // A "0" in the fourth entry clears the first two entries
            String id = AppState.currentPeriod[3];
            // The period needs at least four entries, so a shorter non-empty array throws here. A
            // null fourth entry also fails on equals.
            if(id.equals("0"))
            {
                AppState.currentPeriod[0] =""; AppState.currentPeriod[1] = "";
            }
        }else {
            // Builds the period from the interval kept in preferences and from AppState.calendar.
            // appPreferences is the inherited field set in onCreate.
            AppState.currentPeriod = DateRangeFormatter.formatRange(appPreferences.getInterval(), AppState.calendar);
        }

    }


    /**
     * The second argument is ViewPager's smooth-scroll flag. pager must already be set by
     * onCreateView.
     */
    public void setPage(int page, boolean refresh) {
        pager.setCurrentItem(page, refresh);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        appPreferences = new AppPreferences(getActivity());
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

    public void refresh() {
        adapter.notifyDataSetChanged();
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
