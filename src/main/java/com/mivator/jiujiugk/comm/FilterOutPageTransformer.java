/*
 * Fades each ViewPager page by its distance from the centre position, fully hiding pages more than
 * one page width away.
 */
package com.mivator.jiujiugk.comm;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FilterOutPageTransformer implements ViewPager.PageTransformer {

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // For position -0.25 the alpha is 1 - 0.25 = 0.75.
            final float factor = 1 - Math.abs(position);
            view.setAlpha(factor);
        } else {
            view.setAlpha(0);
        }
    }

}
