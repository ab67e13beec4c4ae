/*
 * Builds and posts a notification for one received message, reading the notification settings
 * afresh on each call so a change applies from the next message.
 */
package com.lanlevio.tools;

import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lanlevio.im_UIdemo.init.ImUiInitializer;
import com.lanlevio.im_UIdemo.settings.NotificationSettings;
import com.yzxIM.data.db.ChatMessage;

/**
 * Notifies a received message, as the notification settings allow: one notification for each
 * sender, showing its latest message.
 */
public class NotificationTools {

    public static void showNotification(Context context, ChatMessage message) {
        NotificationSettings settings = new NotificationSettings(context.getApplicationContext());
        // When notifications are off nothing is posted at all, whatever the sound and vibration
        // settings.
        if (!settings.isNotificationEnabled()) {
            return;
        }
        // Both on gives DEFAULT_SOUND | DEFAULT_VIBRATE; both off gives 0, a silent notification.
        int defaults = (settings.isSoundEnabled() ? Notification.DEFAULT_SOUND : 0)
                | (settings.isVibrateEnabled() ? Notification.DEFAULT_VIBRATE : 0);
        // The channel is the one ImUiInitializer.init creates on Android 8 and later.
        Notification notification = new NotificationCompat.Builder(context, ImUiInitializer.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(message.getSenderId())
                .setContentText(message.getContent())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the sender, so a new message from the same sender replaces its earlier
        // notification.
        manager.notify(message.getSenderId().hashCode(), notification);
    }
}
