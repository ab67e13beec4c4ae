/*
 * Contract for a ViewPager page indicator: it listens to page changes, is bound to a pager,
 * optionally at a start page, and refreshes on demand.
 */
package com.mivator.jiujiugk.widget;

import android.support.v4.view.ViewPager;

/**
 * 指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    /**
     * 设置从哪一页开始
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
