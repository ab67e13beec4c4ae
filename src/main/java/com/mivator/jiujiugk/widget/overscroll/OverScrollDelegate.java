package com.mivator.jiujiugk.widget.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mivator.jiujiugk.widget.overscroll.style.Miui8OverScrollStyle;

/**
 * The over-scroll of a scrolling view, kept apart from the view: when the user drags on past the
 * top or the bottom of the content, the drag goes into an offset instead (positive past the top,
 * negative past the bottom, half the finger's way), the view draws its content through the style's
 * canvas transform, and on release the offset springs back to 0.
 * <p>
 * The view hands it its touch scrolls ({@link #onTouchScroll}), the end of the touch
 * ({@link #onTouchRelease}) and its drawing ({@link #transformCanvas}).
 */
public class OverScrollDelegate {

    /**
     * Told about the over-scroll of a view.
     */
    public interface OnOverScrollListener {
        /**
         * The offset changed, while dragging or springing back: above 0 past the top, below 0
         * past the bottom, 0 when done.
         */
        void onOverScroll(float offsetY);

        /**
         * The finger let go at this offset (not 0); the offset then springs back to 0.
         */
        void onPullCancel(float cancelOffsetY);
    }

    /**
     * How an over-scrolled view is drawn.
     */
    public static abstract class OverScrollStyle {
        /**
         * Changes the canvas before the view draws its content at this offset. The canvas is in
         * the view's content coordinates (translated by its scroll).
         */
        public void transformOverScrollCanvas(float offsetY, Canvas canvas, View view) {
            canvas.translate(0, offsetY);
        }
    }

    /**
     * The offset per pixel that the finger moves past the edge.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int SPRING_BACK_DURATION = 300;

    private final View mView;
    private OverScrollStyle mStyle;
    private OnOverScrollListener mListener;
    private float mOffsetY;
    private ValueAnimator mSpringBack;

    public OverScrollDelegate(View view) {
        this(view, new Miui8OverScrollStyle());
    }

    public OverScrollDelegate(View view, OverScrollStyle style) {
        mView = view;
        mStyle = style;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        mListener = listener;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    /**
     * A touch scroll of deltaY pixels (above 0 scrolls the content up, the finger moving up) from
     * scrollY, in a content that scrolls from 0 to scrollRange. Takes what goes past an edge, or
     * back from an over-scroll, and returns the part that the view is still to scroll by itself.
     */
    public int onTouchScroll(int deltaY, int scrollY, int scrollRange) {
        stopSpringBack();
        if (deltaY == 0) {
            return 0;
        }
        if (mOffsetY != 0) {
            float offset = mOffsetY - deltaY * DRAG_RATE;
            if ((mOffsetY > 0 && offset > 0) || (mOffsetY < 0 && offset < 0)) {
                setOffsetY(offset);
                return 0;
            }
            // Back past the edge: what the offset did not take scrolls the content.
            int used = Math.round(mOffsetY / DRAG_RATE);
            setOffsetY(0);
            return deltaY - used;
        }
        int target = scrollY + deltaY;
        if (target < 0 && deltaY < 0) {
            int over = Math.min(-target, -deltaY);
            setOffsetY(over * DRAG_RATE);
            return deltaY + over;
        }
        int bottom = Math.max(scrollRange, 0);
        if (target > bottom && deltaY > 0) {
            int over = Math.min(target - bottom, deltaY);
            setOffsetY(-over * DRAG_RATE);
            return deltaY - over;
        }
        return deltaY;
    }

    /**
     * The finger let go (or the touch was cancelled): tells the listener and springs back.
     */
    public void onTouchRelease() {
        if (mOffsetY == 0 || mSpringBack != null) {
            return;
        }
        if (mListener != null) {
            mListener.onPullCancel(mOffsetY);
        }
        mSpringBack = ValueAnimator.ofFloat(mOffsetY, 0f);
        mSpringBack.setDuration(SPRING_BACK_DURATION);
        mSpringBack.setInterpolator(new DecelerateInterpolator());
        mSpringBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetY((Float) animation.getAnimatedValue());
            }
        });
        mSpringBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSpringBack == animation) {
                    mSpringBack = null;
                }
            }
        });
        mSpringBack.start();
    }

    /**
     * Ends a spring back at once, the offset back to 0 (when the view goes away).
     */
    public void finish() {
        if (mSpringBack != null) {
            mSpringBack.end();
        }
    }

    /**
     * A new touch catches the offset where the spring back has got to.
     */
    private void stopSpringBack() {
        if (mSpringBack != null) {
            ValueAnimator springBack = mSpringBack;
            mSpringBack = null;
            springBack.cancel();
        }
    }

    private void setOffsetY(float offsetY) {
        if (offsetY == mOffsetY) {
            return;
        }
        mOffsetY = offsetY;
        mView.invalidate();
        if (mListener != null) {
            mListener.onOverScroll(offsetY);
        }
    }

    /**
     * Before the view draws itself: while it is over-scrolled, saves the canvas and applies the
     * style's transform, returning the count to restore after drawing; -1 otherwise.
     */
    public int transformCanvas(Canvas canvas) {
        if (mOffsetY == 0 || mStyle == null) {
            return -1;
        }
        int saveCount = canvas.save();
        mStyle.transformOverScrollCanvas(mOffsetY, canvas, mView);
        return saveCount;
    }
}
