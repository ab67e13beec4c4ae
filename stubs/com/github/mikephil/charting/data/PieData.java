/*
 * Stand-in for MPAndroidChart v3, which no registry serves: the data of a pie chart and how its values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {

    private final PieDataSet mDataSet;
    private IValueFormatter mFormatter;
    private float mValueTextSize = 13f;
    private int mValueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /**
     * The sum of the values of all slices.
     */
    public float getYValueSum() {
        float sum = 0;
        for (PieEntry entry : mDataSet.getEntries()) {
            sum += Math.abs(entry.getY());
        }
        return sum;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /**
     * @param size in dp
     */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
