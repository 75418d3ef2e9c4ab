package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltarex.jombudget.fragment.TransactionListFragment2;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The Transactions pages: one TransactionListFragment2 per period. Page AppState.limit is the
 * current period of the chosen interval (AppState.names[3]); each page before or after it is one
 * period earlier or later. The whole range (0) and a custom range (6) have no neighbouring period:
 * their pages get an empty range, which the page fills from the interval setting.
 */
public class ListPagerAdapter extends FragmentStatePagerAdapter {

    private boolean gridMode = false;

    public ListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public Fragment getItem(int position) {
        int type = AppState.names.length > 3 ? Integer.parseInt(AppState.names[3]) : 0;
        int offset = position - AppState.limit;

        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:
                calendar.add(Calendar.DAY_OF_MONTH, offset);
                break;
            case 2:
                calendar.add(Calendar.WEEK_OF_YEAR, offset);
                break;
            case 3:
            case 4:
                calendar.add(Calendar.MONTH, offset);
                break;
            case 5:
                calendar.add(Calendar.YEAR, offset);
                break;
        }

        return TransactionListFragment2.newInstance(position, "", "", "", "",
                DateRangeFormatter.formatRange(type, calendar), gridMode);
    }

    @Override
    public int getCount() {
        return AppState.limit * 2;
    }

    /**
     * Every page is made again on notifyDataSetChanged, so an account, interval or grid change
     * shows on the pages already built.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
