/*
 * Stand-in for the SlidingMenu library, which no registry serves: the content layer that slides aside to
 * show a menu. Item 0 shows the left menu, 1 the content, 2 the secondary (right) menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {

    private static final int DURATION = 250;

    private final SlidingMenu mMenu;
    private int mCurItem = 1;
    private ValueAnimator mAnimator;

    CustomViewAbove(Context context, SlidingMenu menu) {
        super(context);
        mMenu = menu;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * Slides to the item: 0 the left menu, 1 the content, 2 the secondary menu.
     */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(2, item));
        mCurItem = item;
        mMenu.showBehind(item);
        float target = item == 1 ? 0 : (item == 0 ? 1 : -1) * mMenu.getBehindWidth();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(getTranslationX(), target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationX((Float) animation.getAnimatedValue());
                mMenu.onAboveMoved();
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a menu shows, the uncovered part of the content only closes it.
        return mCurItem != 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCurItem == 1) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setCurrentItem(1);
        }
        return true;
    }
}
