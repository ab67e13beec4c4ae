/*
 * Image view that keeps its own zoom matrix and concatenates it onto the canvas before the normal
 * image drawing. The view's own image fitting still applies, with the zoom on top. The scale
 * detector grows or shrinks the matrix. Single-finger moves translate it only while zoomed and
 * while no pinch is in progress.
 */
package com.mivator.jiujiugk.widget.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that zooms with two fingers (between 1x and 4x, about the fingers' focus) and pans with
 * one while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mZoom = new Matrix();
    private float mScale = 1f;
    private float mLastX, mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total stays between 1x and 4x. At 3x a factor of 2
                // becomes 4/3; at 1.2x a factor of 0.5 becomes 1/1.2.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at exactly 1x the matrix is reset, which drops any pan left over.
                if (mScale == 1f) {
                    mZoom.reset();
                }
                invalidate();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return mScale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed() && !mScaleDetector.isInProgress()) {
            mZoom.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            invalidate();
        }
        // When the first finger lifts, the last position is taken from the remaining finger, so
        // the next move does not jump.
        int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(keep);
        mLastY = event.getY(keep);
        return true;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        canvas.save();
        canvas.concat(mZoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
