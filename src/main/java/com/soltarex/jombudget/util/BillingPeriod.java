/*
 * Wraps DateRangeFormatter's type 4 for a single date: both methods compute the same four-element
 * result, and formatRange keeps only its label.
 */
package com.soltarex.jombudget.util;

import java.util.Calendar;

/**
 * The billing period (a month starting on the initial day, AppState.billingStartDay) that holds a date. The
 * rule is DateRangeFormatter's range type 4; the caller's calendar is left unchanged.
 */
public class BillingPeriod {

    /**
     * The period's label, e.g. "March 05 - April 04, 2026", used as its group key.
     */
    public String formatRange(Calendar calendar) {
        return getPeriodBounds(calendar)[2];
    }

    /**
     * {from, to, label, "4"}, the bounds as yyyy-MM-dd.
     */
    public String[] getPeriodBounds(Calendar calendar) {
        // DateRangeFormatter works on the clone, so any change it makes to the calendar stays off
        // the caller's object.
        return DateRangeFormatter.formatRange(4, (Calendar) calendar.clone());
    }
}
