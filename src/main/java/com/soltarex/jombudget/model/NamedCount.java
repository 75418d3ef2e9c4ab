/*
 * Name and count pair with no setters: values come only from the two-argument constructor, and the
 * no-argument one leaves null and 0.
 */
package com.soltarex.jombudget.model;

public class NamedCount {

    private String name;
    private int count;

    public NamedCount() {}

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
