package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jingchen.pulltorefresh.Pullable;

/**
 * The list inside a PullToRefreshLayout: it may be pulled down to refresh while it shows its top.
 * Pulling up is never offered, since the auto-load-more adapter pages when the list's end shows.
 */
public class MyPullableRecyclerView extends MyWrapRecyclerView implements Pullable {

    public MyPullableRecyclerView(Context context) {
        super(context);
    }

    public MyPullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
