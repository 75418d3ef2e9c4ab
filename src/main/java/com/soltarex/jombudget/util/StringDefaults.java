/*
 * Null-substitution helper: a non-null value is returned unchanged, and only null is replaced.
 */
package com.soltarex.jombudget.util;

public class StringDefaults {

    /**
     * The value itself, or the fallback when the value is null.
     */
    public static String orDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
