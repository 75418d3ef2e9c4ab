/*
 * Lets a recurring rule sit in a mixed list as a ListEntry; record stays null until setRecord is
 * called.
 */
package com.soltarex.jombudget.model;

/**
 * List row wrapping one recurring rule.
 */
public class RecurringListItem extends ListEntry {

    private RecurringRecord record;

    public RecurringRecord getRecord() {
        return record;
    }

    public void setRecord(RecurringRecord record) {
        this.record = record;
    }
}
