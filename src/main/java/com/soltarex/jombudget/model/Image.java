/*
 * Holds a CC_IMAGE row's id, owning transaction id, photo path and creation time. Several alias
 * setters write the same fields: setPath writes image, both setEntryId overloads and
 * setTransactionId write transactionId, and setTimestamp writes createdAt.
 */
package com.soltarex.jombudget.model;

/**
 * A CC_IMAGE row: the path of a transaction's photo.
 */
public class Image {

    private int id;
    private int transactionId;
    private String image;
    private long createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setPath(String image) {
        this.image = image;
    }

    public void setEntryId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setTimestamp(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTransactionId(long transactionId) {
        // The long overloads narrow with an int cast, so a value above Integer.MAX_VALUE keeps
        // only its low 32 bits; for example, 4294967297 becomes 1.
        this.transactionId = (int) transactionId;
    }

    public void setEntryId(long transactionId) {
        this.transactionId = (int) transactionId;
    }
}
