/*
 * Runs no work of its own: each start request stops the service at once, and the service is not
 * restarted by the system after being killed.
 */
package com.mivator.jiujiugk.ui.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 保利威视 SDK 的后台服务（PolyvSDKClient.startService 启动）：没有下载任务，启动后即结束
 */
public class PolyvService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping by startId keeps the service alive if a newer start request arrived in the
        // meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
