/*
 * Mutable holder. The two-argument constructor fills premium and createdAt and leaves id and
 * updatedAt at 0 until their setters are called.
 */
package com.soltarex.jombudget.model;

/**
 * The CC_PREMIUM row: whether the premium type is set, with its timestamps.
 */
public class Bill {

    private int id;
    /**
     * An int, not a boolean. No range is checked here, so any value can be stored.
     */
    private int premium;
    private long createdAt;
    private long updatedAt;

    public Bill() {
    }

    public Bill(int premium, long createdAt) {
        this.premium = premium;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns createdAt, the same value as getCreatedAt.
     */
    public long getCreatedTime() {
        return createdAt;
    }
}
