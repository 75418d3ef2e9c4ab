package com.soltarex.jombudget.info;

/**
 * <h1>BasicInfo</h1>
 * The BasicInfo Class provides a Model for Name-Value Set.<br>
 * It is the fundamental class for storing a set of Information.
 *
 */
public class BasicInfo {
    /**
     * Plain label/value holder with no validation; both fields stay null until their setters run.
     */
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // The names the report callers use: the title is the label, the date range the value.
    public String getTitle() {
        return label;
    }

    public void setTitle(String title) {
        this.label = title;
    }

    public String getSubtitle() {
        return value;
    }

    public void setDateRange(String dateRange) {
        this.value = dateRange;
    }
}
