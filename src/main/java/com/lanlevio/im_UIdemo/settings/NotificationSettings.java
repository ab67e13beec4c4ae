/*
 * Stores three switches in the private preference file "yzx_notification"; every instance reads
 * and writes the same file, so a value set through one is seen by the next read through any other.
 */
package com.lanlevio.im_UIdemo.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether message notifications are shown, and with sound and vibration; all on until set.
 */
public class NotificationSettings {

    private final SharedPreferences mPrefs;

    public NotificationSettings(Context context) {
        mPrefs = context.getSharedPreferences("yzx_notification", Context.MODE_PRIVATE);
    }

    public void setSoundEnabled(boolean enabled) {
        // commit writes synchronously, so a NotificationTools call right after already sees the
        // new value.
        mPrefs.edit().putBoolean("sound", enabled).commit();
    }

    public void setVibrateEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("vibrate", enabled).commit();
    }

    public void setNotificationEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("notification", enabled).commit();
    }

    public boolean isSoundEnabled() {
        return mPrefs.getBoolean("sound", true);
    }

    public boolean isVibrateEnabled() {
        return mPrefs.getBoolean("vibrate", true);
    }

    public boolean isNotificationEnabled() {
        return mPrefs.getBoolean("notification", true);
    }
}
