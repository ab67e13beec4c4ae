/*
 * Stand-in for the youth banner 1.4 library, which no registry serves: a looping, auto-playing image pager
 * with a row of dots, whose images are shown by the given image loader.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /**
     * Told of each change of the banner pager's scroll state (ViewPager.SCROLL_STATE_*; 0 is idle).
     */
    public interface OnAutoPlayStateChangeListener {
        void onAutoPlayStateChange(int state);
    }

    /**
     * The delay is fixed at two seconds in this stub, unlike the library's Banner, where
     * setDelayTime can change it.
     */
    private static final int DELAY_TIME = 2000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImages = new ArrayList<>();
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;
    private OnAutoPlayStateChangeListener mStateListener;
    /**
     * Two images side by side on each page (the double-image banner).
     */
    private boolean mDouble;
    private int mIndicatorGravity = Gravity.CENTER_HORIZONTAL;
    private boolean mAutoPlay;
    private boolean mAttached;

    private final Runnable mPlayNext = new Runnable() {
        @Override
        public void run() {
            int pages = getRealCount();
            if (mAutoPlay && pages > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(6);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    wrapAround();
                }
                if (mStateListener != null) {
                    mStateListener.onAutoPlayStateChange(state);
                }
            }
        });
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * @param gravity a Gravity value for the row of dots; 0 centres it
     */
    public Banner setIndicatorGravity(int gravity) {
        // This stub takes an Android Gravity value as it is, unlike the library, which takes its
        // own BannerConfig LEFT, CENTER or RIGHT constants and maps them to a Gravity.
        mIndicatorGravity = gravity == Gravity.NO_GRAVITY ? Gravity.CENTER_HORIZONTAL : gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        mDouble = false;
        return this;
    }

    /**
     * Shows two images on each page; a tap reports the index of the tapped image.
     */
    public Banner setOnDoubleImgBannerListener(OnBannerListener listener) {
        mListener = listener;
        mDouble = true;
        return this;
    }

    public void setOnAutoPlayStateChangeListener(OnAutoPlayStateChangeListener listener) {
        mStateListener = listener;
    }

    /**
     * The pager: with more than one page of images its first and last pages are copies of the last
     * and first page, so that it loops.
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Shows the images set and starts playing them, one page every two seconds.
     */
    public Banner start() {
        mViewPager.setAdapter(new BannerAdapter());
        mViewPager.setCurrentItem(getRealCount() > 1 ? 1 : 0, false);
        buildIndicator();
        // This stub always turns playing on here, unlike the library, which plays only when
        // isAutoPlay has not switched it off.
        mAutoPlay = true;
        schedule();
        return this;
    }

    private void schedule() {
        mHandler.removeCallbacks(mPlayNext);
        if (mAutoPlay && mAttached && getRealCount() > 1) {
            mHandler.postDelayed(mPlayNext, DELAY_TIME);
        }
    }

    /**
     * The number of pages of images, without the loop's copies.
     */
    private int getRealCount() {
        return mDouble ? (mImages.size() + 1) / 2 : mImages.size();
    }

    private int toRealPage(int position) {
        int count = getRealCount();
        if (count <= 1) {
            return 0;
        }
        return ((position - 1) % count + count) % count;
    }

    private void wrapAround() {
        int count = getRealCount();
        if (count <= 1) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        if (current == 0) {
            mViewPager.setCurrentItem(count, false);
        } else if (current == count + 1) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM;
        mIndicator.setGravity(mIndicatorGravity);
        int count = getRealCount();
        // The double-image banner's callers bind their own indicator to getViewPager().
        if (count <= 1 || mDouble) {
            mIndicator.setVisibility(GONE);
            return;
        }
        mIndicator.setVisibility(VISIBLE);
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            mIndicator.addView(dot, params);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        int selected = toRealPage(mViewPager.getCurrentItem());
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) mIndicator.getChildAt(i).getBackground();
            shape.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Playing pauses while a finger is on the banner.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mPlayNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mPlayNext);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    private View createImage(final int index) {
        View view = mImageLoader != null ? mImageLoader.createImageView(getContext()) : new View(getContext());
        if (mImageLoader != null) {
            mImageLoader.displayImage(getContext(), mImages.get(index), view);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnBannerClick(index);
                }
            }
        });
        return view;
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int page = toRealPage(position);
            View pageView;
            if (mDouble) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = page * 2; i < page * 2 + 2; i++) {
                    View image = i < mImages.size() ? createImage(i) : new View(getContext());
                    row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
                pageView = row;
            } else {
                pageView = createImage(page);
            }
            container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
