/*
 * Formats numbers and numeric text with DecimalFormat, using the default locale's symbols, and
 * parses text to double; the Safe variants turn bad input into 0 or "0".
 */
package com.soltarex.jombudget.util2;

import java.text.DecimalFormat;

public class NumberUtils {
    /**
     * Keeps one decimal with DecimalFormat's default half-even rounding, e.g. 2.25 gives 2.2 and 3
     * gives 3.0.
     */
    public static String formatDecimal(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        return decimalFormat.format(value);
    }

    /**
     * Groups thousands and keeps two decimals, e.g. 1234567.5 gives 1,234,567.50 in an English
     * locale.
     */
    public static String formatCurrency(Double d) {
        return new DecimalFormat("###,###,###,##0.00").format(d);
    }

    /**
     * Null or empty text gives "0", not "0.00". Other text is parsed first, and text that is not a
     * number throws NumberFormatException.
     */
    public static String formatCurrencyText(String s) {
        DecimalFormat decimalFormat;
        String result = "0";
        if (s != null && !s.isEmpty()) {
            double d = Double.parseDouble(s);
            decimalFormat = new DecimalFormat("###,###,###,##0.00");
            result = decimalFormat.format(d);
        }
        return result;
    }

    public static String formatTwoDecimals(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(value);
    }

    /**
     * Any parse failure, null included, is caught and gives "0"; e.g. "7.5" gives 7.50.
     */
    public static String formatTwoDecimalsSafe(String value) {
        String formattedValue = "0";
        try {
            double d = Double.parseDouble(value);
            DecimalFormat decimal = new DecimalFormat("#0.00");
            formattedValue = decimal.format(d);
        } catch (Exception ep) {}
        return formattedValue;
    }

    /** The same for an amount held as a number (a template's tp_amount). */
    public static String formatTwoDecimalsSafe(double value) {
        return formatTwoDecimalsSafe(String.valueOf(value));
    }

    /**
     * Null, empty or unparsable text gives 0, e.g. "abc" gives 0.0 and "12.5" gives 12.5.
     */
    public static double parseDoubleSafe(String value) {
        double v = 0;
        try {
            if (value != null && !value.isEmpty()) {
                v = Double.parseDouble(value);
            }
        } catch (Exception ep) {}
        return v;
    }

    // The name BudgetSummaryFragment and RecurringAddActivity call formatCurrency by.
    public static String format(double d) {
        return formatCurrency(d);
    }
}
