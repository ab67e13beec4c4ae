package com.welrato.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * The core service's receiver of network changes. The service reads the active network from its
 * connectivityManager, which it leaves to be filled in here from the broadcast's context.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    private final YzxIMCoreService mService;

    ConnectivityReceiver(YzxIMCoreService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mService.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mService.handleConnectivityChange(intent);
    }
}
