/*
 * Holds one recurring occurrence, with copies of its rule's, account's and category's values, so a
 * row or dialog can show it without another lookup. Stored columns and display-only fields sit
 * side by side, and nothing checks or links them. Alias accessors serve callers that use other
 * names: getMemo reads notes, getPayee reads type, getSortOrder reads recurringId, getTitle reads
 * categoryName, and setUpdatedAt writes mdt.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

/**
 * A CC_RECURRING_TRANS row (one occurrence of a recurring rule; status 0 pending, else approved)
 * with the values of its rule, account and category.
 */
public class RecurringEntry implements Serializable {

    private int id;
    /**
     * This is the id of the CC_RECURRING rule this occurrence belongs to, and getSortOrder returns
     * the same value.
     */
    private int recurringId;
    /**
     * This is 0 on a new object, so an entry built without setStatus counts as pending.
     */
    private int status;
    private long cdt;
    private long mdt;
    private String ddt;
    private double amount;
    /**
     * The account and category values are copies taken when the entry is filled, so a later rename
     * elsewhere does not reach an existing entry.
     */
    private int accountId;
    private String accountName;
    /**
     * The account picture is kept both as an int and as a name, and neither is derived from the
     * other, so a caller that changes one must also set the other.
     */
    private int accountPhoto;
    private String accountPhotoName;
    private int categoryId;
    private String categoryName;
    private String categoryImageName;
    private String currency;
    private String notes;
    private String type;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecurringId() {
        return recurringId;
    }

    public void setRecurringId(int recurringId) {
        this.recurringId = recurringId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCdt() {
        return cdt;
    }

    public void setCdt(long cdt) {
        this.cdt = cdt;
    }

    public long getMdt() {
        return mdt;
    }

    public void setMdt(long mdt) {
        this.mdt = mdt;
    }

    public String getDdt() {
        return ddt;
    }

    public void setDdt(String ddt) {
        this.ddt = ddt;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountPhoto() {
        return accountPhoto;
    }

    public void setAccountPhoto(int accountPhoto) {
        this.accountPhoto = accountPhoto;
    }

    public String getAccountPhotoName() {
        return accountPhotoName;
    }

    public void setAccountPhotoName(String accountPhotoName) {
        this.accountPhotoName = accountPhotoName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImageName() {
        return categoryImageName;
    }

    public void setCategoryImageName(String categoryImageName) {
        this.categoryImageName = categoryImageName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // Display values of the recurring dialog (RecurringDialog fills them, RecurringListAdapter
    // shows them); not stored.
    private String formattedAmount;
    private int color;
    /**
     * formattedAmount and formattedDate are text made by the caller and are not recomputed when
     * amount or ddt change.
     */
    private String formattedDate;
    private int categoryIcon;

    public String getFormattedAmount() {
        return formattedAmount;
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    /** Drawable of the category icon. */
    public int getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(int categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    // The names HomeSummaryFragment reads an entry by when it approves it.
    public String getMemo() {
        // These alias getters have no storage of their own; each returns an existing field, so it
        // changes whenever that field does.
        return notes;
    }

    public String getPayee() {
        return type;
    }

    public int getSortOrder() {
        // This returns the rule id, not a list position, so every occurrence of one rule reports
        // the same value.
        return recurringId;
    }

    public void setUpdatedAt(long updatedAt) {
        // This writes mdt, so getMdt returns what was passed here.
        this.mdt = updatedAt;
    }

    /** The entry's category name, as the recurring dialog lists it. */
    public String getTitle() {
        // This returns categoryName, so the title is empty or null until setCategoryName runs.
        return categoryName;
    }
}
