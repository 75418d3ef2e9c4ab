/*
 * Gives value as a percentage of total, e.g. 25 of 200 gives 12.5.
 */
package com.soltarex.jombudget.util2;

public class PercentUtils {
    public static double percentOf(double value, double total) {
        return (value / total) * 100;
    }
}
