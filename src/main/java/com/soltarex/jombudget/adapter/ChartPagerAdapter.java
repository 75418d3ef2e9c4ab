/*
 * Builds each category report page from its position alone: the interval from currentType, a date
 * offset from today by the page's distance from AppState.centerPage, and that period's range from
 * DateRangeFormatter.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.TransactionFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

/**
 * The report by category's pages: one TransactionFragment per period of the chosen interval, each
 * given its range {from, to, label, interval}. The whole range and a custom range get an empty
 * range, which the page fills from the interval setting.
 */
public class ChartPagerAdapter extends PeriodPagerAdapter {

    public ChartPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        // Example: weekly (2) at position centerPage + 1 gives next week's range.
        return TransactionFragment.newInstance(position,
                DateRangeFormatter.formatRange(type, calendarAt(type, position - AppState.centerPage)));
    }
}
