/*
 * Stand-in for the Rong push SDK (io.rong.push.PushContext), which no registry serves. There is
 * no push service here; messages reach the app through the in-process RongIMClient.
 */
package io.rong.push;

import android.content.Context;

public class PushContext {

    /** Nothing to start: there is no push service. */
    public static void init(Context context) {
    }
}
