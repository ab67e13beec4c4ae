/*
 * Stand-in for the UCS/YZX IM SDK's ToolsInitializer, which no registry serves. The stand-in's
 * tools keep no state to set up, so init has nothing to do.
 */
package com.welrato.tools;

public class ToolsInitializer {

    private static final ToolsInitializer sInstance = new ToolsInitializer();

    public static ToolsInitializer getInstance() {
        return sInstance;
    }

    public void init() {
    }
}
