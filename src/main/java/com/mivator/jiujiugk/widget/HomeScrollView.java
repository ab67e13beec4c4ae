/*
 * Tells the pull-to-refresh container when a pull may start, combining an outside flag with this
 * NestedScrollView's own scroll position.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.jingchen.pulltorefresh.Pullable;

/**
 * 首页的滚动内容（放在 PullToRefreshLayout 里）：首页头部完全展开（setCanPull(true)）且滚动到顶部时才能下拉刷新；不上拉加载
 */
public class HomeScrollView extends NestedScrollView implements Pullable {

    private boolean mCanPull = true;

    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanPull(boolean canPull) {
        mCanPull = canPull;
    }

    @Override
    public boolean canPullDown() {
        // Both conditions must hold: the flag from setCanPull (true by default) must be set, and
        // the view must be at scroll offset 0.
        return mCanPull && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // Pull-up loading is never offered.
        return false;
    }
}
