/*
 * Checks PeriodStepper, which moves the shared AppState.calendar back or forward, together with
 * DateRangeFormatter, which relabels AppState.currentPeriod from that calendar and the type kept
 * in its fourth item. The tests share AppState statics, so tearDown clears the calendar, the
 * period and the billing start day after each one. BillingPeriod is checked on its own for picking
 * the period that holds a date.
 */
package com.soltarex.jombudget.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.soltarex.jombudget.icons.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The period header's previous / next steps, and the billing period that holds a date. */
public class PeriodStepperTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        AppState.calendar = null;
        AppState.currentPeriod = new String[0];
        AppState.billingStartDay = 0;
    }

    /** As BaseFragment does: step, then label the period of the stepped calendar. */
    private String[] step(boolean forward) {
        if (forward) {
            PeriodStepper.stepForward();
        } else {
            PeriodStepper.stepBackward();
        }
        // Relabels from the moved calendar, keeping the period type that the old array stores as
        // text in its fourth item.
        AppState.currentPeriod = DateRangeFormatter.formatRange(Integer.parseInt(AppState.currentPeriod[3]), AppState.calendar);
        return AppState.currentPeriod;
    }

    @Test
    public void stepsMonthsAndBillingPeriodsForwardAndBack() {
        // Starting on the 31st checks that a month step still lands in February, which has no
        // 31st.
        AppState.calendar = new GregorianCalendar(2026, Calendar.JANUARY, 31);
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, AppState.calendar);
        assertEquals("February 2026", step(true)[2]);
        // Back to January, so the next step back crosses into the previous year.
        step(false);
        assertEquals("December 2025", step(false)[2]);

        // Billing periods start on day 5; the first one shown holds the 20th of March.
        AppState.billingStartDay = 5;
        AppState.calendar = new GregorianCalendar(2026, Calendar.MARCH, 20);
        AppState.currentPeriod = DateRangeFormatter.formatRange(4, AppState.calendar);
        assertEquals("2026-03-05", AppState.currentPeriod[0]);
        // With start day 5 a period runs from the 5th to the 4th of the next month.
        assertArrayEquals(new String[]{"2026-04-05", "2026-05-04", "April 05 - May 04, 2026", "4"}, step(true));
        step(false);
        assertArrayEquals(new String[]{"2026-02-05", "2026-03-04", "February 05 - March 04, 2026", "4"}, step(false));
    }

    @Test
    public void billingPeriodIsTheOneHoldingTheDate() {
        AppState.billingStartDay = 5;
        BillingPeriod period = new BillingPeriod();
        // The 3rd comes before the start day, so it belongs to the period that began on November
        // 5.
        Calendar before = new GregorianCalendar(2025, Calendar.DECEMBER, 3);
        Calendar after = new GregorianCalendar(2025, Calendar.DECEMBER, 5);

        assertEquals("November 05 - December 04, 2025", period.formatRange(before));
        assertEquals("2025-11-05", period.getPeriodBounds(before)[0]);
        assertEquals("2025-12-04", period.getPeriodBounds(before)[1]);
        assertEquals("December 05, 2025 - January 04, 2026", period.formatRange(after));
        // The caller's calendar is left as it was.
        assertEquals(5, after.get(Calendar.DAY_OF_MONTH));
    }
}
