/*
 * Stand-in for MPAndroidChart v3, which no registry serves: the chart's description text (the callers only hide it).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
