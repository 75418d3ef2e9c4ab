/*
 * Builds each transaction list page from its position and the list-or-grid switch. The interval
 * from currentType and a date offset from today by the page's distance from AppState.centerPage
 * give the period's range for TransactionListFragment2.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.TransactionListFragment2;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The Transactions pages: one TransactionListFragment2 per period. Page AppState.centerPage is the
 * current period of the chosen interval (AppState.currentPeriod[3]); each page before or after it is one
 * period earlier or later. The whole range (0) and a custom range (6) have no neighbouring period:
 * their pages get an empty range, which the page fills from the interval setting.
 */
public class ListPagerAdapter extends PeriodPagerAdapter {

    /**
     * Read only when a page is built. After setGridMode, notifyDataSetChanged makes the pages
     * again with the new value.
     */
    private boolean gridMode = false;

    public ListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        Calendar calendar = calendarAt(type, position - AppState.centerPage);

        return TransactionListFragment2.newInstance(position, "", "", "", "",
                DateRangeFormatter.formatRange(type, calendar), gridMode);
    }
}
