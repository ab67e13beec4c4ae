/*
 * Stand-in for MPAndroidChart v3, which no registry serves: the slices of a pie with their colours.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawIcons = true;
    private float mSliceSpace;
    private float mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<PieEntry>() : entries;
        mLabel = label;
        mColors.add(0xFF8CEAFF);
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDrawIcons(boolean drawIcons) {
        mDrawIcons = drawIcons;
    }

    /**
     * @param space the gap between two slices, in dp
     */
    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /**
     * @param shift how far a highlighted slice stands out, in dp
     */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /**
     * The colour of the slice at index, the colours repeating in order when there are fewer.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
