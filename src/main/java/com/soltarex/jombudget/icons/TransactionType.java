/*
 * Converts transaction types between one-letter codes and display labels, returning an empty
 * string for any unknown or null input.
 */
package com.soltarex.jombudget.icons;

public enum TransactionType {
    EXPENSE("E","Expenses"),
    INCOME("I","Income"),
    TRANSFER("T","Transfer");

    private String code;
    private String label;

    TransactionType(String code, String label){
        this.code = code;
        this.label = label;
    }

    public static String labelFromCode(String code){

        for (TransactionType type: values()) {
            if (type.getCode().equals(code))
                return type.getLabel();
        }
        return "";
    }

    public static String codeFromLabel(String label){

        for (TransactionType type: values()) {
            if (type.getLabel().equals(label))
                return type.getCode();
        }
        return "";
    }

    public String getCode() {
        return code;
    }

    public String getLabel(){

        return label;
    }

}
