/*
 * Serializable holder for a category row, with several extra accessor names mapped onto the same
 * few fields. Every image-number alias reads or writes imageId, while the code and icon-name
 * aliases map to imageName. Because of this, values written under one name are read back under
 * another, and no alias has storage of its own.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

/**
 * A CC_CATEGORY row: an income ("I") or expense ("E") category with its icon and colour.
 * imageId is the drawable id of the icon, imageName its resource entry name.
 */
public class Category implements Serializable {

    private int id;
    private String name;
    private String description;
    private int imageId;
    private String imageName;
    private String type;
    private int color;
    private long createdAt;
    private long updatedAt;
    /**
     * Starts false, and neither constructor takes it, so it is set only through setChecked.
     */
    private boolean checked;

    public Category() {
    }

    /**
     * Fills everything except id and checked. id stays 0 until setId is called.
     */
    public Category(String name, String description, int imageId, String imageName, String type, int color, long createdAt, long updatedAt) {
        this.name = name;
        this.description = description;
        this.imageId = imageId;
        this.imageName = imageName;
        this.type = type;
        this.color = color;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Alias of getCreatedAt. getModifiedTime likewise returns updatedAt.
     */
    public long getCreatedTime() {
        return createdAt;
    }

    public long getModifiedTime() {
        return updatedAt;
    }

    /**
     * setImageResId, setImage and setIcon all write imageId, so the last call wins whichever name
     * it used.
     */
    public void setImageResId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageResource() {
        return imageId;
    }

    public void setImage(int imageId) {
        this.imageId = imageId;
    }

    public int getImage() {
        return imageId;
    }

    /**
     * setCode and getCode work on imageName, not on a separate code field.
     */
    public void setCode(String imageName) {
        this.imageName = imageName;
    }

    public String getCode() {
        return imageName;
    }

    // The names BudgetSummaryFragment gives the image name (getIcon) and the drawable id (setIcon).
    public String getIcon() {
        return imageName;
    }

    /**
     * Writes imageId while getIcon reads imageName. A value set here is read back through
     * getIconResId, getIconRes, getImage or getImageResource, not through getIcon.
     */
    public void setIcon(int imageId) {
        this.imageId = imageId;
    }

    public int getIconResId() {
        return imageId;
    }

    public int getIconRes() {
        return imageId;
    }
}
