/*
 * Bindable model holding one grid span size as an int, with a plain getter and setter.
 */
package com.mivator.jiujiugk;

import android.databinding.BaseObservable;

public class ModelBaseGridHybirdLayout extends BaseObservable {
    int spanSize;

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }
}
