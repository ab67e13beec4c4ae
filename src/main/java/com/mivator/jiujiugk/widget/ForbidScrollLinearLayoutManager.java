package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose list never scrolls by itself, for lists laid out in full inside a
 * scrolling page (a ScrollView or another list), so the page scrolls instead.
 */
public class ForbidScrollLinearLayoutManager extends LinearLayoutManager {

    public ForbidScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
