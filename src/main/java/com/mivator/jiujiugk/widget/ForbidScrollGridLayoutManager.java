package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose grid never scrolls by itself, for grids laid out in full inside a
 * scrolling page (a ScrollView or a list row), so the page scrolls instead.
 */
public class ForbidScrollGridLayoutManager extends GridLayoutManager {

    public ForbidScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
