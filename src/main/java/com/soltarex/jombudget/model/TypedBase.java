package com.soltarex.jombudget.model;

/**
 * Base class specifying a mandatory 'type code' member.
 */
public abstract class TypedBase extends ListEntry {

    /**
     * Codes in use are Placeholder 0, Statement 1 and Report 2. They overlap with TypedRecord's
     * codes in a separate family.
     */
    public abstract int getTypeCode();
}
