package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The box around an activity's type label in item_activity; the binding shows or hides it.
 */
public class FreeStyleLinearLayout extends LinearLayout {
    public FreeStyleLinearLayout(Context context) {
        super(context);
    }

    public FreeStyleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
