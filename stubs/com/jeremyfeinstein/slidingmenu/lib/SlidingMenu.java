/*
 * Stand-in for the SlidingMenu library, which no registry serves: puts an activity's content above menus
 * that it slides aside to show.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /**
     * Touch mode: a drag on the content opens no menu.
     */
    public static final int TOUCHMODE_NONE = 2;
    /**
     * Mode: a menu on each side.
     */
    public static final int LEFT_RIGHT = 2;
    /**
     * Attach below the action bar, sliding only the activity's content.
     */
    public static final int SLIDING_CONTENT = 1;

    /**
     * The content layer; its setCurrentItem slides the menus in and out.
     */
    public final CustomViewAbove mViewAbove;
    private final FrameLayout mViewBehind;
    private View mSecondaryMenu;
    private int mTouchModeAbove = TOUCHMODE_NONE;
    private int mMode = LEFT_RIGHT;
    private Drawable mShadow;
    private int mBehindOffset;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        mViewBehind = new FrameLayout(context);
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewAbove = new CustomViewAbove(context, this);
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /**
     * @param resId a dimension: how much of the content stays in sight while a menu shows
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        if (mSecondaryMenu != null) {
            ((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
            mSecondaryMenu.requestLayout();
        }
    }

    /**
     * @param degree how dark a menu starts when it begins to slide in, from 0 to 1
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Moves the activity's content into the sliding layer and takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            mViewAbove.addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        if (mSecondaryMenu != null) {
            mViewBehind.removeView(mSecondaryMenu);
        }
        mSecondaryMenu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        params.leftMargin = mBehindOffset;
        view.setVisibility(mViewAbove.getCurrentItem() == 2 ? VISIBLE : INVISIBLE);
        mViewBehind.addView(view, params);
    }

    public boolean isSecondaryMenuShowing() {
        return mViewAbove.getCurrentItem() == 2;
    }

    public void showSecondaryMenu() {
        mViewAbove.setCurrentItem(2);
    }

    /**
     * How far the content slides to uncover a menu.
     */
    int getBehindWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    /**
     * Shows the menu that the item uncovers (the secondary one for item 2); the content hides the other.
     */
    void showBehind(int item) {
        if (mSecondaryMenu != null && item == 2) {
            mSecondaryMenu.setVisibility(VISIBLE);
        }
    }

    /**
     * Fades the uncovered menu with how far it is out, and moves the shadow along.
     */
    void onAboveMoved() {
        float open = getBehindWidth() == 0 ? 1 : Math.abs(mViewAbove.getTranslationX()) / getBehindWidth();
        mViewBehind.setAlpha(1f - mFadeDegree * (1f - open));
        if (mSecondaryMenu != null && mViewAbove.getTranslationX() == 0 && mViewAbove.getCurrentItem() == 1) {
            mSecondaryMenu.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mViewAbove.getTranslationX();
        if (mShadow != null && x < 0) {
            // The content's right edge casts the shadow onto the secondary menu.
            int edge = (int) (mViewAbove.getRight() + x);
            int width = mShadow.getIntrinsicWidth() > 0 ? mShadow.getIntrinsicWidth() : 20;
            mShadow.setBounds(edge, 0, edge + width, getHeight());
            mShadow.draw(canvas);
        }
    }
}
