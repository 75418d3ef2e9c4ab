/*
 * Plain holder of a label, a note and a float amount with no validation; the amount starts at 0
 * and the strings at null.
 */
package com.soltarex.jombudget.model;

public class Summary {

    private String label;
    private String note;
    private float amount;

    public float getAmount() {
        return amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
