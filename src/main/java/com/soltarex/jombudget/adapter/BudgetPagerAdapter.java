/*
 * Builds each chart page from its position. The interval from currentType and a date stepped from
 * today by the page's distance from AppState.centerPage give both the range text and the day and
 * month numbers that ChartSummaryFragment starts its bar labels from.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.ChartSummaryFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.util.Calendar;

/**
 * The home chart tab's pages: one ChartSummaryFragment per period of the chosen interval. Each page
 * gets its range {from, to, label, interval} and the day and month its bar labels start from: the
 * day of the month for daily ranges, the week of the month for weekly ones, the month for monthly
 * ones and the year for yearly ones.
 */
public class BudgetPagerAdapter extends PeriodPagerAdapter {

    public BudgetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        Calendar calendar = calendarAt(type, position - AppState.centerPage);

        int day;
        // Billing periods (4) and every other interval fall to the default, so their labels start
        // from the day of the month.
        switch (type) {
            case 2:
                day = calendar.get(Calendar.WEEK_OF_MONTH);
                break;
            case 3:
                day = calendar.get(Calendar.MONTH);
                break;
            case 5:
                day = calendar.get(Calendar.YEAR);
                break;
            default:
                day = calendar.get(Calendar.DAY_OF_MONTH);
                break;
        }
        // Calendar.MONTH counts from 0, so January is 0. For monthly ranges, day and month carry
        // the same value.
        int month = calendar.get(Calendar.MONTH);

        return ChartSummaryFragment.newInstance(position, DateRangeFormatter.formatRange(type, calendar), day, month);
    }
}
