/*
 * Stand-in for the Polyv SDK's IjkVideoView (com.easefun.polyvsdk.ijk), which no registry serves.
 * A plain stand-in with no decoder: setVid loads the given Polyv video id and, on the main looper,
 * reports it prepared to the OnPreparedListener, or, for an empty or malformed id, reports an
 * error to the error listener. start/pause/seekTo keep the playback state and position that
 * isPlaying/getCurrentPosition read back; nothing is decoded, so the duration stays 0 and the
 * position moves only by seekTo.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends SurfaceView {

    public interface OnVideoStatusListener {
        void onStatus(int status);
    }

    public interface OnVideoPlayErrorLisener {
        boolean onVideoPlayError(ErrorReason errorReason);
    }

    public interface OnPlayPauseListener {
        void onPlay();

        void onPause();

        void onCompletion();
    }

    /** Why a video could not be played. */
    public static class ErrorReason {
        private final String mReason;

        ErrorReason(String reason) {
            mReason = reason;
        }

        @Override
        public String toString() {
            return mReason;
        }
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer mMediaPlayer = new IMediaPlayer() {
    };

    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private String mVid;
    private int mPosition;
    private int mVideoLayout;

    private View mBufferingIndicator;
    private View mMediaController;
    private OnPreparedListener mOnPreparedListener;
    private OnVideoStatusListener mOnVideoStatusListener;
    private OnVideoPlayErrorLisener mOnVideoPlayErrorLisener;
    private OnPlayPauseListener mOnPlayPauseListener;

    private final Runnable mLoadTask = new Runnable() {
        @Override
        public void run() {
            onLoaded();
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaBufferingIndicator(View indicator) {
        mBufferingIndicator = indicator;
        showBuffering(mCurrentState == STATE_PREPARING);
    }

    /** The scaling mode of the picture; kept and applied by a new layout pass. */
    public void setVideoLayout(int layout) {
        mVideoLayout = layout;
        requestLayout();
    }

    /** The controller view that drives this player (it holds its own reference to this view). */
    public void setMediaController(View controller) {
        mMediaController = controller;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoStatusListener(OnVideoStatusListener listener) {
        mOnVideoStatusListener = listener;
    }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener listener) {
        mOnVideoPlayErrorLisener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        mOnPlayPauseListener = listener;
    }

    /** Loads the video with this Polyv id; the outcome is reported on the main looper. */
    public void setVid(String vid) {
        mHandler.removeCallbacks(mLoadTask);
        mVid = vid;
        mPosition = 0;
        setState(STATE_PREPARING);
        showBuffering(true);
        mHandler.post(mLoadTask);
    }

    private void onLoaded() {
        showBuffering(false);
        if (!isValidVid(mVid)) {
            setState(STATE_ERROR);
            mTargetState = STATE_ERROR;
            if (mOnVideoPlayErrorLisener != null) {
                mOnVideoPlayErrorLisener.onVideoPlayError(new ErrorReason("invalid vid: " + mVid));
            }
            return;
        }
        setState(STATE_PREPARED);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    }

    /** A Polyv id is letters, digits and '_' (e.g. a hex key with a "_n" suffix). */
    private static boolean isValidVid(String vid) {
        return vid != null && vid.matches("[A-Za-z0-9_]+");
    }

    private boolean isInPlaybackState() {
        return mCurrentState == STATE_PREPARED || mCurrentState == STATE_PLAYING
                || mCurrentState == STATE_PAUSED;
    }

    public void start() {
        if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
            setState(STATE_PLAYING);
            if (mOnPlayPauseListener != null) {
                mOnPlayPauseListener.onPlay();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            setState(STATE_PAUSED);
            if (mOnPlayPauseListener != null) {
                mOnPlayPauseListener.onPause();
            }
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public void seekTo(int msec) {
        mPosition = Math.max(0, msec);
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mPosition : 0;
    }

    /** No decoder reads the stream, so its length is unknown: 0. */
    public int getDuration() {
        return 0;
    }

    public void stopPlayback() {
        mHandler.removeCallbacks(mLoadTask);
        showBuffering(false);
        mPosition = 0;
        setState(STATE_IDLE);
        mTargetState = STATE_IDLE;
    }

    public void release(boolean clearTargetState) {
        mHandler.removeCallbacks(mLoadTask);
        showBuffering(false);
        setState(STATE_IDLE);
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
    }

    private void setState(int state) {
        if (mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        if (mOnVideoStatusListener != null) {
            mOnVideoStatusListener.onStatus(state);
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
