/*
 * Holds a favourite transaction's row, with copies of its account and category values and
 * list-only display fields. Several accessors share one field: getAmountColor reads color,
 * getCurrencySymbol reads currency, getAccountImage reads accountPhoto, and setCreatedAt and
 * setUpdatedAt write cdt and mdt. With these, code written against transaction-style names can
 * read a template directly. Nothing links the display fields back to the stored ones.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

/**
 * A CC_TEMPLATE row (a favourite transaction) joined with its account and category.
 * color is the display colour of the amount, set by the lists.
 */
public class Template implements Serializable {

    private int id;
    private String name;
    private double amount;
    /**
     * The account and category values are copies taken when the template is loaded, so a later
     * rename elsewhere does not reach an existing object.
     */
    private int accountId;
    private String accountName;
    private int accountPhoto;
    private String accountPhotoName;
    private int categoryId;
    private String categoryName;
    private String categoryImageName;
    /**
     * inOut and type are separate strings, and neither is derived from the other.
     */
    private String inOut;
    private String currency;
    private String notes;
    private String type;
    private String imageUri;
    /**
     * cdt and mdt are longs while ddt is a string; the class converts none of them.
     */
    private long cdt;
    private long mdt;
    private String ddt;
    /**
     * color is 0 until a list sets it, and getColor and getAmountColor both return this field.
     */
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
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

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAmountColor() {
        return color;
    }

    public String getCurrencySymbol() {
        // This returns the currency field unchanged, so callers get whatever string was stored.
        return currency;
    }

    public void setCreatedAt(long cdt) {
        // setCreatedAt writes the same field as setCdt, and setUpdatedAt the same as setMdt; in
        // each pair the last call wins.
        this.cdt = cdt;
    }

    public void setUpdatedAt(long mdt) {
        this.mdt = mdt;
    }

    // The icons TransactionListAdapter shows, as drawable ids: the account's stored ac_photo, and
    // the category's, which the list resolves from categoryImageName.
    private int categoryImage;

    public int getAccountImage() {
        // This returns accountPhoto, so it always agrees with getAccountPhoto. categoryImage has
        // its own field instead, which stays 0 until the list resolves it.
        return accountPhoto;
    }

    public int getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(int categoryImage) {
        this.categoryImage = categoryImage;
    }

    // Display values of the favourites list (FavouriteFragment); not stored. A template has no
    // second amount (no tp_ column), so otherAmount stays 0.
    private String formattedAmount;
    private String formattedOtherAmount;
    private double otherAmount;

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    public void setFormattedOtherAmount(String formattedOtherAmount) {
        this.formattedOtherAmount = formattedOtherAmount;
    }

    public double getOtherAmount() {
        return otherAmount;
    }
}
