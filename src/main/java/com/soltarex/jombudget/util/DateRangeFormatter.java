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
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd"); //for range boundaries
        DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy"); //for date display in day and week
        DateFormat df3 = new SimpleDateFormat("MMMM yyyy"); //for date display in month
        DateFormat df4 = new SimpleDateFormat("yyyy"); //for date display in year
        DateFormat df5 = new SimpleDateFormat("MMMM dd"); //for date display in period
        DateFormat df6 = new SimpleDateFormat("MMMM dd, yyyy"); //for date display in period
        switch (type) {
            case 1:
                from = df1.format(calendar.getTime());
                to = df1.format(calendar.getTime());
                text = df2.format(calendar.getTime());
                break;
            case 2:
                Calendar cal1 = (Calendar) calendar.clone();

                int currDay = cal1.get(DAY_OF_WEEK);
                //Move back to the first day of the current week
                int offset = cal1.getFirstDayOfWeek() - currDay;
                if (offset > 0) {
                    offset -= 7;
                }
                cal1.add(DAY_OF_WEEK, offset);

                Calendar cal2 = (Calendar) cal1.clone();
                cal2.add(DAY_OF_WEEK, 6);

                from = df1.format(cal1.getTime());
                to = df1.format(cal2.getTime());
                text = df2.format(cal1.getTime()) + " - " + df2.format(cal2.getTime());
                break;
            case 3:
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
                to = df1.format(calendar.getTime());
                calendar.set(DAY_OF_MONTH, 1);
                from = df1.format(calendar.getTime());
                text = df3.format(calendar.getTime());
                break;
            case 5:
                calendar.set(MONTH, Calendar.JANUARY);
                calendar.set(DAY_OF_MONTH, calendar.getActualMinimum(calendar.DAY_OF_MONTH));
                from = df1.format(calendar.getTime());
                calendar.set(MONTH, Calendar.DECEMBER);
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
                to = df1.format(calendar.getTime());
                text = df4.format(calendar.getTime());
                break;
            case 4:
                //the period that holds the given date
                int currDate = calendar.get(DAY_OF_MONTH);

                Calendar tempCalendar = (Calendar) calendar.clone();
                if (currDate<AppState.billingStartDay) {
                    tempCalendar.add(Calendar.MONTH, -1);
                    tempCalendar.set(DAY_OF_MONTH, AppState.billingStartDay);
                    calendar.set(DAY_OF_MONTH, AppState.billingStartDay-1);
                } else {
                    tempCalendar.set(DAY_OF_MONTH, AppState.billingStartDay);
                    calendar.add(Calendar.MONTH, 1);
                    calendar.set(DAY_OF_MONTH, AppState.billingStartDay-1);
                }
                String year1 = df4.format(tempCalendar.getTime());
                String year2 = df4.format(calendar.getTime());
                from = df1.format(tempCalendar.getTime());
                to = df1.format(calendar.getTime());

                if (year1.equals(year2)) {
                    text = df5.format(tempCalendar.getTime()) + " - " + df5.format(calendar.getTime()) + ", " + year1;
                } else {
                    text = df6.format(tempCalendar.getTime()) + " - " + df6.format(calendar.getTime());
                }
                break;
            case 6:
                from = "";
                to = "";
                text = "";
                break;
        }

        return new String[]{from, to, text, String.valueOf(type)};
    }
}
