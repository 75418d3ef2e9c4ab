/*
 * Mutable product record whose fields also carry budget and budget-card values. A second set of
 * setters writes the same fields under budget names, and there are no matching budget-name
 * getters, so those values are read back through the product getters. Because both names share one
 * field, a later write under either name replaces an earlier one under the other. Nothing is
 * validated or computed; unset strings stay null and numbers stay 0.
 */
package com.soltarex.jombudget.model;

 public class Product { 

    private Integer id;
    private String name;
    /**
     * Written by setSize and setCategoryIds, read by getSize.
     */
    private String size;
    /**
     * Written by setSeq and setNotification, read by getSeq.
     */
    private int seq;
    /**
     * setSku and setPercentageText both write it; getSku reads it.
     */
    private String sku;
    /**
     * setCode and setCurrencySymbol both write it; getCode reads it.
     */
    private String code;
    /**
     * Shared by setPrice and setAmount and read only by getPrice. For example, setPrice(10.0)
     * followed by setAmount(250.0) leaves getPrice() at 250.0.
     */
    private double price;
    private double cost;
    /**
     * Written by setWeight and setSpent, read by getWeight.
     */
    private double weight;
    /**
     * setBrand and setRemainingLabel both write it; getBrand reads it.
     */
    private String brand;
    /**
     * Written by setColor and setImageName, read by getColor.
     */
    private String color;
    /**
     * Written by setVatRate and setDurationId, read by getVatRate.
     */
    private int vatRate;
    /**
     * Written by setQuantity and setImageId, read by getQuantity.
     */
    private int quantity;
    /**
     * setStock and setProgressColor both write it; getStock reads it.
     */
    private int stock;
    /**
     * setRank and setTime both write it; getRank reads it.
     */
    private int rank;
    /**
     * setNote and setRemainingText both write it; getNote reads it.
     */
    private String note;
    /**
     * setBarcode and setSpentText both write it; getBarcode reads it.
     */
    private String barcode;
    /**
     * setUpc and setAmountText both write it; getUpc reads it.
     */
    private String upc;
    /**
     * setRegion and setDateFrom both write it; getRegion reads it.
     */
    private String region;
    /**
     * setCountry and setDateTo both write it; getCountry reads it.
     */
    private String country;
    private long createdAt;
    private long updatedAt;

    public Integer getId() {
        return id;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getPrice() {
        return price;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getRank() {
        return rank;
    }

    public void setVatRate(int vatRate) {
        this.vatRate = vatRate;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getSeq() {
        return seq;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getColor() {
        return color;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSize() {
        return size;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public double getWeight() {
        return weight;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBrand() {
        return brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSku() {
        return sku;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCode() {
        return code;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getStock() {
        return stock;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getUpc() {
        return upc;
    }

    public double getCost() {
        return cost;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public int getVatRate() {
        return vatRate;
    }

    public String getNote() {
        return note;
    }

    // Budget names for the fields BudgetDao reads and writes (BudgetSummaryFragment): amount is
    // price, category ids size, image name color, notification seq and interval code rank.
    public void setAmount(double amount) {
        this.price = amount;
    }

    public void setCategoryIds(String categoryIds) {
        this.size = categoryIds;
    }

    public void setImageName(String imageName) {
        this.color = imageName;
    }

    public void setNotification(int notification) {
        this.seq = notification;
    }

    public void setTime(int time) {
        this.rank = time;
    }

    // The values a budget card shows, not stored: the image resource id (quantity), the page
    // interval (vatRate) and the budget's own period (region, country), as well as, as
    // AddTransactionFragment fills them, spent (weight), currency (code), spent and amount texts
    // (barcode, upc); the progress colour (stock), percentage text (sku), over/remains label
    // (brand) and remaining text (note).
    public void setImageId(int imageId) {
        this.quantity = imageId;
    }

    public void setDurationId(int durationId) {
        this.vatRate = durationId;
    }

    public void setDateFrom(String dateFrom) {
        this.region = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.country = dateTo;
    }

    public void setSpent(double spent) {
        this.weight = spent;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.code = currencySymbol;
    }

    public void setSpentText(String spentText) {
        this.barcode = spentText;
    }

    public void setAmountText(String amountText) {
        this.upc = amountText;
    }

    public void setProgressColor(int progressColor) {
        this.stock = progressColor;
    }

    public void setPercentageText(String percentageText) {
        this.sku = percentageText;
    }

    public void setRemainingLabel(String remainingLabel) {
        this.brand = remainingLabel;
    }

    public void setRemainingText(String remainingText) {
        this.note = remainingText;
    }
}
