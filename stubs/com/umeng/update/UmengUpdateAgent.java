/*
 * Stand-in for the umeng update SDK, which no registry serves. There is no update service here: every
 * check finds that the app is up to date.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;
    private static boolean sOnlyWifi = true;
    private static boolean sAutoPopup = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Checks for a new version and tells the listener, on the main thread, that there is none.
     */
    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /**
     * Offers a new version; with none ever found, there is nothing to offer.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
