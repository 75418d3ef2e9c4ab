package com.soltarex.jombudget.adapter;

import com.soltarex.jombudget.icons.AppState;

import java.util.Calendar;

/**
 * The period pagers' dates: page AppState.limit is today's period of the chosen interval
 * (AppState.names[3]: 1 day, 2 week, 3 month, 4 billing period, 5 year; 0 all and 6 a custom
 * range have no neighbours), and each page before or after it is one period earlier or later.
 */
class PagerPeriods {

    static int currentType() {
        return AppState.names.length > 3 && AppState.names[3] != null ? Integer.parseInt(AppState.names[3]) : 0;
    }

    /**
     * A date in the period of the given type that lies offset periods from today's.
     */
    static Calendar calendarAt(int type, int offset) {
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
        return calendar;
    }
}
