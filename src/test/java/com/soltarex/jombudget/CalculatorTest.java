/*
 * Checks Calculator.evaluate on keypad text: results come back as double strings such as "14.0", *
 * and / bind before + and −, and unfinished, malformed or divide-by-zero input gives an empty
 * string.
 */
package com.soltarex.jombudget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The amount keypad's expression, as the keypad builds it and "=" evaluates it. */
public class CalculatorTest {

    private final Calculator calculator = new Calculator();

    /**
     * Passes the same expression as both arguments of evaluate.
     */
    private String equal(String expression) {
        return calculator.evaluate(expression, expression);
    }

    @Test
    public void multiplyAndDivideGoBeforeAddAndSubtract() {
        assertEquals("14.0", equal("2+3*4"));
        assertEquals("7.5", equal("10-5/2"));
        // Left to right: (8/2)/2 = 2, not 8/(2/2) = 8.
        assertEquals("2.0", equal("8/2/2"));
        assertEquals("4.0", equal("10-4-2"));
        assertEquals("12.75", equal("12.5+.25"));
        assertEquals("-3.0", equal("5-8"));
    }

    @Test
    public void unfinishedOrBrokenExpressionsGiveNothing() {
        assertEquals("", equal(""));
        assertEquals("", equal("12+"));
        assertEquals("", equal("1.2.3"));
        assertEquals("", equal("5/0"));
        assertEquals("", equal("*5"));
        assertEquals("", equal("5a"));
    }
}
