/*
 * Serializable TypedRecord subclass with two text fields; getTypeCode returns 2, so the inherited
 * getType also returns 2.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class Note extends TypedRecord implements Serializable {

    private String text;
    private String reference;

    @Override
    public int getTypeCode() {
        return 2;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    // The names SummaryAdapter reads the recurring counts by: pending in text, approved in
    // reference (HomeSummaryFragment.loadRecurringRows).
    public String getPendingText() {
        // Each field has two readers, so setText("3") makes both getText() and getPendingText()
        // return "3".
        return text;
    }

    public String getApprovedText() {
        return reference;
    }
}
