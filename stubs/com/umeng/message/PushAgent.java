/*
 * Stand-in for the umeng push SDK (old API), which no registry serves. There is no push service here:
 * enabling registers the device under an id of its own, kept in the app's preferences, and no message
 * ever arrives.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    static final String PREFS = "umeng_push";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent sInstance;
    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Registers the device, once: its id stays the same across starts.
     */
    public void enable() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /**
     * Counts an app start for the push statistics; there are none here.
     */
    public void onAppStart() {
    }
}
