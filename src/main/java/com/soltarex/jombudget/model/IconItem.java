/*
 * Holds one icon's row values and a store-only purchased flag, all set and read through unchecked
 * getters and setters. Several accessors share a field: getTitle reads category, and setIconName
 * and getIconName use name, so the store's names and the CC_ICON names stay one field.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

/**
 * A CC_ICON row: one icon of a premium icon pack (category). iconRes is its drawable id.
 */
public class IconItem implements Serializable {

    private int id;
    private String type;
    private String category;
    private String name;
    private String color;
    private long createdAt;
    private long updatedAt;
    private int iconRes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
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

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    // The store (ProIconActivity) names the icon name iconName; IC_NAME holds it.
    public void setIconName(String iconName) {
        // This writes the same field as setName, so getName and getIconName always return the same
        // value, and whichever setter runs last wins.
        this.name = iconName;
    }

    // Whether the store row's pack is owned (1) or not (0); store list only, not a CC_ICON column.
    private int purchased;

    /**
     * This is 0 on a new object, so an item whose flag was never set reads as not owned.
     */
    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    /**
     * This returns the pack's category, not the icon's own name.
     */
    public String getTitle() {
        return category;
    }

    public String getIconName() {
        return name;
    }
}
