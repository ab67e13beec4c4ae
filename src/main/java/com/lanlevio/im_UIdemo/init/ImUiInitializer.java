package com.lanlevio.im_UIdemo.init;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Sets up what the IM UI needs before its first screen: the notification channel of its
 * message notifications (NotificationTools).
 */
public class ImUiInitializer {

    public static final String CHANNEL_ID = "yzx_im_message";
    private static final ImUiInitializer sInstance = new ImUiInitializer();

    public static ImUiInitializer getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
