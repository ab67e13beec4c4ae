/*
 * Wraps android.util.Log under one shared tag, and gates every method on a compile-time switch.
 */
package com.mivator.jiujiugk.common;

import android.util.Log;

/**
 * log工具
 */
public class MyLog {

    private static final String TAG = "jiujiugk";
    /**
     * While this is false, every method discards its message and nothing from this class reaches
     * logcat.
     */
    private static final boolean isDebug = false;

    public static void e(String e) {
        if (isDebug)
            Log.e(TAG, e);
    }

    public static void e(String e, Throwable t) {
        if (isDebug)
            Log.e(TAG, e, t);
    }


    public static void d(String d) {
        if (isDebug)
            Log.d(TAG, d);
    }

    public static void i(String i) {
        if (isDebug)
            Log.i(TAG, i);
    }

    public static void v(String v) {
        if (isDebug)
            Log.v(TAG, v);
    }

    public static void w(String w) {
        if (isDebug)
            Log.w(TAG, w);
    }

}
