/*
 * Plain serializable record of text fields (title, description, category, account, currency,
 * notes, owner, label, summary) and int fields (sort order plus a year, month, day, hour and
 * minute). A second set of getters for income, expense, balance and transfer amounts and counts,
 * plus a balance colour, returns those same fields under other names. Whoever fills a row for
 * those getters must therefore call the matching original setters. No field is validated or
 * derived; unset strings stay null and unset ints stay 0.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class Budget extends AbstractRecord implements Serializable {

    private String title;
    private String description;
    private String category;
    private String account;
    private String currency;
    private int sortOrder;
    private String notes;
    private String owner;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String label;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAccount() {
        return account;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCurrency() {
        return currency;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
    
    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    // The names DateReportAdapter reads a period's row by (see SummaryFragment).
    public String getIncomeAmount() {
        // The amount getters map to string fields: income to account, expense to category, balance
        // to description, transfer in to owner and transfer out to notes. For example,
        // setAccount("1,200.00") makes this return "1,200.00".
        return account;
    }

    public String getExpenseAmount() {
        return category;
    }

    public String getBalanceAmount() {
        return description;
    }

    public String getTransferInAmount() {
        return owner;
    }

    public String getTransferOutAmount() {
        return notes;
    }

    /**
     * The count getters map to the date-part ints: income to month, expense to day, balance to
     * year, transfer in to hour and transfer out to minute. For example, setMonth(4) makes
     * getIncomeCount() return 4.
     */
    public int getIncomeCount() {
        return month;
    }

    public int getExpenseCount() {
        return day;
    }

    public int getBalanceCount() {
        return year;
    }

    public int getTransferInCount() {
        return hour;
    }

    public int getTransferOutCount() {
        return minute;
    }

    /**
     * Returns sortOrder, so the colour value is written with setSortOrder, and getSortOrder reads
     * the same number.
     */
    public int getBalanceColor() {
        return sortOrder;
    }
}
