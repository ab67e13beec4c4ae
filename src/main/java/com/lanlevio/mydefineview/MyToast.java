package com.lanlevio.mydefineview;

import android.content.Context;
import android.widget.Toast;

/**
 * The IM UI's toasts.
 */
public class MyToast {

    /** Tells that the screen cannot go on without a login. */
    public static void showLoginToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
