/*
 * ViewPager that watches every intercepted event for a single tap and stops paging while the
 * current page's image is zoomed. mCurrentView is public and set from outside. A tap reports that
 * view and the current page index to the listener.
 */
package com.mivator.jiujiugk.widget.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mivator.jiujiugk.widget.touchgallery.TouchView.TouchImageView;

/**
 * Pages through images; while the current image is zoomed, it takes the touches instead of the
 * pager. A single tap reports the page to the OnItemClickListener.
 */
public class GalleryViewPager extends ViewPager {
    public TouchImageView mCurrentView;
    private OnItemClickListener mOnItemClickListener;
    private final GestureDetector mTapDetector;

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mCurrentView, getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Feeds the tap detector before any early return, so taps are seen whether or not the
        // pager intercepts. onSingleTapConfirmed fires only after the double-tap timeout passes.
        mTapDetector.onTouchEvent(event);
        // Returning false leaves the drag to the zoomed image for panning instead of turning the
        // page.
        if (mCurrentView != null && mCurrentView.isZoomed()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
