/*
 * Stand-in for the JPush Android SDK, which no registry serves: the receiver that the app extends
 * for the push service's results. There is no push service here; a broadcast of
 * ACTION_RECEIVE_MESSAGE to the declared receiver carries a result: EXTRA_OPERATION "tag" or
 * "alias" and EXTRA_ERROR_CODE (0 for success).
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_ERROR_CODE = "error_code";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = new JPushMessage(intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        String operation = intent.getStringExtra(EXTRA_OPERATION);
        if ("tag".equals(operation)) {
            onTagOperatorResult(context, message);
        } else if ("alias".equals(operation)) {
            onAliasOperatorResult(context, message);
        }
    }

    /** A tag operation has finished. */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** An alias operation has finished. */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
