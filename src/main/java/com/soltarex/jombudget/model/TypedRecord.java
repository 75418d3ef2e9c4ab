package com.soltarex.jombudget.model;

/**
 * Base class specifying a mandatory 'type code' member.
 */
public abstract class TypedRecord {

    /**
     * Codes in use are LineItem 0, Transfer 1, Note 2 and Adjustment 3.
     */
    public abstract int getTypeCode();

    // The name SummaryAdapter reads the row kind by.
    public int getType() {
        return getTypeCode();
    }
}
