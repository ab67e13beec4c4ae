/*
 * Stand-in for ExoPlayer v1's MediaCodecTrackRenderer (com.google.android.exoplayer), which no
 * registry serves: the base of the decoding renderers, with the listener for decoder failures.
 * There is no decoder here, so these failures are never reported.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    public static class DecoderInitializationException extends Exception {
    }

    MediaCodecTrackRenderer(SampleSource source) {
        super(source);
    }
}
