/*
 * Holds one recurring rule, with copies of its account and category values, plus display strings
 * and drawable ids that the caller fills in before the list binds. Every member is a plain field
 * behind a getter and a setter, and nothing here validates, derives or links the values. For
 * example, nextDate and nextDateText, or amount and totalAmountText, agree only if the caller sets
 * both. The display fields are not transient, so they are serialized with the stored ones.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

/**
 * A CC_RECURRING row (a recurring transaction rule) joined with its account and category.
 */
public class RecurringRecord implements Serializable {

    /**
     * The row id is 0 until setId runs.
     */
    private int id;
    private String name;
    private long from;
    private String reminder;
    /**
     * payment and active are ints, not booleans, so any value set is stored unchanged; both are 0
     * on a new object.
     */
    private int payment;
    private int active;
    /**
     * frequency, interval, count, until, byDayCount and weekday are the rule's stored parts, kept
     * separately. mRule is a separate string that this class neither builds from them nor parses
     * into them, so changing one side leaves the other as it was.
     */
    private int frequency;
    private int interval;
    private int count;
    private long until;
    private int byDayCount;
    private String weekday;
    private String mRule;
    /**
     * This text is kept beside the numeric frequency and is not recomputed when setFrequency runs.
     */
    private String frequencyText;
    /**
     * The caller sets this long; the class never advances it from from, interval or frequency.
     */
    private long nextDate;
    /**
     * The account and category values are copies taken when the record is built, so a change to
     * the account or category elsewhere reaches this record only when it is rebuilt.
     */
    private int accountId;
    private String accountName;
    /**
     * The account picture is kept both as an int and as a name, and neither is derived from the
     * other.
     */
    private int accountPhoto;
    private String accountPhotoName;
    private String currency;
    private int categoryId;
    private String categoryName;
    private String categoryImageName;
    private double amount;
    private String type;
    private String image;
    private String notes;
    /**
     * cdt and mdt are plain longs with only these accessors; unlike Template and RecurringEntry,
     * this class has no setUpdatedAt alias.
     */
    private long cdt;
    private long mdt;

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

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getUntil() {
        return until;
    }

    public void setUntil(long until) {
        this.until = until;
    }

    public int getByDayCount() {
        return byDayCount;
    }

    public void setByDayCount(int byDayCount) {
        this.byDayCount = byDayCount;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getMRule() {
        return mRule;
    }

    public void setMRule(String mRule) {
        this.mRule = mRule;
    }

    public String getFrequencyText() {
        return frequencyText;
    }

    public void setFrequencyText(String frequencyText) {
        this.frequencyText = frequencyText;
    }

    public long getNextDate() {
        return nextDate;
    }

    public void setNextDate(long nextDate) {
        this.nextDate = nextDate;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    // Display values of the recurring list (RecurringFragment fills them, RecurringItemsAdapter
    // shows them); not stored.
    private String startDateText;
    /**
     * The text fields hold whatever the caller formatted, so they go stale if the stored values
     * change after the list has filled them.
     */
    private String nextDateText;
    private String intervalText;
    private String limitText;
    /**
     * The drawable ids are 0 until set, and Android treats 0 as no resource.
     */
    private int iconResId;
    private int secondIconResId;
    /**
     * The caller picks this colour int; it is not derived here from type or amount.
     */
    private int amountColor;
    private String totalAmountText;

    public String getStartDateText() {
        return startDateText;
    }

    public void setStartDateText(String startDateText) {
        this.startDateText = startDateText;
    }

    public String getNextDateText() {
        return nextDateText;
    }

    public void setNextDateText(String nextDateText) {
        this.nextDateText = nextDateText;
    }

    public String getIntervalText() {
        return intervalText;
    }

    public void setIntervalText(String intervalText) {
        this.intervalText = intervalText;
    }

    public String getLimitText() {
        return limitText;
    }

    public void setLimitText(String limitText) {
        this.limitText = limitText;
    }

    /** Drawable of the category icon. */
    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /** Drawable of the account icon. */
    public void setSecondIconResId(int secondIconResId) {
        this.secondIconResId = secondIconResId;
    }

    public int getAmountColor() {
        return amountColor;
    }

    public void setAmountColor(int amountColor) {
        this.amountColor = amountColor;
    }

    /** Sum of the transactions the rule has posted. */
    public String getTotalAmountText() {
        return totalAmountText;
    }

    public void setTotalAmountText(String totalAmountText) {
        this.totalAmountText = totalAmountText;
    }
}
