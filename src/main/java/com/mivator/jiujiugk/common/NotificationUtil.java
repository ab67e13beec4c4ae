package com.mivator.jiujiugk.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.mivator.jiujiugk.R;

/**
 * 下载进度通知：每个下载一个通知 id，进度更新后在下载结束时移除
 */
public class NotificationUtil {
    private static final String CHANNEL_DOWNLOAD = "download";
    private static NotificationUtil sInstance;

    private NotificationManager mManager;
    private SparseArray<NotificationCompat.Builder> mBuilders = new SparseArray<>();

    private NotificationUtil(Context context) {
        mManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_DOWNLOAD, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static synchronized NotificationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtil(context);
        }
        return sInstance;
    }

    public synchronized void showProgressNotification(Context context, int id, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_DOWNLOAD)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        mBuilders.put(id, builder);
        mManager.notify(id, builder.build());
    }

    /**
     * @param progress 0 到 100
     */
    public synchronized void updateNotiProgress(Context context, int id, int progress, String text) {
        NotificationCompat.Builder builder = mBuilders.get(id);
        if (builder != null) {
            builder.setProgress(100, progress, false).setContentText(text);
            mManager.notify(id, builder.build());
        }
    }

    public synchronized void downloadComplate(int id) {
        mBuilders.remove(id);
        mManager.cancel(id);
    }

    /**
     * 下载进度回调（在下载线程上调用）
     */
    public interface OnProgressListener {
        void onProgress(int progress);

        /**
         * 下载结束（成功或失败）
         */
        void onStop();
    }
}
