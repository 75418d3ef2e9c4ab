/*
 * Turns a range type and a reference date into the bounds and label of that range. formatRange
 * returns {from, to, label, type}, with from and to as yyyy-MM-dd strings: type 1 is the day, 2
 * the week, 3 the month, 4 the billing period starting on AppState.billingStartDay, and 5 the
 * year, while 6 or any other value gives three empty strings. Types 3, 4 and 5 move the caller's
 * Calendar while computing; types 1 and 2 leave it unchanged.
 */
package com.soltarex.jombudget.util;

import com.soltarex.jombudget.icons.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MONTH;

public class DateRangeFormatter {

    public static String[] formatRange(int type, Calendar calendar) {
        String from = "", to = "", text = "";
        // The formats are built on every call with the default locale and time zone, so month
        // names in labels follow the device locale.
        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd"); //for range boundaries
        DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy"); //for date display in day and week
        DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy"); //for date display in month
        DateFormat yearFormat = new SimpleDateFormat("yyyy"); //for date display in year
        DateFormat periodFormat = new SimpleDateFormat("MMMM dd"); //for date display in period
        DateFormat periodYearFormat = new SimpleDateFormat("MMMM dd, yyyy"); //for date display in period
        switch (type) {
            case 1:
                from = isoFormat.format(calendar.getTime());
                to = isoFormat.format(calendar.getTime());
                text = dayFormat.format(calendar.getTime());
                break;
            case 2:
                Calendar weekStart = (Calendar) calendar.clone();

                int currDay = weekStart.get(DAY_OF_WEEK);
                //Move back to the first day of the current week
                int offset = weekStart.getFirstDayOfWeek() - currDay;
                // offset is the week's first day minus today's DAY_OF_WEEK, wrapped so it is never
                // positive: with Monday (2) first and today Sunday (1), 1 becomes -6; with Sunday
                // (1) first and today Wednesday (4), it stays -3.
                if (offset > 0) {
                    offset -= 7;
                }
                // Adding to DAY_OF_WEEK moves by whole days and rolls into the previous month or
                // year when needed.
                weekStart.add(DAY_OF_WEEK, offset);

                Calendar weekEnd = (Calendar) weekStart.clone();
                weekEnd.add(DAY_OF_WEEK, 6);

                from = isoFormat.format(weekStart.getTime());
                to = isoFormat.format(weekEnd.getTime());
                text = dayFormat.format(weekStart.getTime()) + " - " + dayFormat.format(weekEnd.getTime());
                break;
            case 3:
                // The last day is set first to get to, then day 1 for from and the label, which
                // leaves calendar on the first of the month.
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
                to = isoFormat.format(calendar.getTime());
                calendar.set(DAY_OF_MONTH, 1);
                from = isoFormat.format(calendar.getTime());
                text = monthFormat.format(calendar.getTime());
                break;
            case 5:
                // Spans January 1 to December 31 of the calendar's year, and leaves calendar on
                // December 31.
                calendar.set(MONTH, Calendar.JANUARY);
                calendar.set(DAY_OF_MONTH, calendar.getActualMinimum(calendar.DAY_OF_MONTH));
                from = isoFormat.format(calendar.getTime());
                calendar.set(MONTH, Calendar.DECEMBER);
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
                to = isoFormat.format(calendar.getTime());
                text = yearFormat.format(calendar.getTime());
                break;
            case 4:
                //the period that holds the given date
                int currDate = calendar.get(DAY_OF_MONTH);

                Calendar tempCalendar = (Calendar) calendar.clone();
                // Days before billingStartDay belong to the period that began last month: with
                // start day 25, the 10th gives the 25th of last month through the 24th of this
                // one, while the 26th gives the 25th of this month through the 24th of next month.
                if (currDate<AppState.billingStartDay) {
                    tempCalendar.add(Calendar.MONTH, -1);
                    tempCalendar.set(DAY_OF_MONTH, AppState.billingStartDay);
                    calendar.set(DAY_OF_MONTH, AppState.billingStartDay-1);
                } else {
                    tempCalendar.set(DAY_OF_MONTH, AppState.billingStartDay);
                    calendar.add(Calendar.MONTH, 1);
                    // billingStartDay-1 is 0 when the start day is 1; the lenient Calendar rolls
                    // day 0 to the last day of the previous month, so the period ends on the last
                    // day of the month it started in.
                    calendar.set(DAY_OF_MONTH, AppState.billingStartDay-1);
                }
                String fromYear = yearFormat.format(tempCalendar.getTime());
                String toYear = yearFormat.format(calendar.getTime());
                from = isoFormat.format(tempCalendar.getTime());
                to = isoFormat.format(calendar.getTime());

                // The year is printed once when both ends fall in the same year; a period that
                // crosses into a new year prints a year on each side.
                if (fromYear.equals(toYear)) {
                    text = periodFormat.format(tempCalendar.getTime()) + " - " + periodFormat.format(calendar.getTime()) + ", " + fromYear;
                } else {
                    text = periodYearFormat.format(tempCalendar.getTime()) + " - " + periodYearFormat.format(calendar.getTime());
                }
                break;
            case 6:
                from = "";
                to = "";
                text = "";
                break;
        }

        // The type is echoed back as a string in the last slot.
        return new String[]{from, to, text, String.valueOf(type)};
    }
}
