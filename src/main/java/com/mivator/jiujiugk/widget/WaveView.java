/*
 * Draws a filled two-layer wave along the bottom of the view. onDraw paints a translucent back
 * wave shifted by a third of the width, then an opaque white front wave over it. Both go through
 * drawWave, which rebuilds the one shared Path each time. The wave height is the only state, and
 * each change to it redraws the view.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 职业站头部底边的波浪：两层错开的正弦波，波高（像素）由 setWaveHeight 设置（下拉时随之起伏）
 */
public class WaveView extends View {

    private final Paint mPaintFront = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mWaveHeight;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintFront.setColor(0xFFFFFFFF);
        mPaintBack.setColor(0x80FFFFFF);
    }

    public void setWaveHeight(float waveHeight) {
        mWaveHeight = waveHeight;
        invalidate();
    }

    public float getWaveHeight() {
        return mWaveHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, since the width is the divisor of every sample's angle.
        if (width == 0 || height == 0) {
            return;
        }
        drawWave(canvas, width, height, width / 3f, mPaintBack);
        drawWave(canvas, width, height, 0, mPaintFront);
    }

    /**
     * 一个周期等于视图宽度，振幅为波高的一半，波谷落在底边之上 mWaveHeight 处
     */
    private void drawWave(Canvas canvas, int width, int height, float offset, Paint paint) {
        float amplitude = mWaveHeight / 2;
        float base = height - amplitude;
        mPath.reset();
        mPath.moveTo(0, height);
        // Samples every 4 px. With offset 0, x = 0 gives sin 0, so the front wave starts at base,
        // half a wave height above the bottom edge. The final lineTo then reaches the right edge
        // even when the width is not a multiple of 4.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * (x + offset) / width;
            mPath.lineTo(x, (float) (base - amplitude * Math.sin(angle)));
        }
        mPath.lineTo(width, height);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
