/*
 * Stand-in for ExoPlayer v1's player implementation (com.google.android.exoplayer), which no
 * registry serves: the ExoPlayer that Factory.newInstance returns (see ExoPlayer.java).
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

class ExoPlayerImpl implements ExoPlayer {
    private final int mRendererCount;
    private final Handler mHandler;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPosition;
    private boolean mReleased;

    ExoPlayerImpl(int rendererCount) {
        mRendererCount = rendererCount;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length != mRendererCount) {
            throw new IllegalStateException("Expected " + mRendererCount + " renderers");
        }
        setState(STATE_PREPARING);
        // As ExoPlayer prepares on its playback thread and reports back through the handler, the
        // sources open in a later message and the outcome comes in the one after it.
        post(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException error = null;
                for (TrackRenderer renderer : renderers) {
                    try {
                        renderer.prepare();
                    } catch (ExoPlaybackException e) {
                        error = e;
                        break;
                    }
                }
                final ExoPlaybackException failure = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            setState(STATE_READY);
                            return;
                        }
                        for (Listener listener : mListeners) {
                            listener.onPlayerError(failure);
                        }
                        setState(STATE_IDLE);
                    }
                });
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        notifyState();
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        mPosition = Math.max(0, positionMs);
    }

    @Override
    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
        if (!mReleased) {
            // In this stub the message reaches the renderer at once on the calling thread, while
            // the real player hands it to its playback thread.
            renderer.handleMessage(messageType, message);
        }
    }

    @Override
    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mState = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        // In this stub this is always UNKNOWN_TIME, because nothing is decoded; the real player
        // reports the media's duration once it is known.
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        // In this stub the position moves only by seekTo; in the real player it advances while
        // playing.
        return mPosition;
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void post(Runnable task) {
        if (!mReleased) {
            mHandler.post(task);
        }
    }
}
