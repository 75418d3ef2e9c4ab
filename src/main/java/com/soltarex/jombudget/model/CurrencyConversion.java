/*
 * Holds one currency-conversion row and adds a second set of accessor names over the stored
 * fields. Base currency maps to name, currency to description, rate to code, and the created and
 * updated times to the two timestamps. Each alias delegates to the plain setter or getter, so both
 * names always see the same value.
 */
package com.soltarex.jombudget.model;

/**
 * No constructor, so id stays null and both timestamps stay 0 until set.
 */
public class CurrencyConversion {

    private Integer id;
    private String name;
    private String description;
    private String code;
    private long createdAt;
    private long updatedAt;

    public Integer getId() {
        return id;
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

    /**
     * updatedAt changes only through this setter. The other setters leave it alone.
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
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

    /**
     * Delegates to setName, so getBaseCurrency and getName read the same value.
     */
    public void setBaseCurrency(String baseCurrency) {
        setName(baseCurrency);
    }

    public String getBaseCurrency() {
        return getName();
    }

    /**
     * Stored in description, so setDescription and setCurrency overwrite each other.
     */
    public void setCurrency(String currency) {
        setDescription(currency);
    }

    public String getCurrency() {
        return getDescription();
    }

    /**
     * The rate is stored as the code string. There is no getRate, so it is read back through
     * getCode.
     */
    public void setRate(String rate) {
        setCode(rate);
    }

    public void setCreatedTime(long createdTime) {
        setCreatedAt(createdTime);
    }

    public void setUpdatedTime(long updatedTime) {
        setUpdatedAt(updatedTime);
    }
}
