/*
 * Stand-in for MPAndroidChart v3, which no registry serves: what turns a slice's value into its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    /**
     * @param value the value to write: the slice's share in percent when the chart uses percent values
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
