/*
 * Stand-in for the UCS/YZX IM SDK's SdkInitializer, which no registry serves. The core service
 * hands itself in: it is the context of the SDK's files and the listener of its connection.
 */
package com.welrato.core;

import android.content.Context;

import com.welrato.listener.IConnectionListener;

public class SdkInitializer {

    private static Context sContext;

    public static void init(Context service) {
        sContext = service;
        TcpConnectionHelper.setConnectionListener((IConnectionListener) service);
    }

    public static Context getContext() {
        return sContext;
    }
}
