/*
 * Stand-in for ExoPlayer v1's ExoPlaybackException (com.google.android.exoplayer), which no
 * registry serves: what ExoPlayer.Listener.onPlayerError receives.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
