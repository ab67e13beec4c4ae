/*
 * Stand-in for the lib_zxing scanning library, which no registry serves: the camera and its flash light.
 * The camera is a device this host has none of; the light is only a switch that remembers its state.
 */
package com.uuzuche.lib_zxing.camera;

public class CameraManager {

    private static CameraManager sInstance;
    private boolean mLightOn;

    public static synchronized CameraManager get() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    public void openLight() {
        mLightOn = true;
    }

    public void offLight() {
        mLightOn = false;
    }
}
