/*
 * Draws one horizontal line per ViewPager page, each 12 dp long and 2 dp thick with 4 dp gaps, and
 * highlights the line of the selected page. setViewPager subscribes to page changes and reads the
 * current item. From then on, onPageSelected moves the highlight, and because scroll progress is
 * ignored, the highlight jumps rather than slides. The page count is read from the pager's adapter
 * on every measure and draw.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of short lines under a ViewPager, one for each page, the current page's line in the theme
 * colour and the others light grey, centred in the view.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_PAGE = 0xFFDDDDDD;
    private static final int COLOR_SELECTED = 0xFF1E9BE8;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGapWidth;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineWidth = dp(12);
        mGapWidth = dp(4);
        mPaintPage.setStrokeWidth(dp(2));
        mPaintPage.setColor(COLOR_PAGE);
        mPaintSelected.setStrokeWidth(dp(2));
        mPaintSelected.setColor(COLOR_SELECTED);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        // Unsubscribes from the previous pager, so only one pager drives the highlight.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Takes the pager's position right away, because the listener reports only later
        // selections.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Three pages with no padding give 3 × 12 + 2 × 4 = 44 dp. The extra 1 px keeps truncation
        // to int from cutting off the last line.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * mLineWidth
                + Math.max(count - 1, 0) * mGapWidth + 1);
        // The height is the stroke width, because the lines are drawn along the vertical centre.
        int height = (int) (getPaddingTop() + getPaddingBottom() + mPaintPage.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * mLineWidth + (count - 1) * mGapWidth;
        // Centres the row in the padded content area; if the view is narrower than the row, the
        // lines overflow equally on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (mLineWidth + mGapWidth);
            // Only the line whose index equals mCurrentPage is highlighted; if that index is past
            // the last line, none is.
            canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only redraws the view; the width is computed in onMeasure.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
