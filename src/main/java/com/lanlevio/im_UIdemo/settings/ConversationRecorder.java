package com.lanlevio.im_UIdemo.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local user of the IM UI (account and nickname), saved when a screen is started for them.
 */
public class ConversationRecorder {

    private static final String PREFS = "yzx_local_user";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLocalUser(Context context, String userName, String nickName) {
        getPrefs(context).edit().putString("user_name", userName).putString("nick_name", nickName).commit();
    }

    /** The saved account, "" when none is saved. */
    public static String getUserName(Context context) {
        return getPrefs(context).getString("user_name", "");
    }
}
