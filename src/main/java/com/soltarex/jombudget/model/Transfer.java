/*
 * Serializable TypedRecord subclass with count, code, name, amount, rate, unit, notes, label and
 * memo fields. getTypeCode returns 1, so the inherited getType also returns 1. Five getters at the
 * end return count, amount, rate, code and name under progress-bar names, so each of those fields
 * can be read two ways.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class Transfer extends TypedRecord implements Serializable {

    /**
     * Also returned by getColor, so a colour value goes in through setCount.
     */
    private int count;
    /**
     * Also returned by getProgressText.
     */
    private String code;
    /**
     * Also returned by getRemainsAmount.
     */
    private String name;
    /**
     * Read by getAmount and getMaxValue. For example, with setAmount(500.0) and setRate(125.0),
     * getMaxValue() gives 500.0 and getProgressValue() gives 125.0.
     */
    private double amount;
    /**
     * Also returned by getProgressValue.
     */
    private double rate;
    private String unit;
    private String notes;
    private String label;
    private String memo;

    // Type code value for a transfer transaction
    @Override
    public int getTypeCode() {
        return 1;
    }

    public int getCount() {
        return count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getAmount() {
        return amount;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRate() {
        return rate;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCode() {
        return code;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getUnit() {
        return unit;
    }

    public String getNotes() {
        return notes;
    }

    public String getLabel() {
        return label;
    }

    public String getMemo() {
        return memo;
    }

    // The names SummaryAdapter reads the budget row by (HomeSummaryFragment.addBudgetRow sets the
    // colour with setCount, budget with setAmount, spent with setRate, percentage text with
    // setCode and the remaining amount with setName).
    public int getColor() {
        return count;
    }

    public double getMaxValue() {
        return amount;
    }

    public double getProgressValue() {
        return rate;
    }

    public String getProgressText() {
        return code;
    }

    public String getRemainsAmount() {
        return name;
    }
}
