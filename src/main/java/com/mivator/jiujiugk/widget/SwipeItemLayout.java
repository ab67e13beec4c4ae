/*
 * A row that slides its content left to expose a menu placed to its right, driven by a single
 * offset clamped between 0 and the menu width. Drags set the offset relative to where the press
 * began. Release and the smooth open and close methods animate it with a Scroller that
 * computeScroll steps each frame. Every offset change places both children again directly, without
 * requesting a layout.
 */
package com.mivator.jiujiugk.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可侧滑的列表行：contentView 占满一行，menuView 排在它右边；向左滑动时两者一起左移，露出菜单。
 * 触摸事件由 SwipeSupporter 转给 onSwipe；松手时滑过菜单宽度一半就打开，否则关上。
 */
public class SwipeItemLayout extends FrameLayout {
    private final View mContentView;
    private final View mMenuView;
    private final Scroller mScroller;
    /**
     * Set when an open or close animation starts, not when it ends.
     */
    private boolean mOpen;
    private float mDownX;
    /** 手指按下时的左移量 */
    private int mDownOffset;
    /** 内容当前左移的像素，0 到菜单宽度 */
    private int mOffset;

    public SwipeItemLayout(View contentView, View menuView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        mScroller = new Scroller(getContext());
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isOpen() {
        return mOpen;
    }

    public boolean onSwipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving left makes mDownX - x positive and raises the offset; e.g. pressed at 300
                // with offset 0 and now at 220, the offset becomes 80 before clamping.
                setOffset((int) (mDownX - ev.getX()) + mDownOffset);
                break;
            case MotionEvent.ACTION_UP:
                // e.g. with a 200 px menu, a release at offset 101 opens it and one at 100 closes
                // it.
                if (mOffset > mMenuView.getWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
        }
        // Always consumes the event, whatever its action.
        return true;
    }

    public void smoothCloseMenu() {
        mOpen = false;
        // Animates from the current offset back to 0 over 300 ms; only the scroller's x is used as
        // the offset.
        mScroller.startScroll(mOffset, 0, -mOffset, 0, 300);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        mOpen = true;
        mScroller.startScroll(mOffset, 0, mMenuView.getWidth() - mOffset, 0, 300);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation finishes, which ends the
        // postInvalidate loop.
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    private void setOffset(int offset) {
        // Clamping keeps the content from moving right or sliding past the menu width.
        mOffset = Math.max(0, Math.min(offset, mMenuView.getWidth()));
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 菜单与内容同高
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        // The content shifts left by the offset and the menu follows at its right edge, so at
        // offset 0 the menu lies just outside the row.
        mContentView.layout(-mOffset, 0, width - mOffset, height);
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
    }
}
