/*
 * Serves a fixed list of ready-made views to a ViewPager. The key object of each page is the view
 * itself, and isViewFromObject compares keys by identity. Views are added to and removed from the
 * pager's container as pages come and go, so a listed view must have no other parent when its page
 * is created.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的 View 适配器：每页一个现成的 View
 */
public class AdapterViewPager extends PagerAdapter {
    private ArrayList<View> mViews;

    public AdapterViewPager(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
