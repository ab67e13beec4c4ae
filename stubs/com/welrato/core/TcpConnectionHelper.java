/*
 * Stand-in for the UCS/YZX IM SDK's TcpConnectionHelper, which no registry serves. No socket: a
 * connection to the stand-in server (UCSManager) opens while that server is up, and its outcome
 * reaches the connection listener (the core service) on the main thread.
 */
package com.welrato.core;

import com.welrato.UCSManager;
import com.welrato.data.UcsReason;
import com.welrato.listener.IConnectionListener;
import com.welrato.listener.ListenerDispatcher;

public class TcpConnectionHelper {

    public static final Object lock = new Object();
    public static boolean connecting;
    private static volatile boolean sConnected;
    private static volatile IConnectionListener sListener;

    static void setConnectionListener(IConnectionListener listener) {
        sListener = listener;
    }

    /** Does nothing while a connect is under way or the connection is open. */
    public static void connect() {
        synchronized (lock) {
            if (connecting || sConnected) {
                return;
            }
            connecting = true;
        }
        ListenerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sConnected = UCSManager.isServerUp();
                if (sConnected) {
                    sListener.onConnectionSuccessful();
                } else {
                    sListener.onConnectionFailed(new UcsReason().setReason(300109).setMsg("tcp 连接失败"));
                }
            }
        });
    }

    public static void disconnect() {
        synchronized (lock) {
            connecting = false;
        }
        sConnected = false;
    }

    public static boolean isConnected() {
        return sConnected;
    }
}
