/*
 * Keeps a row of indicator dots in step with a ViewPager. When a page is selected, that page's dot
 * gets the green background and the previously selected dot goes back to gray. The new index is
 * then remembered for the next change.
 */
package com.mivator.jiujiugk.main.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivator.jiujiugk.R;

import java.util.ArrayList;

public class ListenerPointViewPagerChange implements ViewPager.OnPageChangeListener {
    private int mOldPosition;
    private ArrayList<View> mViewList;

    public ListenerPointViewPagerChange(int oldPosition, ArrayList<View> list) {
        super();
        this.mOldPosition = oldPosition;
        this.mViewList = list;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentPosition) {
        // An index outside the list leaves every dot and mOldPosition untouched. Selecting the
        // page that is already current changes nothing.
        if(mViewList!=null && currentPosition < mViewList.size() && mOldPosition < mViewList.size()) {
            if(currentPosition != mOldPosition) {
                mViewList.get(currentPosition).setBackgroundResource(R.drawable.point_green);
                mViewList.get(mOldPosition).setBackgroundResource(R.drawable.point_gray);
                mOldPosition = currentPosition;
            }
        }
    }
}
