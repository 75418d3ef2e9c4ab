/*
 * Builds each report-by-date page from two ranges worked out from one date. The page steps by the
 * span, a period one size larger than the grouping, and the same date is then formatted once as a
 * grouping period and once as the span.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.SummaryFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The report by date's pages. The chosen interval is the grouping (1 day, 2 week, 3 month, 4
 * billing period, 5 year); a page spans the next larger period: a month of days or weeks, a year
 * of months or billing periods. Yearly grouping covers all the data on one page, and the whole
 * range and a custom range group by day over their range. Each SummaryFragment gets the grouping's
 * period {from, to, label, grouping} and its page's span {from, to, label}.
 */
public class GridPagerAdapter extends PeriodPagerAdapter {

    public GridPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        int span;
        switch (type) {
            case 1:
            case 2:
                span = 3;
                break;
            case 3:
            case 4:
                span = 5;
                break;
            default:
                span = type;
                break;
        }
        // Example: weekly grouping (2) at centerPage + 1 steps by months and gives a date in next
        // month. The page then gets the week holding that date and the whole of next month.
        Calendar calendar = calendarAt(span, position - AppState.centerPage);

        // Each formatRange call gets its own Calendar, so neither call sees changes the other
        // makes to it.
        return SummaryFragment.newInstance(position,
                DateRangeFormatter.formatRange(type, (Calendar) calendar.clone()),
                DateRangeFormatter.formatRange(span, calendar));
    }
}
