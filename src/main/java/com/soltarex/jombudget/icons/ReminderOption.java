/*
 * Maps reminder choices between display labels, three-letter stored codes and list positions, with
 * lookups that fall back to a default (empty code, index 0) instead of failing.
 */
package com.soltarex.jombudget.icons;

public enum ReminderOption {

    NEVER("NVR","Never"),
    ONE("ONE","One day before"),
    TWO("TWO","Two days before"),
    THREE("THR","Three days before"),
    WEEK("WEK","Week before");

    private String code;
    private String label;

    ReminderOption(String code, String label){
        this.code = code;
        this.label = label;
    }

    public static String labelToCode(String label){

        for (ReminderOption e: values()){
            if (e.getLabel().equals(label))
                return e.getCode();
        }

        return "";
    }

    /**
     * Returns the declaration-order position, e.g. THR gives 3. An unknown or null code gives 0,
     * the same as NVR, so a caller cannot tell a miss apart from NEVER.
     */
    public static int indexOfCode(String code){

        int index = 0;
        for (ReminderOption e: values()){
            if (e.getCode().equals(code))
                return index;
            index++;
        }

        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
