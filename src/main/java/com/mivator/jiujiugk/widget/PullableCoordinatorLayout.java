/*
 * Answers a pull-to-refresh parent's question of whether a pull-down may start, from three pieces
 * of state. These are the app bar's last vertical offset, reported by a listener registered once
 * inflation finishes; a flag set by the owner of the header pager; and the currently shown list,
 * set from outside. canPullDown requires all three to allow it, and pull-up is always refused.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.jingchen.pulltorefresh.Pullable;

/**
 * 放在 PullToRefreshLayout 里的 CoordinatorLayout：头部（AppBarLayout）完全展开、当前列表在顶部、
 * 且头部轮播允许时才能下拉刷新；不上拉加载
 */
public class PullableCoordinatorLayout extends CoordinatorLayout implements Pullable {

    /**
     * Starts true, so pulling is allowed until the header pager's owner says otherwise.
     */
    private boolean mViewPagerCanPull = true;
    private RecyclerView mScrollRecyclerView;
    /**
     * Last offset reported by the app bar: 0 when it is fully expanded, negative as it collapses.
     */
    private int mAppBarOffset;

    public PullableCoordinatorLayout(Context context) {
        super(context);
    }

    public PullableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched, so an AppBarLayout nested deeper gets no listener and
        // the offset stays 0.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        mAppBarOffset = verticalOffset;
                    }
                });
            }
        }
    }

    /**
     * 头部轮播正在滑动时不允许下拉
     */
    public void setViewPagerCanPull(boolean canPull) {
        mViewPagerCanPull = canPull;
    }

    /**
     * 当前显示的列表：列表不在顶部时不允许下拉
     */
    public void setScrollRecyclerView(RecyclerView recyclerView) {
        mScrollRecyclerView = recyclerView;
    }

    @Override
    public boolean canPullDown() {
        // A null list counts as being at its top; canScrollVertically(-1) is true while content
        // remains above.
        return mViewPagerCanPull && mAppBarOffset == 0
                && (mScrollRecyclerView == null || !mScrollRecyclerView.canScrollVertically(-1));
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
