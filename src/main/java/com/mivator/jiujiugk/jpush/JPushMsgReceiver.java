/*
 * Records in shared preferences whether JPush tag and alias registration succeeded, so other code
 * can check the "jpush_set_tag" and "jpush_set_alias" flags.
 */
package com.mivator.jiujiugk.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.mivator.jiujiugk.common.SPUtils;

public class JPushMsgReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        int errorCode = jPushMessage.getErrorCode();
        // Only error code 0 sets the flag; a failed result leaves any earlier true value in place,
        // because nothing here ever writes false.
        if (errorCode == 0) {
            SPUtils.getSP(context).edit().putBoolean("jpush_set_tag", true).apply();
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        int errorCode = jPushMessage.getErrorCode();

        if (errorCode == 0) {
            SPUtils.getSP(context).edit().putBoolean("jpush_set_alias", true).apply();
        }
    }
}
