package com.mivator.jiujiugk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which phone system the app runs on. MIUI needs its own handling of permissions: its
 * runtime permission dialog is not to be trusted, so the user is sent to the settings instead.
 */
public class MobileSystemUtils {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * True on Xiaomi's MIUI: one of MIUI's system properties is set.
     */
    public static boolean isMIUI(Context context) {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE))
                || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))
                || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE))
                || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Reads a system property through android.os.SystemProperties, which is hidden from apps.
     * Returns null when it cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            MyLog.e("read system property " + key, e);
            return null;
        }
    }
}
