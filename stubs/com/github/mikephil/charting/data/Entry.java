/*
 * Stand-in for MPAndroidChart v3, which no registry serves: one value of a data set.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mY;

    public Entry(float y) {
        mY = y;
    }

    public float getY() {
        return mY;
    }
}
