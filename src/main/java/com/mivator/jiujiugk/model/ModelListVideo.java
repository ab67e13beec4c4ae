/*
 * Wraps one list of ModelVideo items; the list stays null until setVideo is called.
 */
package com.mivator.jiujiugk.model;

import java.util.ArrayList;

public class ModelListVideo {
    ArrayList<ModelVideo> video;

    public ArrayList<ModelVideo> getVideo() {
        return video;
    }

    public void setVideo(ArrayList<ModelVideo> video) {
        this.video = video;
    }
}
