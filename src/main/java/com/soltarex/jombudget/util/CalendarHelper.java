/*
 * Builds Calendar start points for daily repeating alarms: getCalendarAt finds the next occurrence
 * of a time of day, and the other two methods call it.
 */
package com.soltarex.jombudget.util;

import java.util.Calendar;

/**
 * Start times for the daily alarms.
 */
public class CalendarHelper {

    /** The daily reminder comes in the evening, at 20:00. */
    private static final int REMINDER_HOUR = 20;

    /**
     * The next hour:minute:00 from now: today, or tomorrow when that time has already passed, so
     * an alarm repeating daily from it does not fire at once.
     */
    public static Calendar getCalendarAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Using <= also moves a time equal to now; e.g. at 21:00 a request for 20:00 gives 20:00
        // tomorrow, while at 19:00 it gives today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    public static Calendar getCalendar(int hour, int minute) {
        return getCalendarAt(hour, minute);
    }

    /**
     * The time of the daily reminder notification.
     */
    public static Calendar getAlarmCalendar() {
        return getCalendarAt(REMINDER_HOUR, 0);
    }
}
