/*
 * Stand-in for ExoPlayer v1's ExoPlayer (com.google.android.exoplayer), which no registry serves.
 * A plain stand-in with no decoder: prepare opens each renderer's source and, on the looper the
 * player was made on, reports STATE_PREPARING then STATE_READY (or onPlayerError when a source
 * cannot be opened, e.g. a missing or empty URL). seekTo/setPlayWhenReady keep the position and
 * the play flag that getCurrentPosition/getPlayWhenReady read back; nothing is decoded, so the
 * duration is UNKNOWN_TIME and the position moves only by seekTo.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void sendMessage(TrackRenderer renderer, int messageType, Object message);

    void release();

    long getDuration();

    long getCurrentPosition();
}
