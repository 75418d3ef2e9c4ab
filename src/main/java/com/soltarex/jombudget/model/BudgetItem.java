/*
 * Serializable, mutable record of one budget item with text, numeric and timestamp fields and no
 * validation. Besides the plain getters and setters, several getters return existing fields under
 * other names, and setPercent writes rate, so one field can be read through two or three names.
 * The exporters read its amount, description, tag, payee, memo and both timestamps. setTag is
 * overloaded: the String form writes tag, while the int form writes the separate imageResource
 * field.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class BudgetItem implements Serializable {

    /**
     * Boxed, so it stays null until setId is called.
     */
    private Integer id;
    private String title;
    private String subtitle;
    /**
     * Also returned by getAccountName; the exporters put it in the column under the account label.
     */
    private String description;
    private String category;
    private String account;
    private String currency;
    /**
     * Also returned by getTime.
     */
    private String sku;
    private int categoryId;
    private int sortOrder;
    /**
     * Written by both setRate and setPercent and read by both getRate and getPercent, so the last
     * write wins.
     */
    private float rate;
    private double amount;
    private int accountId;
    private int quantity;
    /**
     * Also returned by getMaxAmount.
     */
    private double total;
    private int priority;
    /**
     * The exporters format both timestamps with DateUtils.formatDateTime for their created and
     * modified columns.
     */
    private long createdAt;
    private long updatedAt;
    /**
     * Also returned by getPhoto.
     */
    private String reference;
    private int type;
    /**
     * Returned by getTag, getName and getCategoryName; only the String overload of setTag writes
     * it.
     */
    private String tag;
    /**
     * Also returned by getRemarks.
     */
    private String memo;
    private String notes;
    /**
     * The exporters turn this into their type column text through TransactionType.labelFromCode.
     */
    private String payee;
    private String color;
    private int status;
    /**
     * Also returned by getProgressText.
     */
    private String remark;
    /**
     * Also returned by getDate.
     */
    private String symbol;
    private long startTime;
    private long endTime;
    /**
     * Also returned by getSignState.
     */
    private String location;
    
    public BudgetItem() {
    }
    


    public String getTitle() {
        return title;
    }



    public String getSku() {
        return sku;
    }



    public int getSortOrder() {
        return sortOrder;
    }



    public String getCurrency() {
        return currency;
    }



    public Integer getId() {
        return id;
    }


    public void setAmount(double amount) {
        this.amount = amount;
    }


    public void setRate(float rate) {
        this.rate = rate;
    }


    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }


    public void setId(Integer id) {
        this.id = id;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public double getAmount() {
        return amount;
    }


    public void setTotal(double total) {
        this.total = total;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public int getCategoryId() {
        return categoryId;
    }



    public void setStatus(int status) {
        this.status = status;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }



    public String getDescription() {
        return description;
    }



    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setAccount(String account) {
        this.account = account;
    }



    public String getCategory() {
        return category;
    }



    public void setPriority(int priority) {
        this.priority = priority;
    }


    public void setMemo(String memo) {
        this.memo = memo;
    }


    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    public void setPayee(String payee) {
        this.payee = payee;
    }


    public int getType() {
        return type;
    }



    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }



    public void setNotes(String notes) {
        this.notes = notes;
    }



    public String getTag() {
        return tag;
    }



    public void setColor(String color) {
        this.color = color;
    }



    public String getAccount() {
        return account;
    }



    public void setReference(String reference) {
        this.reference = reference;
    }



    public String getMemo() {
        return memo;
    }



    public void setRemark(String remark) {
        this.remark = remark;
    }



    public String getPayee() {
        return payee;
    }



    public void setLocation(String location) {
        this.location = location;
    }



    public long getCreatedAt() {
        return createdAt;
    }



    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }



    public long getUpdatedAt() {
        return updatedAt;
    }



    public int getStatus() {
        return status;
    }



    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }



    public void setSku(String sku) {
        this.sku = sku;
    }



    public String getNotes() {
        return notes;
    }



    public void setTitle(String title) {
        this.title = title;
    }



    public String getColor() {
        return color;
    }



    public void setCurrency(String currency) {
        this.currency = currency;
    }



    public String getReference() {
        return reference;
    }



    public int getPriority() {
        return priority;
    }



    public float getRate() {
        return rate;
    }



    public double getTotal() {
        return total;
    }



    public String getRemark() {
        return remark;
    }



    public int getQuantity() {
        return quantity;
    }



    public long getStartTime() {
        return startTime;
    }



    public long getEndTime() {
        return endTime;
    }



    public String getLocation() {
        return location;
    }



    public String getSymbol() {
        return symbol;
    }



    public String getSubtitle() {
        return subtitle;
    }

    // The row icon (a drawable id) the reports and transaction lists set and their adapters show.
    private int imageResource;

    /**
     * Overload resolution picks by argument type at compile time. setTag(3) stores 3 here and
     * leaves tag unchanged, while setTag("Food") stores the text in tag and leaves this field at
     * its default 0.
     */
    public void setTag(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * getImageResource and getIcon return the same value.
     */
    public int getImageResource() {
        return imageResource;
    }

    // The names ReportCategoryAdapter reads a category row by (see TransactionFragment).
    public int getIcon() {
        return imageResource;
    }

    public String getName() {
        return tag;
    }

    public void setPercent(float percent) {
        this.rate = percent;
    }

    public float getPercent() {
        return rate;
    }

    public double getMaxAmount() {
        return total;
    }

    public String getProgressText() {
        return remark;
    }

    // The names TransactionListAdapter2 reads the list row by (see TransactionDao.loadTransactions
    // and the lists' setSymbol/setSku).
    public String getAccountName() {
        return description;
    }

    public String getCategoryName() {
        return tag;
    }

    public String getRemarks() {
        return memo;
    }

    public String getDate() {
        return symbol;
    }

    public String getTime() {
        return sku;
    }

    public String getPhoto() {
        return reference;
    }

    public String getSignState() {
        return location;
    }
}
