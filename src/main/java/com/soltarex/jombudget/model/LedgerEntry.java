/*
 * Serializable, mutable ledger record with a boxed id and parent id, text fields, an amount and a
 * timestamp. The two constructors fill different subsets: the eleven-argument one sets id and
 * version but not rank, and the ten-argument one sets rank but leaves id null and version 0. Four
 * extra getters read parentId, version and kind under other names, so the values passed for those
 * fields decide what the extra getters return. Title, notes and position are set only through
 * their setters.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class LedgerEntry implements Serializable {

    /**
     * Null until it is set by the eleven-argument constructor or setId, because the ten-argument
     * constructor never assigns it.
     */
    private Integer id;
    private Integer parentId;
    private int position;
    private String title;
    private String name;
    private String code;
    private String label;
    private String notes;
    private String memo;
    /**
     * Also returned by getBalance.
     */
    private String kind;
    private double amount;
    private String currency;
    /**
     * Also returned by getColor; it stays 0 after the ten-argument constructor unless setVersion
     * is called.
     */
    private int version;
    private long timestamp;
    private int rank;

    public LedgerEntry() {}

    /**
     * Arguments are stored unchanged; rank, title, notes and position keep their defaults (0 or
     * null).
     */
    public LedgerEntry(Integer id, Integer parentId, String name, String code, String kind,
                       double amount, String currency, String label, String memo,
                       long timestamp, int version) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.code = code;
        this.kind = kind;
        this.amount = amount;
        this.currency = currency;
        this.label = label;
        this.memo = memo;
        this.timestamp = timestamp;
        this.version = version;
    }

    /**
     * Takes rank instead of id and version, so an entry built here returns null from getId and 0
     * from getVersion and getColor until their setters run. For example, a parentId of 12 passed
     * here makes getPhoto() and getImageResource() return 12.
     */
    public LedgerEntry(Integer parentId, String name, String code, String kind, double amount,
                       String currency, String label, String memo, int rank, long timestamp) 
    {
        this.parentId = parentId;
        this.name = name;
        this.code = code;
        this.kind = kind;
        this.amount = amount;
        this.currency = currency;
        this.label = label;
        this.memo = memo;
        this.rank = rank;
        this.timestamp = timestamp;
    }

    public Integer getId() {
        return id;
    }

    public void setAmount(double amount) {
        this.amount = amount;

    }

    public void setRank(int rank) {
        this.rank = rank;

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;

    }

    public void setId(Integer id) {
        this.id = id;

    }

    public void setName(String name) {
        this.name = name;

    }

    public Integer getParentId() {
        return parentId;
    }

    public void setVersion(int version) {
        this.version = version;

    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;

    }

    public void setCode(String code) {
        this.code = code;
        
    }

    public String getName() {
        return name;
    }

    public void setPosition(int position) {
        this.position = position;

    }

    public void setKind(String kind) {
        this.kind = kind;

    }

    public String getCode() {
        return code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;

    }

    public String getKind() {
        return kind;
    }

    public void setNotes(String notes) {
        this.notes = notes;

    }

    public String getCurrency() {
        return currency;
    }

    public void setLabel(String label) {
        this.label = label;

    }

    public String getNotes() {
        return notes;
    }

    public void setMemo(String memo) {
        this.memo = memo;

    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public int getRank() {
        return rank;
    }

    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public double getAmount() {
        return amount;
    }

    /** Drawable id of the account icon, held in parentId (AccountListAdapter). */
    public Integer getPhoto() {
        return parentId;
    }

    /** Drawable id of the account icon, held in parentId (AccountSelectAdapter). */
    public Integer getImageResource() {
        return parentId;
    }

    /** Text colour of the amounts, held in version. */
    public int getColor() {
        return version;
    }

    /** Current balance text (ac_amount), held in kind. */
    public String getBalance() {
        return kind;
    }
}
