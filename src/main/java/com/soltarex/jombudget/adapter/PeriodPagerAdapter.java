/*
 * Shared base of the date pagers: it fixes the page count, makes every page be rebuilt on a data
 * change, and gives the subclasses currentType and calendarAt, which each getItem uses with
 * position - AppState.centerPage.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.PeriodStepper;

import java.util.Calendar;

/**
 * The period pagers' dates: page AppState.centerPage is today's period of the chosen interval
 * (AppState.currentPeriod[3]: 1 day, 2 week, 3 month, 4 billing period, 5 year; 0 all and 6 a custom
 * range have no neighbours), and each page before or after it is one period earlier or later.
 * Every page is made again on notifyDataSetChanged, so an account, interval or grid change shows
 * on the pages already built.
 */
abstract class PeriodPagerAdapter extends FragmentStatePagerAdapter {

    PeriodPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Example: centerPage 500 gives pages 0 to 999, which is 500 pages before the current
        // period and 499 after it.
        return AppState.centerPage * 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    static int currentType() {
        // An array of three or fewer entries, or a null fourth entry, counts as 0. A non-numeric
        // entry makes parseInt throw NumberFormatException.
        return AppState.currentPeriod.length > 3 && AppState.currentPeriod[3] != null ? Integer.parseInt(AppState.currentPeriod[3]) : 0;
    }

    /**
     * A date in the period of the given type that lies offset periods from today's.
     */
    static Calendar calendarAt(int type, int offset) {
        // Always starts from the current time, unlike CalendarPagerAdapter, which steps from
        // AppState.calendar.
        return PeriodStepper.step(Calendar.getInstance(), type, offset);
    }
}
