package com.lanlevio.im_UIdemo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UCS_IMUIManager's answer to the SDK's status, on the main thread: YZX_LOGIN_OUT and
 * YZX_LOGIN_TIME_OUT clear its stack of screens (static, so the manager is not kept).
 */
class LoginStatusHandler extends Handler {

    LoginStatusHandler(UCS_IMUIManager manager) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UCS_IMUIManager.YZX_LOGIN_OUT || msg.what == UCS_IMUIManager.YZX_LOGIN_TIME_OUT) {
            UCS_IMUIManager.clearStack();
        }
    }
}
