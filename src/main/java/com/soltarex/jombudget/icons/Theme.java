/*
 * Lists the two display themes, each pairing a one-letter code with a label.
 */
package com.soltarex.jombudget.icons;

public enum Theme {
    CLASSIC("C","Classic"),
    MODERN("M","Modern");

    private String code;
    private String label;

    Theme(String code, String label){
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }
}
