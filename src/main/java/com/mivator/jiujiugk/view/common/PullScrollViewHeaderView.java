/*
 * Draws the pull-down header on a SurfaceView. Each surface size change calls doDraw, which picks
 * a picture from the current height. Below a height threshold it fills with mWaterColor and draws
 * the text and two curves bulging in from the sides in mBackColor. Once the threshold is crossed
 * it starts RecoverTask once, which animates an mBackColor fill with mWaterColor curves at the top
 * and bottom flattening out. After that it paints white with mWaterColor text until the height
 * drops back below the threshold. Each drawing method locks the canvas, paints and posts it, and
 * skips the frame when no canvas is available.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 下拉头部的水波纹View
 */
public class PullScrollViewHeaderView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Surface size captured at the start of each doDraw and used by all three drawing methods.
     */
    private int mWidth, mHeight;
    private int mColor = Color.WHITE;
    /**
     * mIndent_LR is the side curve depth computed from the height; mIndent_TB is the top and
     * bottom curve depth, written by RecoverTask on its background thread and read while drawing.
     */
    private float mIndent_LR, mIndent_TB;
    private float mRecoverHeight;
    /**
     * A single Paint is shared by all drawing methods, so each sets its colour before drawing.
     * Text size 50 and center alignment place the text centred on x = width/2, with its baseline
     * at height/2.
     */
    private Paint mPaint;
    private SurfaceHolder mHolder;

    private boolean isDraw = true;
    private OnHeightChangeListener mOnHeightChangeListener;
    private int mOldHeight = 0;

    /**
     * mIsHiding is true while RecoverTask runs and mHasHideen after it has finished; together they
     * allow one task per crossing of the threshold.
     */
    private boolean mHasHideen = false;
    private boolean mIsHiding = false;

    public PullScrollViewHeaderView(Context context) {
        super(context);
        init(context);
    }

    public PullScrollViewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullScrollViewHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c) {
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setTextSize(50);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private final int MAX_RATIO = 2;
    private int ratio = MAX_RATIO;
    private final String mShowText = "玖玖骨科";
    private final String mWaterColor = "#2EC960";
    private final String mBackColor = "#f1f1f1";


    /**
     * Each side curve is a quadratic from (0,5) to (0,h-5) whose control point lies 2·mIndent_LR
     * in from the edge. A quadratic reaches half its control offset at the middle, so the bulge is
     * mIndent_LR deep.
     */
    private void dragDraw() {
        Canvas canvas = mHolder.lockCanvas();
        if (null != canvas) {
            canvas.drawColor(Color.parseColor(mWaterColor));
            mPaint.setColor(Color.parseColor(mBackColor));
            // 绘制文字
            canvas.drawText(mShowText, (mWidth) / 2, (mHeight) / 2, mPaint);
            if (isDraw) {
                // 绘制左边水波纹
                Path path = new Path();
                // 起始点
                path.moveTo(0, 5);
                // 第一个点为控制点,第二个点为终点
                path.quadTo(mIndent_LR * 2, mHeight / 2, 0, mHeight - 5);
                canvas.drawPath(path, mPaint);
                // 绘制右边水波纹
                path = new Path();
                // 起始点
                path.moveTo(mWidth, 5);
                // 第一个点为控制点,第二个点为终点
                path.quadTo(mWidth - mIndent_LR * 2, mHeight / 2, mWidth, mHeight - 5);
                canvas.drawPath(path, mPaint);
            }
            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The top curve runs from (0,0) to (w,0) with control depth mIndent_TB and reaches
     * mIndent_TB/2 below the edge at the middle; the bottom curve mirrors it. At mIndent_TB = 0
     * both are flat, leaving only the fill and the text.
     */
    private void recoverDraw() {
        Canvas canvas = mHolder.lockCanvas();
        if (null != canvas) {
            if (isDraw) {
                // 绘制背景
                canvas.drawColor(Color.parseColor(mBackColor));
                mPaint.setColor(Color.parseColor(mWaterColor));
                // 绘制文字
                canvas.drawText(mShowText, (mWidth) / 2, (mHeight) / 2, mPaint);
                // 绘制上方水波纹
                Path path = new Path();
                // 起始点
                path.moveTo(0, 0);
                // 第一个点为控制点,第二个点为终点
                path.quadTo(mWidth / 2, mIndent_TB, mWidth, 0);
                canvas.drawPath(path, mPaint);
                // 绘制下方水波纹
                path = new Path();
                // 起始点
                path.moveTo(0, mHeight);
                // 第一个点为控制点,第二个点为终点
                path.quadTo(mWidth / 2, mHeight - mIndent_TB, mWidth, mHeight);
                canvas.drawPath(path, mPaint);
            }
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Resting picture after recovery: white fill with the text in mWaterColor.
     */
    private void drawWhite() {
        Canvas canvas = getHolder().lockCanvas();
        if (null != canvas) {
            canvas.drawColor(Color.WHITE);
            mPaint.setColor(Color.parseColor(mWaterColor));
            // 绘制文字
            canvas.drawText(mShowText, (mWidth) / 2, (mHeight) / 2, mPaint);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The side depth grows exponentially: 2^(h/40) is 32 at h = 200 and 1024 at h = 400. With a
     * width of 1080, the drag picture stays until the depth reaches 540, at about h = 363. Above
     * that, recovery starts once; calls made while it runs draw nothing, so the task's frames are
     * not overwritten, and calls after it ends draw white.
     */
    public void doDraw() {
        mWidth = this.getWidth();
        mHeight = this.getHeight();
        mIndent_LR = (float) Math.pow(2, mHeight / 40F);
        if (mIndent_LR < mWidth / 2) {
            // 拖拽缩放
            dragDraw();
            mHasHideen = false;
            mIsHiding = false;
        } else {
            if (!mHasHideen && !mIsHiding) {
                // 恢复到初始
                mIsHiding = true;
                RecoverTask recoverTask = new RecoverTask();
                recoverTask.execute(Float.valueOf(mHeight));
            } else if (mHasHideen) {
                drawWhite();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        doDraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    public void setOnHeightChangeListener(OnHeightChangeListener listener) {
        this.mOnHeightChangeListener = listener;
    }

    public interface OnHeightChangeListener {
        void onHeightChange(int oldHeight, int height);
    }

    /**
     * 恢复动画
     */
    private class RecoverTask extends AsyncTask<Float, Float, Float> {
        /**
         * Starts from the full height and steps down by 20 every 20 ms, publishing each value.
         * From h = 400 it publishes 380, 360, …, 20 and stops when the value reaches 0, about 0.4
         * s later.
         */
        @Override
        protected Float doInBackground(Float... params) {
            // 初始值就是完全拉开的值
            mIndent_TB = params[0];
            do {
                mIndent_TB -= 20;	//速度
                if (mIndent_TB <= 0) {
                    // 逐步减小,最后恢复到0
                    mIndent_TB = 0;
                    break;
                }
                publishProgress(mIndent_TB);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
            return mIndent_TB;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            // 恢复绘制
            recoverDraw();
        }

        @Override
        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            recoverDraw();
            mHasHideen = true;
            mIsHiding = false;
        }
    }
}
