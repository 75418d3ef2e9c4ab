/*
 * Holds one help topic's icon resource, title and text. The constructor fills all three, and each
 * setter replaces one, with no checks on the values.
 */
package com.soltarex.jombudget.model;

/**
 * One help topic: an icon, a title and its text.
 */
public class HelpItem {

    private int imageResource;
    private String title;
    private String description;

    /**
     * The resource id is stored as given. Any int, 0 included, is accepted.
     */
    public HelpItem(int imageResource, String title, String description) {
        this.imageResource = imageResource;
        this.title = title;
        this.description = description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
