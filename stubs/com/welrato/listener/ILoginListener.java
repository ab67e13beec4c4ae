/*
 * Stand-in for the UCS/YZX IM SDK's ILoginListener, which no registry serves: the outcome of
 * UCSManager.connect (reason 0 when signed in).
 */
package com.welrato.listener;

import com.welrato.data.UcsReason;

public interface ILoginListener {

    void onLogin(UcsReason reason);
}
