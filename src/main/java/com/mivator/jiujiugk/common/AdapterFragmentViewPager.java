/*
 * Supplies a ViewPager with a fixed list of Fragment pages, one per position. When the pager
 * settles on a page whose view exists, that view is passed once to OnPagerChangeListener.
 */
package com.mivator.jiujiugk.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：每页一个 Fragment；当前页变化时把该页的 View 交给 OnPagerChangeListener
 */
public class AdapterFragmentViewPager extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private OnPagerChangeListener mOnPagerChangeListener;
    /**
     * The page whose view was last passed on. It stops repeat calls for a page that is already
     * current.
     */
    private Fragment mCurrent;

    public AdapterFragmentViewPager(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener onPagerChangeListener) {
        mOnPagerChangeListener = onPagerChangeListener;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // setPrimaryItem runs again on every pager layout, so only a new page is passed on. A page
        // whose view is still null is skipped this time and picked up on a later call once its
        // view is built.
        if (fragment != mCurrent && fragment.getView() != null) {
            mCurrent = fragment;
            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPagerChange(fragment.getView());
            }
        }
    }

    public interface OnPagerChangeListener {
        void onPagerChange(View currentView);
    }
}
