/*
 * Checks DateRangeFormatter.formatRange, which for a period type number and a day gives four
 * strings: start and end as yyyy-MM-dd, a display label, and the type as text. Month names and the
 * first day of the week follow the default locale, so each test pins it to US and tearDown
 * restores it. The last test covers the DateUtils and NumberUtils formats used for stored dates
 * and amounts.
 */
package com.soltarex.jombudget.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util2.DateUtils;
import com.soltarex.jombudget.util2.NumberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The period rules the reports and lists filter by (yyyy-MM-dd bounds) and their labels. */
public class DateRangeFormatterTest {

    /**
     * The default locale found before the test, kept so tearDown can put it back for the tests
     * that run later.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Takes a 1-based month (Calendar counts months from 0) and fixes the time at 10:30, which the
     * date-time check below expects.
     */
    private static Calendar day(int y, int m, int d) {
        return new GregorianCalendar(y, m - 1, d, 10, 30);
    }

    @Test
    public void eachIntervalGivesItsBoundsAndLabel() {
        assertArrayEquals(new String[]{"2026-03-04", "2026-03-04", "04/03/2026", "1"},
                DateRangeFormatter.formatRange(1, day(2026, 3, 4)));
        // A Wednesday: the week runs from the locale's first day (Sunday in the US).
        assertArrayEquals(new String[]{"2026-03-01", "2026-03-07", "01/03/2026 - 07/03/2026", "2"},
                DateRangeFormatter.formatRange(2, day(2026, 3, 4)));
        // 2024 is a leap year, so this month ends on the 29th.
        assertArrayEquals(new String[]{"2024-02-01", "2024-02-29", "February 2024", "3"},
                DateRangeFormatter.formatRange(3, day(2024, 2, 15)));
        assertArrayEquals(new String[]{"2026-01-01", "2026-12-31", "2026", "5"},
                DateRangeFormatter.formatRange(5, day(2026, 7, 9)));
        // Type 6 gives no bounds and no label, only the type.
        assertArrayEquals(new String[]{"", "", "", "6"}, DateRangeFormatter.formatRange(6, day(2026, 7, 9)));
    }

    @Test
    public void weekStartsOnMondayWhereTheLocaleSaysSo() {
        Calendar monday = Calendar.getInstance(Locale.GERMANY);
        monday.clear();
        monday.set(2026, Calendar.MARCH, 1); // a Sunday: the last day of its Monday-first week
        assertEquals("2026-02-23", DateRangeFormatter.formatRange(2, monday)[0]);
        assertEquals("2026-03-01", DateRangeFormatter.formatRange(2, monday)[1]);
    }

    @Test
    public void billingPeriodFromTheFirstDayRunsToTheMonthEnd() {
        // A static shared with the other tests; type 4 reads it as the day each billing period
        // starts.
        AppState.billingStartDay = 1;
        String[] range = DateRangeFormatter.formatRange(4, day(2026, 4, 20));
        assertEquals("2026-04-01", range[0]);
        assertEquals("2026-04-30", range[1]);
        assertEquals("April 01 - April 30, 2026", range[2]);
    }

    @Test
    public void storedDatesSortAsTextAndAmountsParseSafely() {
        long t = day(2026, 3, 4).getTimeInMillis();
        assertEquals("20260304", DateUtils.formatCompactDate(t));
        assertEquals("2026-03-04", DateUtils.formatIsoDate(t));
        assertEquals("04-03-2026 10:30 AM", DateUtils.formatDateTime(t));
        // Zero milliseconds formats as an empty string.
        assertEquals("", DateUtils.formatDateTime(0));
        assertEquals("1,234,567.50", NumberUtils.formatCurrency(1234567.5));
        // Text that is not a number parses to 0 rather than throwing.
        assertEquals(0, NumberUtils.parseDoubleSafe("12a"), 0);
        assertEquals("0", NumberUtils.formatTwoDecimalsSafe(null));
    }
}
