package com.mivator.jiujiugk.common;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class CompatUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
