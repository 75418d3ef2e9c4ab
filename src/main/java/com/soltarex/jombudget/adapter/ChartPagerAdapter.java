package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltarex.jombudget.fragment.TransactionFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

/**
 * The report by category's pages: one TransactionFragment per period of the chosen interval, each
 * given its range {from, to, label, interval}. The whole range and a custom range get an empty
 * range, which the page fills from the interval setting.
 */
public class ChartPagerAdapter extends FragmentStatePagerAdapter {

    public ChartPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = PagerPeriods.currentType();
        return TransactionFragment.newInstance(position,
                DateRangeFormatter.formatRange(type, PagerPeriods.calendarAt(type, position - AppState.limit)));
    }

    @Override
    public int getCount() {
        return AppState.limit * 2;
    }

    /**
     * Every page is made again on notifyDataSetChanged, so an account, interval or income/expense
     * change shows on the pages already built.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
