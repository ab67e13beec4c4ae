package com.lanlevio.im_UIdemo;

import java.util.TimerTask;

/**
 * Run by the application after its start: from then on it hears the SDK's status.
 */
class StartupTimerTask extends TimerTask {

    private final YZXMainApplication mApplication;

    StartupTimerTask(YZXMainApplication application) {
        mApplication = application;
    }

    @Override
    public void run() {
        mApplication.registerSdkListener();
    }
}
