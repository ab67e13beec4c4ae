/*
 * Stand-in for MPAndroidChart v3, which no registry serves: one slice's value and label.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String mLabel;

    public PieEntry(float value, String label) {
        super(value);
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
