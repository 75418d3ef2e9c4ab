/*
 * Static helpers that build SimpleDateFormat instances and format the current moment, a date a
 * week back or a date 30 days back, using the device's default locale and time zone. Each call
 * makes a new formatter, so no instance is shared between threads. Indexes 0 to 3 of getDateFormat
 * give the same patterns, in the same order, as the four strings from getAllDateFormats, so a
 * choice made from that list selects the matching formatter by position.
 */
package com.soltarex.jombudget.icons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatTime(Date time) {
        // hh is the 12-hour clock and aa adds the AM/PM marker, so 14:05 becomes "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        return sdf.format(time);
    }

    public static DateFormat getDateFormat(int i) {

        SimpleDateFormat sdf;

        switch (i) {
            case 0:
                sdf = new SimpleDateFormat("MMMM dd, yyyy");
                break;
            case 1:
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case 2:
                sdf = new SimpleDateFormat("MM/dd/yyyy");
                break;
            case 3:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            // Any index outside 0 to 3, including a negative one, falls back to the long pattern
            // of index 0.
            default:
                sdf = new SimpleDateFormat("MMMM dd, yyyy");
                break;
        }

        return sdf;
    }

    public static DateFormat getChartDateFormat(int i) {
        SimpleDateFormat sdf;

        switch (i) {
            case 0:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 1:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 4:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            // Only index 5 differs: "MMM" gives the abbreviated month name, such as "Mar" in an
            // English locale, while every other index, including an unknown one, gives yyyy-MM-dd.
            case 5:
                sdf = new SimpleDateFormat("MMM");
                break;
            default:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
        }

        return sdf;
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static DateFormat getDisplayDateFormat() {
        return new SimpleDateFormat("dd-MMM-yyyy");
    }

    public static String getLastWeekDate() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Calendar.add carries into the month and year, so seven days back from the 3rd of a month
        // lands in the previous month.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(cal.getTime());
    }

    public static String getLastMonthDate() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Goes back a fixed 30 days, not one calendar month, so the day of the month can differ
        // from today's.
        cal.add(Calendar.DAY_OF_YEAR, -30);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(cal.getTime());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm aa").format(new Date());
    }

    public static String[] getAllDateFormats() {
        String[] sFormats = new String[4];
        Date today = new Date();

        DateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        DateFormat dayFirstFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat monthFirstFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        sFormats[0] = longDateFormat.format(today);
        sFormats[1] = dayFirstFormat.format(today);
        sFormats[2] = monthFirstFormat.format(today);
        sFormats[3] = isoDateFormat.format(today);

        return sFormats;
    }

    public static String getCurrentDateTime() {
        Date today = new Date();
        // HH is the 24-hour clock, unlike the hh:mm aa patterns, so 2:05 PM gives "14:05".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(today);
    }
}
