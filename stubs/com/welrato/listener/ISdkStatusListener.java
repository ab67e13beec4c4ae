/*
 * Stand-in for the UCS/YZX IM SDK's ISdkStatusListener, which no registry serves: the SDK's
 * status reports (connection, network, forced offline, token timeout).
 */
package com.welrato.listener;

import com.welrato.data.UcsReason;

public interface ISdkStatusListener {

    void onSdkStatus(UcsReason reason);
}
