/*
 * Builds each budget page from its position alone. getItem reads the interval from AppState
 * through currentType, steps today's date by the page's distance from AppState.centerPage with
 * calendarAt, and hands DateRangeFormatter's range to BudgetSummaryFragment.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.BudgetSummaryFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The budget pages: one BudgetSummaryFragment per period. Page AppState.centerPage is the current
 * period of the chosen interval (AppState.currentPeriod[3]); each page before or after it is one period
 * earlier or later. Budgets are weekly (2), monthly (3), income-based monthly (4) or yearly (5);
 * any other interval gets an empty interval id, which makes the page show all budgets, each in its
 * own current period.
 */
public class AccountPagerAdapter extends PeriodPagerAdapter {

    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        // Budgets are weekly, monthly or yearly: any other interval shows every budget in its own period.
        if (type < 2 || type > 5) {
            // The four empty strings keep the {from, to, label, interval} shape that the fragment
            // reads.
            return BudgetSummaryFragment.newInstance(position, new String[]{"", "", "", ""});
        }
        // Example: monthly (3) at position centerPage - 2 gives offset -2, which is a date two
        // months before today's month.
        Calendar calendar = calendarAt(type, position - AppState.centerPage);
        return BudgetSummaryFragment.newInstance(position, DateRangeFormatter.formatRange(type, calendar));
    }
}
