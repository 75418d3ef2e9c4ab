/*
 * Holds one grid cell's label, image and colour resources, or only a lookup key. The getters
 * return whatever the chosen constructor filled, and 0 or null for the rest.
 */
package com.soltarex.jombudget.model;

/**
 * GridItem(key) sets only key, leaving name null and imageRes and colorRes 0.
 */
public class GridItem {

    private String name;
    private int imageRes;
    private int colorRes;
    private int step;
    private String key;

    public GridItem() {}

    public GridItem(String key) {
        this.key = key;
    }

    /**
     * Leaves key null, so getKey returns null for items built this way.
     */
    public GridItem(String name, int imageRes, int colorRes) {
        this.name = name;
        this.imageRes = imageRes;
        this.colorRes = colorRes;
    }

    /**
     * step is stored only by this constructor. The others leave it at 0.
     */
    public GridItem(String name, int imageRes, int colorRes, int step) {
        this.name = name;
        this.imageRes = imageRes;
        this.colorRes = colorRes;
        this.step = step;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getKey() {
        return key;
    }
}
