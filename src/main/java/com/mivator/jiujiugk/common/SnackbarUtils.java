package com.mivator.jiujiugk.common;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Snackbar 提示
 */
public class SnackbarUtils {

    /**
     * 短时提示，由调用者 show()
     */
    public static Snackbar shortSnackbar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
    }

    /**
     * 出错提示：红底，直接显示
     */
    public static void errorSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.parseColor("#e64340"));
        snackbar.show();
    }
}
