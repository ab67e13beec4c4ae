/*
 * Stand-in for the Polyv SDK's PolyvSDKClient (com.easefun.polyvsdk), which no registry serves.
 * A plain stand-in: it keeps the (encrypted) account config as given, accepts the database
 * set-up, and starts the app's download service as asked.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;

public class PolyvSDKClient {
    private static PolyvSDKClient sInstance;

    private String mConfig;
    private boolean mDatabaseReady;

    private PolyvSDKClient() {
    }

    public static synchronized PolyvSDKClient getInstance() {
        if (sInstance == null) {
            sInstance = new PolyvSDKClient();
        }
        return sInstance;
    }

    /** Keeps the account config string; this stand-in has no account to decrypt it for. */
    public void setConfig(String config) {
        mConfig = config;
    }

    /** The SDK's local video database; nothing is downloaded here, so only the flag is kept. */
    public void initDatabaseService(Context context) {
        mDatabaseReady = context != null;
    }

    public void startService(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
