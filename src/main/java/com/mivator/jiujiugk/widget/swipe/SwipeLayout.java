/*
 * Keeps one number, the surface's offset to the left, and derives all else from it. setOffset
 * clamps it to the bottom view's width. applyOffset moves both children by translation only, and
 * the open flag flips, with listener calls, when the offset reaches either end. Drags set the
 * offset directly. open and close move it either at once or through the Scroller, which
 * computeScroll steps each frame. onLayout reapplies the offset so an open row stays open after
 * relayout.
 */
package com.mivator.jiujiugk.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list row that swipes open: the last child is the surface that fills the row, the first child
 * the bottom view with the actions (laid out at the row's right edge, layout_gravity end). A swipe
 * to the left moves the surface and shows the bottom view; on release the row opens when it is
 * more than half open, else it closes. PullOut moves the bottom view in with the surface, LayDown
 * leaves it lying under the surface.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /**
     * setOffset loops over a copy, so a listener may add or remove listeners inside its callback.
     */
    private final ArrayList<SwipeListener> mListeners = new ArrayList<>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;
    private boolean mOpen;
    /** How far the surface is moved to the left, 0 to the bottom view's width. */
    private int mOffset;
    private float mDownX, mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        // Disabling snaps the row shut without animation, so no half-open row is left that touches
        // can no longer move.
        if (!enabled) {
            close(false);
        }
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset();
    }

    public void addSwipeListener(SwipeListener l) {
        mListeners.add(l);
    }

    public void removeSwipeListener(SwipeListener l) {
        mListeners.remove(l);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open(boolean smooth) {
        View bottom = getBottomView();
        int width = bottom == null ? 0 : bottom.getWidth();
        // A width of 0 is taken as not laid out yet, so open can run before the first layout.
        // maxOffset falls back to the same measured width, so the clamp agrees.
        if (bottom != null && width == 0) {
            // not laid out yet: measure the bottom view on its own
            bottom.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            width = bottom.getMeasuredWidth();
        }
        scrollOffsetTo(width, smooth);
    }

    public void close(boolean smooth) {
        scrollOffsetTo(0, smooth);
    }

    private void scrollOffsetTo(int offset, boolean smooth) {
        mScroller.abortAnimation();
        // Animates only when attached, because computeScroll is driven by drawing. The 250 ms
        // scroll starts from the current offset: from 40 to 120 it moves by 80.
        if (smooth && isAttachedToWindow()) {
            mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
            postInvalidate();
        } else {
            setOffset(offset);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    private int maxOffset() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        return bottom.getWidth() > 0 ? bottom.getWidth() : bottom.getMeasuredWidth();
    }

    private void setOffset(int offset) {
        int max = maxOffset();
        mOffset = Math.max(0, Math.min(offset, max));
        applyOffset();
        // The check max > 0 keeps a row with no bottom view, or a zero-width one, from counting as
        // open at offset 0. Listeners are told only when the state changes, not on every step.
        if (!mOpen && max > 0 && mOffset == max) {
            mOpen = true;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onOpen(this);
            }
        } else if (mOpen && mOffset == 0) {
            mOpen = false;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onClose(this);
            }
        }
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface != null) {
            surface.setTranslationX(-mOffset);
        }
        if (bottom != null) {
            // In PullOut the bottom view starts shifted right by its full width and follows the
            // surface. With width 120 and offset 30 it is shifted 90; at offset 120 it sits in
            // place.
            bottom.setTranslationX(mShowMode == ShowMode.PullOut ? maxOffset() - mOffset : 0);
            // Hidden at offset 0 so it can be neither seen nor touched under the surface.
            bottom.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOpen) {
            // The bottom view's width may have changed, so an open row snaps to the new full
            // width.
            mOffset = maxOffset();
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag starts only once the horizontal move passes the touch slop and exceeds
                // the vertical move, so vertical scrolls stay with the parent list. From then on
                // the parent is asked not to intercept.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset. Down at x 300 with offset 0, then
                // moving to x 250, gives offset 50; setOffset clamps it to the bottom view's
                // width.
                setOffset(mDownOffset + (int) (mDownX - ev.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Settles at the halfway point: with a 120 px bottom view, offset 61 opens and 60
                // closes.
                if (mOffset > maxOffset() / 2) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return true;
        }
    }
}
