/*
 * Stand-in for the UCS/YZX IM SDK's CustomLog, which no registry serves: the SDK's log, written
 * to Android's log under the tag "YZX".
 */
package com.welrato.tools;

import android.util.Log;

public class CustomLog {

    private static final String TAG = "YZX";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
