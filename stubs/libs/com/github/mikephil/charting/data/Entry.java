package com.github.mikephil.charting.data;

/**
 * Stand-in for the bar-chart library's Entry (that library is not served by any registry under this
 * package name): one point of a data set, an x position and a y value.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
