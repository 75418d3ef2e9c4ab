package com.soltarex.jombudget;

/**
 * Evaluates the amount keypad's expression: decimal numbers joined by +, -, * and /, where * and /
 * go before + and -, and operators of the same rank go left to right.
 */
public class Calculator {

    private String text;
    private int pos;

    /**
     * The value of the expression as a double string: "2+3*4" gives "14.0". Text that does not
     * parse (empty, ending in an operator, a number with two dots) or divides by zero gives "",
     * which the keypad shows as a cleared amount. savedExpression is the caller's copy of the same
     * text and is not needed for the result.
     */
    public String evaluate(String expression, String savedExpression) {
        text = expression;
        pos = 0;
        try {
            double value = sum();
            if (pos < text.length() || Double.isNaN(value) || Double.isInfinite(value)) {
                return "";
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private double sum() {
        double value = product();
        while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            char operator = text.charAt(pos++);
            double right = product();
            value = operator == '+' ? value + right : value - right;
        }
        return value;
    }

    private double product() {
        double value = number();
        while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
            char operator = text.charAt(pos++);
            double right = number();
            value = operator == '*' ? value * right : value / right;
        }
        return value;
    }

    private double number() {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new NumberFormatException("number expected at " + start);
        }
        return Double.parseDouble(text.substring(start, pos));
    }
}
