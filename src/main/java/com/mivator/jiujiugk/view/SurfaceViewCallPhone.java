/*
 * Surface view that repaints one black anti-aliased stroked line from a Timer thread. Creating the
 * surface starts a task every 5 ms that locks the canvas, draws the path and posts it; destroying
 * the surface cancels the timer. mCurrentX is set only in initView, so each frame draws the same
 * line.
 */
package com.mivator.jiujiugk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class SurfaceViewCallPhone extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint;
    private int mCurrentX;
    private Timer mTimer;

    public SurfaceViewCallPhone(Context context) {
        super(context);
        initView(context);
    }

    public SurfaceViewCallPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SurfaceViewCallPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context tContext) {
        this.mSurfaceHolder = getHolder();
        this.mSurfaceHolder.addCallback(this);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(Color.BLACK);
        this.mPaint.setStyle(Paint.Style.STROKE);
        // The cast needs an Activity context; any other context throws ClassCastException.
        // Example: a 1080-wide display gives 540.
        this.mCurrentX = ((Activity) tContext).getWindowManager().getDefaultDisplay().getWidth() / 2;
    }

    private void myDraw() {
        // lockCanvas can return null when the surface is not ready, which the null checks below
        // cover.
        Canvas tCanvas = mSurfaceHolder.lockCanvas();
        try {
            Path tPath = new Path();
            tPath.moveTo(mCurrentX, 0);
            // With mCurrentX 540 the line runs from (540, 0) to (200, -340), ending above the top
            // edge.
            tPath.lineTo(200, 200 - mCurrentX);
            if (tCanvas != null) {
                tCanvas.drawPath(tPath, mPaint);
            }
        } finally {
            // Only a canvas that was actually locked is unlocked, and it is posted even if drawing
            // throws.
            if (mSurfaceHolder != null && tCanvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(tCanvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // redraw every 5 ms
        mTimer = new Timer();
        DrawToLeftTimerTask tDrawTask = new DrawToLeftTimerTask();
        // No initial delay, and schedule uses fixed-delay timing, so each run starts about 5 ms
        // after the previous one began, on the Timer's own thread.
        mTimer.schedule(tDrawTask, 0, 5);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mTimer != null) {
            // A cancelled Timer cannot be rescheduled; clearing the field lets the next
            // surfaceCreated build a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Each run draws one frame off the UI thread through myDraw.
     */
    private class DrawToLeftTimerTask extends TimerTask{
        @Override
        public void run() {
            myDraw();
        }
    }

}
