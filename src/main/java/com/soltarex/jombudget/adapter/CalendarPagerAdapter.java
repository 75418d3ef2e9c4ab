/*
 * Builds each home summary page by stepping the date the app has chosen, not today, by the page's
 * distance from AppState.centerPage in the current interval. It then formats that period's range
 * for HomeSummaryFragment.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltarex.jombudget.fragment.HomeSummaryFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.util.PeriodStepper;

import java.util.Calendar;

/**
 * The home summary pages: one HomeSummaryFragment per period. Page AppState.centerPage is the period of
 * AppState.calendar in the chosen interval (AppState.currentPeriod[3]); each page before or after it is one
 * period earlier or later. The whole range (0) and a custom range (6) have no neighbouring period:
 * their pages get an empty range, which the page fills from the interval setting.
 */
public class CalendarPagerAdapter extends PeriodPagerAdapter {

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        int type = currentType();
        // The clone hands PeriodStepper.step a copy, so AppState.calendar stays as it was whatever
        // step does to its argument. With no chosen date, the current time is used.
        Calendar calendar = PeriodStepper.step(AppState.calendar != null ? (Calendar) AppState.calendar.clone()
                : Calendar.getInstance(), type, position - AppState.centerPage);

        return HomeSummaryFragment.newInstance(position, DateRangeFormatter.formatRange(type, calendar));
    }
}
