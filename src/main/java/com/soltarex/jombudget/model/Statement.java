/*
 * TypedBase subclass whose getTypeCode returns 1, holding a title, note, total and list of budget
 * items. The total is set separately and never computed from the items; getItems returns the
 * stored list reference, which is null until setItems.
 */
package com.soltarex.jombudget.model;

import java.util.List;

public class Statement extends TypedBase {

    private double total;
    private String title;
    private String note;
    private List<BudgetItem> items;
    
    @Override
    public int getTypeCode() {
        return 1;
    }

    public List<BudgetItem> getItems() {
        return items;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<BudgetItem> items) {
        this.items = items;
    }

    public double getTotal() {
        return total;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }
}
