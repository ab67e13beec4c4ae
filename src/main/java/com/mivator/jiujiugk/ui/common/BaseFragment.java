/*
 * Lets fragments react when the network comes back. onCreate registers a receiver for the app's
 * network_connect broadcast. On receipt it checks connectivity through CommonMethod and calls
 * onNetworkConnected, which passes the fragment to AnnotateUtils. onDestroy unregisters the
 * receiver.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.mivator.jiujiugk.common.AnnotateUtils;
import com.mivator.jiujiugk.common.CommonMethod;

public class BaseFragment extends Fragment {
    private BaseBroadcastReceiver mNetworkStateReceiver;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is kept so the object that registered the receiver is also the one that
        // unregisters it.
        mContext = getContext();
        mNetworkStateReceiver = new BaseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.network_connect");
        mContext.registerReceiver(mNetworkStateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkStateReceiver != null) {
            // This pairs with the registration in onCreate so the receiver does not outlive the
            // fragment.
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    /**
     * Subclasses may override this; by default it hands the fragment to AnnotateUtils.
     */
    protected void onNetworkConnected() {
        AnnotateUtils.onNetworkConnected(this);
    }

    private class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivator.jiujiugk.network_connect".equals(action)) {
                // The broadcast alone is not enough; the hook runs only if the connectivity check
                // also passes.
                if (CommonMethod.isNetworkConnections(mContext)) {
                    onNetworkConnected();
                }
            }
        }
    }
}
