/*
 * Formats epoch milliseconds as date text with SimpleDateFormat, in the default locale and time
 * zone.
 */
package com.soltarex.jombudget.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * hh is the hour from 1 to 12 and aa the AM/PM marker; a time of zero or less gives an empty
     * string.
     */
    public static String formatDateTime(long timeInMillis) {
        String strDateTimePattern = "dd-MM-yyyy hh:mm aa";
        SimpleDateFormat dateFormat ;
        String formattedDateTime = "";
        if (timeInMillis > 0) {
            Date dtDateTime = new Date(timeInMillis);
            dateFormat = new SimpleDateFormat(strDateTimePattern);
            formattedDateTime = dateFormat.format(dtDateTime);
        }
        return formattedDateTime;
    }

    /**
     * yyyyMMdd gives eight digits that sort in date order. Unlike formatDateTime, this method also
     * formats 0.
     */
    public static String formatCompactDate(long timeInMillis) {
        return new SimpleDateFormat("yyyyMMdd").format(timeInMillis);
    }

    public static String formatIsoDate(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(timeInMillis);
    }
}
