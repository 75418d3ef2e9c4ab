/*
 * Holds the data of one header row. setDate and getDateText are second names for the title field.
 */
package com.soltarex.jombudget.model;

/**
 * Header row of a group in a list: the date or period title and an optional subtitle.
 */
public class DateHeaderItem extends ListEntry {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Overwrites title, so a later setTitle or setDate replaces the other's value. subtitle is
     * left untouched.
     */
    public void setDate(String title) {
        this.title = title;
    }

    public String getDateText() {
        return title;
    }
}
