/*
 * Starts the app process: onCreate initialises the SDK managers, an image cache, a connectivity
 * receiver and the UI layer, and schedules a one-off startup task. The class also keeps a list of
 * open activities, which screens add themselves to and remove themselves from, and which
 * finishAllActivities closes in one pass. SDK status callbacks arrive in onSdkStatus and become
 * messages for a handler built with this application. Static fields give other code the instance,
 * a current context and the notification service; each is null until set.
 */
package com.lanlevio.im_UIdemo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.LayoutInflater;

import com.lanlevio.im_UIdemo.init.ImUiInitializer;
import com.lanlevio.tools.ImgCache;
import com.mivator.jiujiugk.main.BroadcastRecieverNetState;
import com.yzxIM.IMManager;
import com.welrato.UCSManager;
import com.welrato.data.UcsReason;
import com.welrato.listener.ISdkStatusListener;
import com.welrato.tools.CustomLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YZXMainApplication extends Application implements
        ISdkStatusListener {

    private LayoutInflater layoutInflater;
    /**
     * Open activities in the order they were added. It is a raw list, so entries are cast back to
     * Activity when read.
     */
    private List activities = new LinkedList();
    private Handler handler = new SdkStatusHandler(this);
    public static YZXMainApplication instance;
    public static Context currentContext;
    public static NotificationManager notificationManager;

    /**
     * Until this runs, onSdkStatus receives no calls.
     */
    public final void registerSdkListener() {
        IMManager.getInstance(this).setISdkStatusListener(this);
    }

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static Context getInstance() {
        return instance;
    }

    public final void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Message screens get prepareFinish before finish. The list is then emptied, so no finished
     * activity stays referenced here.
     */
    public final void finishAllActivities() {
        if (activities == null || activities.size() <= 0) {
            return;
        }
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();
            if (activity instanceof IMMessageActivity) {
                ((IMMessageActivity) activity).prepareFinish();
            }
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Does nothing for an activity that was never added.
     */
    public final void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("Application onCreate()");
        layoutInflater = LayoutInflater.from(this);
        UCSManager.init(this);
        IMManager.getInstance(this);

        // The timer runs the startup task once, 1500 ms later, on its own thread. Cancelling it in
        // finally ends that thread even if the task throws.
        final Timer startupTimer = new Timer();
        final TimerTask startupTask = new StartupTimerTask(this);
        startupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    startupTask.run();
                } finally {
                    startupTimer.cancel();
                }
            }
        }, 1500);
        instance = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ImgCache.getInstance().init(this);
        // The older screens ask only while this receiver has seen the network up. Android hands a
        // registered receiver the sticky connectivity state at once (a manifest one hears nothing).
        registerReceiver(new BroadcastRecieverNetState(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        ImUiInitializer.getInstance().init(getApplicationContext());
    }

    @Override
    public void onSdkStatus(UcsReason reason) {
        CustomLog.d("YZXMainApplication error code = " + reason.getReason()
                + ",msg = " + reason.getMsg());
        // Only two codes lead to action: the one logged as a forced logout and the one logged as
        // an expired token. Any other code is only logged.
        if (reason.getReason() == 300102) {
            CustomLog.i("收到服务器强制下线通知");
            handler.sendEmptyMessage(UCS_IMUIManager.YZX_LOGIN_OUT);
        } else if (reason.getReason() == 300103) {
            CustomLog.i("token超时,请重新登录");
            handler.sendEmptyMessage(UCS_IMUIManager.YZX_LOGIN_TIME_OUT);
        }
    }
}
