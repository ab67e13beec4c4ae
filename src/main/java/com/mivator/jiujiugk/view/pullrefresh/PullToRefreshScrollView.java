/*
 * Supplies a plain ScrollView as the refreshable child of PullToRefreshBase, which then receives
 * the children declared inside it in the layout.
 */
package com.mivator.jiujiugk.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新的 ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // A pull can begin only when the ScrollView is scrolled fully to the top.
        return getRefreshableView().getScrollY() == 0;
    }
}
