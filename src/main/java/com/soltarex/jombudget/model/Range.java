package com.soltarex.jombudget.model;

/**
 * Range(key) sets only key, leaving name null and start and end 0. Nothing checks that start is at
 * most end.
 */
public class Range {

    private String name;
    private int start;
    private int end;
    private int step;
    private String key;

    public Range() {}

    public Range(String key) {
        this.key = key;
    }

    public Range(String name, int start, int end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /**
     * step is stored only by this constructor. The others leave it at 0.
     */
    public Range(String name, int start, int end, int step) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.step = step;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getKey() {
        return key;
    }
}
