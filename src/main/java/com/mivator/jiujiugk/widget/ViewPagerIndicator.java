/*
 * A horizontal strip of text tabs, one per title, each sized to a fraction of the screen width and
 * kept in step with a ViewPager. A tab click moves the pager. The pager's page-selected callback
 * and setViewPager both call select. select recolours the tabs and stores the index that
 * dispatchDraw uses to draw an underline beneath that tab, after the children.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

import java.util.List;

/**
 * ViewPager 的标签栏：每个标题一个标签，点击切换到该页；当前页的标签高亮并在下方画指示线。
 * 一屏显示 setVisibleTabCount 个标签。
 */
public class ViewPagerIndicator extends LinearLayout {
    private int mVisibleTabCount = 4;
    private ViewPager mViewPager;
    /**
     * Index of the highlighted tab; it survives setTabItemTitle, so a rebuilt strip highlights the
     * same position.
     */
    private int mCurrent;
    private final Paint mPaint = new Paint();
    private final int mColorNormal;
    private final int mColorSelected;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mColorNormal = ContextCompat.getColor(context, R.color.text_dark);
        mColorSelected = ContextCompat.getColor(context, R.color.color_theme);
        mPaint.setColor(mColorSelected);
    }

    public void setVisibleTabCount(int count) {
        // Counts below 1 are raised to 1, which keeps the division in tabParams valid; existing
        // tabs are resized at once.
        mVisibleTabCount = Math.max(1, count);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    private LayoutParams tabParams() {
        // The width comes from the screen, not from this view: e.g. a 1080 px screen with 4
        // visible tabs gives 270 px each, so more tabs than that run past the screen.
        int width = getResources().getDisplayMetrics().widthPixels / mVisibleTabCount;
        return new LayoutParams(width, LayoutParams.MATCH_PARENT);
    }

    public void setTabItemTitle(List<String> titles) {
        setTabItemTitle(titles.toArray(new String[titles.size()]));
    }

    public void setTabItemTitle(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tab, tabParams());
        }
        // Reapplies the highlight, since each new TextView starts in its default colour.
        select(mCurrent);
    }

    public void setViewPager(ViewPager viewPager, int position) {
        mViewPager = viewPager;
        // Each call adds another listener to the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        viewPager.setCurrentItem(position);
        // select is also called directly, so the highlight does not depend on the pager's callback
        // firing.
        select(position);
    }

    private void select(int position) {
        mCurrent = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mColorSelected : mColorNormal);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt gives null for an index outside the tabs, e.g. before titles are set, and
        // then no line is drawn.
        View tab = getChildAt(mCurrent);
        if (tab != null) {
            // The line is a twentieth of the height, at least 2 px; e.g. 120 px tall gives 6 px.
            int line = Math.max(2, getHeight() / 20);
            // The line spans the middle half of the tab, inset a quarter of its width on each
            // side; e.g. a 270 px tab at left 270 gives 337 to 473.
            canvas.drawRect(tab.getLeft() + tab.getWidth() / 4, getHeight() - line,
                    tab.getRight() - tab.getWidth() / 4, getHeight(), mPaint);
        }
    }
}
