/*
 * Stand-in for the UCS/YZX IM SDK's IGGAuthBySKRequest, which no registry serves: the packet
 * that renews an open session over a new connection, with the session's token.
 */
package com.welrato.tools.tcp.packet;

import com.welrato.data.UserData;

public class IGGAuthBySKRequest extends IGGAuthRequest {

    public IGGAuthBySKRequest() {
        super(UserData.getLoginToken(), null);
    }
}
