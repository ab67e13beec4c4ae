/*
 * Stand-in for the umeng push SDK (old API), which no registry serves: the id that PushAgent.enable
 * registered the device under.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /**
     * @return the device's id, or "" before PushAgent.enable has registered it
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
                .getString(PushAgent.KEY_REGISTRATION_ID, "");
    }
}
