package com.lanlevio.im_UIdemo;

import android.content.Context;

import java.util.TimerTask;

/**
 * Run after UCS_IMUIManager.init: from then on the manager hears the SDK's status.
 */
class DelayedInitTask extends TimerTask {

    private final UCS_IMUIManager mManager;
    private final Context mContext;

    DelayedInitTask(UCS_IMUIManager manager, Context context) {
        mManager = manager;
        mContext = context;
    }

    @Override
    public void run() {
        mManager.addSdkListener(mContext);
    }
}
