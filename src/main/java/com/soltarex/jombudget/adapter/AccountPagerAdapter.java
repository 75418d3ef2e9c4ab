package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltarex.jombudget.fragment.BudgetSummaryFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The budget pages: one BudgetSummaryFragment per period. Page AppState.limit is the current
 * period of the chosen interval (AppState.names[3]); each page before or after it is one period
 * earlier or later. Budgets are weekly (2), monthly (3), income-based monthly (4) or yearly (5);
 * any other interval gets an empty interval id, which makes the page show all budgets, each in its
 * own current period.
 */
public class AccountPagerAdapter extends FragmentStatePagerAdapter {

    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = AppState.names.length > 3 ? Integer.parseInt(AppState.names[3]) : 0;
        int offset = position - AppState.limit;

        Calendar calendar = Calendar.getInstance();
        switch (type) {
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
            default:
                return BudgetSummaryFragment.newInstance(position, new String[]{"", "", "", ""});
        }
        return BudgetSummaryFragment.newInstance(position, DateRangeFormatter.formatRange(type, calendar));
    }

    @Override
    public int getCount() {
        return AppState.limit * 2;
    }

    /**
     * Every page is made again on notifyDataSetChanged, so an account or interval change shows on
     * the pages already built.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
