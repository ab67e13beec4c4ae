/*
 * Stand-in for ExoPlayer v1's TrackRenderer (com.google.android.exoplayer), which no registry
 * serves: one track of the media, fed by a SampleSource and given messages by the player.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {
    private final SampleSource mSource;

    TrackRenderer(SampleSource source) {
        mSource = source;
    }

    /** Opens the source; the player reports a failure as a playback error. */
    void prepare() throws ExoPlaybackException {
        try {
            mSource.prepare();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    /** A message sent through ExoPlayer.sendMessage. */
    abstract void handleMessage(int messageType, Object message);
}
