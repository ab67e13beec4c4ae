/*
 * Receives JPush broadcasts and logs each action it gets; only a notification-opened action also
 * logs its JSON payload, and every other action is ignored.
 */
package com.mivator.jiujiugk.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class JPushMyReceiver extends BroadcastReceiver {
    private static final String TAG = "test";

    public JPushMyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "onReceive: 收到消息" + action);

        assert action != null;
        switch (action) {
            case "cn.jpush.android.intent.NOTIFICATION_OPENED": {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The payload sits under the "cn.jpush.android.EXTRA" key; missing extras skip
                    // the log, and the string itself may still be null.
                    String json = bundle.getString("cn.jpush.android.EXTRA");
                    Log.d(TAG, "onReceive: " + json);
                }
            }
            break;
            default:
                break;
        }
    }
}
