/*
 * Serializable TypedRecord subclass holding a label, code, description, unit, count and rank.
 * getTypeCode returns 0, so the inherited getType also returns 0. The fields are independent of
 * each other and unvalidated; unset strings stay null and the ints start at 0.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class LineItem extends TypedRecord implements Serializable {

    private String label;
    private String code;
    private String description;
    private String unit;
    private int count;
    private int rank;

    // Type code for an item record
    @Override
    public int getTypeCode() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getCount() {
        return count;
    }
}
