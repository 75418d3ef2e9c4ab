/*
 * TypedBase subclass whose getTypeCode returns 2, holding a title, note, count and lists of
 * summaries and budget items. The setters store the list references they are given. count is a
 * separate field, not derived from either list's size, and unset lists are null.
 */
package com.soltarex.jombudget.model;

import java.util.List;

public class Report extends TypedBase {

    private String title;
    private String note;
    private int count;
    private List<Summary> summaries;
    private List<BudgetItem> items;

    @Override
    public int getTypeCode() {
        return 2;
    }

    public List<BudgetItem> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<BudgetItem> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSummaries(List<Summary> summaries) {
        this.summaries = summaries;
    }

    public String getNote() {
        return note;
    }

    public List<Summary> getSummaries() {
        return summaries;
    }

    public int getCount() {
        return count;
    }
}
