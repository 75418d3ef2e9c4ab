/*
 * Builds zero-padded clock strings from an hour and a minute, either in 12-hour form with AM/PM or
 * in 24-hour form.
 */
package com.soltarex.jombudget.util2;

public class TimeUtils {
    /**
     * Hours 13 to 23 lose 12 and read PM, 0 becomes 12 AM, and 12 stays 12 PM; e.g. 14 and 5 give
     * 02:05 PM.
     */
    public static String formatTime12(int hour, int minute) {
        String aa;
        if (hour > 12){
            hour = hour - 12;
            aa = "PM";
        } else if (hour == 0) {
            hour = hour + 12;
            aa = "AM";
        } else if (hour == 12) {
            aa = "PM";
        } else {
            aa = "AM";
        }

        String min;
        String hr;
        if (minute < 10) {
            min = "0" + minute;
        } else {
            min = String.valueOf(minute);
        }

        if (hour < 10) {
            hr = "0" + hour;
        } else {
            hr = String.valueOf(hour);
        }

        return hr + ":" + min + " " + aa;
    }

    /**
     * Pads both parts to two digits without checking their range, e.g. 7 and 3 give 07:03.
     */
    public static String formatTime24(int hour, int minute) {
        String hr;
        String min;
        if (hour < 10) {
            hr = "0" + hour;
        } else {
            hr= String.valueOf(hour);
        }
        if (minute < 10) {
            min = "0" + minute;
        } else {
            min= String.valueOf(minute);
        }
        return hr + ":" + min;
    }
}
