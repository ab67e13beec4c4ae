package com.welrato.service;

import com.welrato.core.TcpConnectionHelper;
import com.welrato.tools.NetWorkTools;

import java.util.TimerTask;

/**
 * Scheduled by the core service when the network comes back: connects again, if the network is
 * still up and the connection is still closed.
 */
class ReconnectTask extends TimerTask {

    private final YzxIMCoreService mService;

    ReconnectTask(YzxIMCoreService service) {
        mService = service;
    }

    @Override
    public void run() {
        if (NetWorkTools.isNetWorkConnect(mService) && !TcpConnectionHelper.isConnected()) {
            TcpConnectionHelper.connect();
        }
    }
}
