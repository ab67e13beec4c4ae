/*
 * Hides a 56 dp text header above a scrolling child by giving this vertical LinearLayout a
 * negative top padding, and reveals the header by raising that padding as the user drags down.
 * onInterceptTouchEvent takes the gesture once the child is at its top and the finger moves down.
 * onTouchEvent then moves the header by half the finger distance, and on release past the header
 * height calls setRefreshing. While refreshing, the header stays fully open and any touch reaching
 * this view is consumed until onRefreshComplete closes the header.
 */
package com.mivator.jiujiugk.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新基类：头部标签在上，可刷新的视图 T 在下。T 滚到顶时向下拉，拉过头部高度后松开即进入刷新，
 * 通知 {@link OnRefreshListener}，调用 {@link #onRefreshComplete()} 后收回。布局中写在本视图里的子视图放进 T。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header moves one pixel for every two pixels the finger moves.
     */
    private static final float FRICTION = 2.0f;

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mHeaderHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mLastY;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This is the header height in pixels, and also the pull distance needed to start a
        // refresh.
        mHeaderHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        // Calls super.addView directly, so the header goes into this layout itself rather than
        // through the overriding addView below.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts collapsed: a top padding of minus the header height pushes the header above the
        // view's top edge.
        setHeaderOffset(0);
    }

    /** 创建可刷新的视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的视图已在顶部，可以下拉 */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 布局里的子视图（头部与可刷新视图之外的）放进可刷新视图
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setHeaderOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pull distance is later measured from mInitialY, so it is reset on every new
                // gesture.
                mLastY = mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only on a downward move while not refreshing and with the child at
                // its top. From then on, returning true takes the rest of the gesture away from
                // the child.
                if (!mRefreshing && isReadyForPull() && event.getY() - mLastY > 0) {
                    mLastY = event.getY();
                    mBeingDragged = true;
                }
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While refreshing, every event that reaches this view is consumed and the header stays
        // open.
        if (mRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mInitialY = event.getY();
                // Claims the gesture only when the child is at its top, so that later moves and
                // the release arrive here.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged || isReadyForPull()) {
                    mBeingDragged = true;
                    // For example, a 150 px downward move shows 75 px of header; moves above the
                    // starting point clamp to 0.
                    int pulled = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
                    setHeaderOffset(pulled);
                    mHeader.setText(pulled >= mHeaderHeight ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    int pulled = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
                    // With a 56 dp header at density 2 (112 px), the finger must travel at least
                    // 224 px from where it went down.
                    if (pulled >= mHeaderHeight) {
                        setRefreshing();
                    } else {
                        setHeaderOffset(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void setRefreshing() {
        mRefreshing = true;
        mHeader.setText("正在刷新…");
        // Shows the header in full before notifying; the listener runs inside this call.
        setHeaderOffset(mHeaderHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** 头部露出 offset 像素（0 为全部收起） */
    private void setHeaderOffset(int offset) {
        // An offset of 0 gives a top padding of minus the header height, which hides the header;
        // an offset of mHeaderHeight gives 0, which shows it in full. The other paddings are kept.
        setPadding(getPaddingLeft(), offset - mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }
}
