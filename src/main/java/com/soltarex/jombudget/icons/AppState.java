/*
 * Shared mutable state kept in public static fields that any class reads and writes directly,
 * without locking; the strings, map and array start non-null, while calendar and
 * selectedCalendarDate stay null until assigned.
 */
package com.soltarex.jombudget.icons;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AppState {
    public static String selectedCalendarDate;
    public static Calendar calendar;
    public static int selectedAccountId;
    public static String actionBarTitle = "";
    public static String actionBarSubtitle = "";
    public static Map<String, Float> amountsByKey = new HashMap<>();
    public static String[] currentPeriod = new String[0];
    public static int billingStartDay;
    public static int centerPage = 500;

}
