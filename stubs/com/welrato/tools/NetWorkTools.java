/*
 * Stand-in for the UCS/YZX IM SDK's NetWorkTools, which no registry serves: whether the device
 * has a connected network.
 */
package com.welrato.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkTools {

    public static boolean isNetWorkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
