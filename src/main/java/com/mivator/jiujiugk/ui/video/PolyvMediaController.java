/*
 * A translucent bar overlays an IjkVideoView, with two text buttons: play/pause on the left and
 * full screen on the right. setAnchorView places the bar at the bottom of the anchor's parent and
 * makes taps on the anchor call show. show refreshes both labels from the player and from the
 * Activity's requested orientation, then schedules hide unless alwaysShow was set. Each button tap
 * acts on the player or hands rotation to the OnBoardChangeListener, then calls show again, which
 * restarts the hide timer. Without a video view or a listener, the matching button only re-shows
 * the bar.
 */
package com.mivator.jiujiugk.ui.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 保利威视播放器的控制条：播放/暂停、旋转（竖屏时请求横屏 onPortrait，横屏时请求竖屏 onLandscape），
 * 挂在播放器所在的布局底部，点播放器时显示，3 秒无操作后自动隐藏（alwaysShow 为 true 时不隐藏）
 */
public class PolyvMediaController extends FrameLayout implements View.OnClickListener {

    /**
     * This is the delay in milliseconds between the last show call and hiding the bar.
     */
    private static final int HIDE_DELAY = 3000;

    public interface OnBoardChangeListener {
        /** 当前为竖屏时点了旋转 */
        void onPortrait();

        /** 当前为横屏时点了旋转 */
        void onLandscape();
    }

    private final Activity mActivity;
    private final boolean mAlwaysShow;
    private IjkVideoView mVideoView;
    private OnBoardChangeListener mOnBoardChangeListener;
    private final TextView mtvPlay;
    private final TextView mtvBoard;

    /**
     * A single shared Runnable lets removeCallbacks cancel exactly the pending hide before a new
     * one is posted.
     */
    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PolyvMediaController(Activity activity, boolean alwaysShow) {
        super(activity);
        mActivity = activity;
        mAlwaysShow = alwaysShow;
        // 0x80000000 is black with alpha 0x80, about half transparent.
        setBackgroundColor(0x80000000);
        mtvPlay = button("播放", Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mtvBoard = button("全屏", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The bar stays hidden until the first show call.
        setVisibility(GONE);
    }

    private TextView button(String text, int gravity) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // This is 10 dp converted to pixels. On a screen with density 2.0, that gives 20 px of
        // padding on each side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setIjkVideoView(IjkVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * 控制条放进播放器所在布局的底部，点播放器显示控制条
     */
    public void setAnchorView(View anchor) {
        // The bar is added only once. A later call with another anchor only wires that anchor's
        // click listener.
        if (getParent() == null && anchor.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) anchor.getParent();
            parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            ViewGroup.LayoutParams params = getLayoutParams();
            // RelativeLayout ignores gravity, so in that parent the bar is pinned with
            // ALIGN_PARENT_BOTTOM instead.
            if (params instanceof android.widget.RelativeLayout.LayoutParams) {
                ((android.widget.RelativeLayout.LayoutParams) params).addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }
        // This replaces any click listener the anchor already had.
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void setOnBoardChangeListener(OnBoardChangeListener listener) {
        mOnBoardChangeListener = listener;
    }

    public void show() {
        // Landscape means the requested orientation is exactly SCREEN_ORIENTATION_LANDSCAPE. Any
        // other value, including unspecified, counts as portrait.
        boolean landscape = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mtvBoard.setText(landscape ? "退出全屏" : "全屏");
        mtvPlay.setText(mVideoView != null && mVideoView.isPlaying() ? "暂停" : "播放");
        setVisibility(VISIBLE);
        // Cancelling first keeps at most one hide pending. Repeated shows therefore extend the
        // visible time instead of stacking timers.
        removeCallbacks(mHideTask);
        if (!mAlwaysShow) {
            postDelayed(mHideTask, HIDE_DELAY);
        }
    }

    public void hide() {
        removeCallbacks(mHideTask);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Play/pause toggles on the player's current state, and the show call below then refreshes
        // the label.
        if (v == mtvPlay && mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        } else if (v == mtvBoard && mOnBoardChangeListener != null) {
            // The listener is told the current orientation, not the target one, and it decides
            // which rotation to request.
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mOnBoardChangeListener.onLandscape();
            } else {
                mOnBoardChangeListener.onPortrait();
            }
        }
        show();
    }
}
