package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots under a ViewPager, one for each page, the current page's dot filled in the theme's
 * accent colour, the others light grey. Drawn with Paint, centred in the view.
 * <p>
 * With {@link #setHideFirstAndLast(boolean)} it follows a looping pager (a banner) whose first and
 * last pages are copies of the last and first real page: it shows a dot for the real pages only.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final float RADIUS_DP = 3f;
    private static final int COLOR_PAGE = 0xFFDDDDDD;
    private static final int COLOR_FILL_DEFAULT = 0xFFFFFFFF;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mHideFirstAndLast;
    /**
     * The current dot, from 0 to the number of dots - 1.
     */
    private int mCurrentPage;
    /**
     * How far the pager is scrolled from the current page to the next, from 0 to 1.
     */
    private float mPageOffset;
    private int mScrollState;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
                getResources().getDisplayMetrics());
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(COLOR_PAGE);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getAccentColor());
    }

    /**
     * The theme's android:colorAccent (AppCompat themes set it from colorAccent), or white.
     */
    private int getAccentColor() {
        TypedArray array = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return array.getColor(0, COLOR_FILL_DEFAULT);
        } finally {
            array.recycle();
        }
    }

    /**
     * True for a looping pager whose first and last pages are copies: they get no dot of their
     * own, and the dots stand for the pages between them.
     */
    public void setHideFirstAndLast(boolean hideFirstAndLast) {
        mHideFirstAndLast = hideFirstAndLast;
        if (mViewPager != null) {
            mCurrentPage = toDot(mViewPager.getCurrentItem());
            mPageOffset = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
        }
        watchAdapter(null);
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mViewPager.addOnAdapterChangeListener(mAdapterChangeListener);
            watchAdapter(mViewPager.getAdapter());
            mCurrentPage = toDot(mViewPager.getCurrentItem());
        }
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Shows the page of the given dot.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(mHideFirstAndLast && getPagerCount() > 2 ? item + 1 : item);
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getDotCount();
        if (mCurrentPage >= count) {
            mCurrentPage = count > 0 ? count - 1 : 0;
        }
        requestLayout();
        invalidate();
    }

    private void watchAdapter(PagerAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    private int getPagerCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    private int getDotCount() {
        int count = getPagerCount();
        return mHideFirstAndLast && count > 2 ? count - 2 : count;
    }

    /**
     * The dot of a pager position: with hidden ends, position 0 (the copy of the last page) is the
     * last dot and the last position (the copy of the first page) the first dot.
     */
    private int toDot(int position) {
        int dots = getDotCount();
        if (dots == 0) {
            return 0;
        }
        if (mHideFirstAndLast && getPagerCount() > 2) {
            return ((position - 1) % dots + dots) % dots;
        }
        return Math.min(Math.max(position, 0), dots - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int dot = toDot(position);
        // The dot follows the finger, except across the wrap of a looping pager, where it jumps.
        mCurrentPage = dot;
        mPageOffset = dot + 1 < getDotCount() ? positionOffset : 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = toDot(position);
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Dots are 2r wide with r between them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(count - 1, 0) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        int current = Math.min(mCurrentPage, count - 1);
        float distance = 3 * mRadius;
        float rowWidth = (count - 1) * distance;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float firstX = getPaddingLeft() + contentWidth / 2f - rowWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * distance, cy, mRadius, mPaintPage);
        }
        canvas.drawCircle(firstX + (current + mPageOffset) * distance, cy, mRadius, mPaintFill);
    }
}
