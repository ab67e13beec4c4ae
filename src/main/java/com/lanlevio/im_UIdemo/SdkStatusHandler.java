package com.lanlevio.im_UIdemo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The application's answer to the SDK's status, on the main thread: forced offline (200) and
 * token timeout (202) both end the session, so every open screen is finished.
 */
class SdkStatusHandler extends Handler {

    private final YZXMainApplication mApplication;

    SdkStatusHandler(YZXMainApplication application) {
        super(Looper.getMainLooper());
        mApplication = application;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UCS_IMUIManager.YZX_LOGIN_OUT || msg.what == UCS_IMUIManager.YZX_LOGIN_TIME_OUT) {
            mApplication.finishAllActivities();
        }
    }
}
