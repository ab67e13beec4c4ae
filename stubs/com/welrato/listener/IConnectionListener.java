/*
 * Stand-in for the UCS/YZX IM SDK's IConnectionListener, which no registry serves: the outcome
 * of a connect to the server (TcpConnectionHelper).
 */
package com.welrato.listener;

import com.welrato.data.UcsReason;

public interface IConnectionListener {

    void onConnectionFailed(UcsReason reason);

    void onConnectionSuccessful();
}
