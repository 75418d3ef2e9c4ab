/*
 * Mutates AppState.calendar in place, so every screen reading it sees the new date; the public
 * step overload applies the same rule to any calendar and returns the same object.
 */
package com.soltarex.jombudget.util;

import com.soltarex.jombudget.icons.AppState;

import java.util.Calendar;

/**
 * Moves the shared AppState.calendar one period of the current range type, AppState.currentPeriod[3]:
 * 1 day, 2 week, 3 month, 4 billing period (a month from the initial day), 5 year. Type 0 (all)
 * and 6 (a custom range) have no neighbouring period, so nothing moves.
 */
public class PeriodStepper {

    public static void stepBackward() {
        step(-1);
    }

    public static void stepForward() {
        step(1);
    }

    private static void step(int amount) {
        // A missing type counts as 0, so nothing moves; a non-numeric type throws
        // NumberFormatException.
        int type = AppState.currentPeriod[3] != null ? Integer.parseInt(AppState.currentPeriod[3]) : 0;
        step(AppState.calendar, type, amount);
    }

    /** The calendar moved offset periods of the given type (no move for 0 or 6). */
    public static Calendar step(Calendar calendar, int type, int offset) {
        switch (type) {
            case 1:
                calendar.add(Calendar.DAY_OF_MONTH, offset);
                break;
            case 2:
                calendar.add(Calendar.WEEK_OF_YEAR, offset);
                break;
            case 3:
            // A billing period is a month long, so type 4 moves by months like type 3; Calendar
            // clamps the day, so the 31st moved into a 30-day month lands on the 30th.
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
