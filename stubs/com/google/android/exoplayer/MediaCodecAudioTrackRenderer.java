/*
 * Stand-in for ExoPlayer v1's MediaCodecAudioTrackRenderer (com.google.android.exoplayer), which
 * no registry serves. No decoder: it keeps the volume it is sent; no sound is made.
 */
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    private float mVolume = 1.0f;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }

    @Override
    void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            mVolume = (Float) message;
        }
    }
}
