/*
 * Stretches the drawn content vertically during overscroll, using a pivot that depends on the drag
 * direction. With offsetY >= 0 the pivot is the top edge; otherwise it is the bottom of the
 * visible area, which is scrollY plus height.
 */
package com.mivator.jiujiugk.widget.overscroll.style;

import android.graphics.Canvas;
import android.view.View;

import com.mivator.jiujiugk.widget.overscroll.OverScrollDelegate;

/**
 * Overscroll style that stretches the content vertically, anchored at the top or bottom edge.
 */
public class Miui8OverScrollStyle extends OverScrollDelegate.OverScrollStyle {
    final float scaleRate = 0.2f;

    @Override
    public void transformOverScrollCanvas(float offsetY, Canvas canvas, View view) {

        int measuredHeight = view.getHeight();
        int width = view.getWidth();
        // The stretch grows with the view's width. For example, with width 1000 and offsetY -100,
        // scaleY is (1000 + 20) / 1000 = 1.02.
        float scaleY = (width + Math.abs(offsetY * scaleRate)) / width;
        canvas.scale(1.0f, scaleY,
                width / 2.0f,
                offsetY >= 0 ? 0 : view.getScrollY() + measuredHeight);
    }
}
