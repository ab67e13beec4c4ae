/*
 * Stand-in for the UCS/YZX IM SDK's IGGAuthRequest, which no registry serves: the login packet
 * sent over a new connection. The stand-in server signs in the holder of the token (UCSManager);
 * it does not bind a session to the device id.
 */
package com.welrato.tools.tcp.packet;

import com.welrato.UCSManager;

public class IGGAuthRequest {

    private final String mToken;

    public IGGAuthRequest(String token, byte[] deviceId) {
        mToken = token;
    }

    public void onSendMessage() {
        UCSManager.signIn(mToken);
    }

    /** A login here completes at once, so no "authing" flag is ever left set. */
    public static void clearAuthingFlag() {
    }
}
