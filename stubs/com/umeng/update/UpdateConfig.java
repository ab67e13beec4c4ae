/*
 * Stand-in for the umeng update SDK, which no registry serves: its settings.
 */
package com.umeng.update;

public class UpdateConfig {

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
