/*
 * Stand-in for ExoPlayer v1's MediaCodecVideoTrackRenderer (com.google.android.exoplayer), which
 * no registry serves. No decoder: it keeps the surface it is sent and its settings; no frame is
 * drawn, so the video events (size, dropped frames, drawn to surface) are never reported.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private Surface mSurface;

    public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
    }

    @Override
    void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            mSurface = (Surface) message;
        }
    }
}
