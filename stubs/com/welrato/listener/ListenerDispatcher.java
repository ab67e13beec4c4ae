/*
 * Stand-in for the UCS/YZX IM SDK's ListenerDispatcher, which no registry serves. It hands the
 * SDK's reports to the app on the main thread: status reports go to the ISdkStatusListener that
 * was set on IMManager.
 */
package com.welrato.listener;

import android.os.Handler;
import android.os.Looper;

import com.welrato.data.UcsReason;
import com.welrato.tools.CustomLog;

public class ListenerDispatcher {

    private static ListenerDispatcher sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile ISdkStatusListener mSdkStatusListener;

    public static synchronized ListenerDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ListenerDispatcher();
        }
        return sInstance;
    }

    public void setSdkStatusListener(ISdkStatusListener listener) {
        mSdkStatusListener = listener;
    }

    public void notifyConnectionStatus(final UcsReason reason) {
        post(new Runnable() {
            @Override
            public void run() {
                ISdkStatusListener listener = mSdkStatusListener;
                if (listener != null) {
                    listener.onSdkStatus(reason);
                }
            }
        });
    }

    /** Runs the report on the main thread. */
    public void post(Runnable report) {
        mHandler.post(report);
    }

    /** Drops the reports not handed on yet. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onServiceStart() {
        CustomLog.v("core service started");
    }
}
