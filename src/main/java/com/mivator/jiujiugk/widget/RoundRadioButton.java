package com.mivator.jiujiugk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round radio button drawn with Paint: a grey ring when unchecked; a ring and a dot in the
 * theme's accent colour when checked, the dot growing or shrinking when animated.
 * <p>
 * It belongs to no group: its users pair the buttons themselves, unchecking the partner in the
 * listener. A click only checks it, as on a radio button; it never unchecks it.
 */
public class RoundRadioButton extends View {

    public interface OnCheckedChangeListener {
        /**
         * Called on every setChecked call, also when the state stays the same.
         */
        void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked);
    }

    private static final int DEFAULT_SIZE_DP = 18;
    private static final float RING_WIDTH_DP = 1.5f;
    private static final float DOT_GAP_DP = 3f;
    private static final int ANIM_DURATION = 200;
    private static final int COLOR_UNCHECKED = 0xFFCCCCCC;
    private static final int COLOR_CHECKED_DEFAULT = 0xFF2FA8E1;

    private Paint mRingPaint;
    private Paint mDotPaint;
    private int mCheckedColor;
    private int mDefaultSize;
    private float mRingWidth;
    private float mDotGap;

    private boolean mChecked;
    /**
     * The size of the dot, from 0 (none) to 1 (full).
     */
    private float mDotScale;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public RoundRadioButton(Context context) {
        super(context);
        init();
    }

    public RoundRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDefaultSize = dp2px(DEFAULT_SIZE_DP);
        mRingWidth = dp2px(RING_WIDTH_DP);
        mDotGap = dp2px(DOT_GAP_DP);
        mCheckedColor = getAccentColor();

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(mCheckedColor);

        setClickable(true);
    }

    /**
     * The theme's android:colorAccent (AppCompat themes set it from colorAccent), or a blue.
     */
    private int getAccentColor() {
        TypedArray array = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return array.getColor(0, COLOR_CHECKED_DEFAULT);
        } finally {
            array.recycle();
        }
    }

    private int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Sets the state, with the dot animating to its new size when animate is true, then tells the
     * listener.
     */
    public void setChecked(boolean checked, boolean animate) {
        mChecked = checked;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate && mDotScale != target) {
            mAnimator = ValueAnimator.ofFloat(mDotScale, target);
            mAnimator.setDuration(ANIM_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDotScale = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mDotScale = target;
            invalidate();
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public boolean performClick() {
        if (!mChecked) {
            setChecked(true, true);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float radius = Math.min(contentWidth, contentHeight) / 2f - mRingWidth / 2f;
        if (radius <= 0) {
            return;
        }
        mRingPaint.setColor(mChecked ? mCheckedColor : COLOR_UNCHECKED);
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        float dotRadius = (radius - mRingWidth / 2f - mDotGap) * mDotScale;
        if (dotRadius > 0) {
            canvas.drawCircle(cx, cy, dotRadius, mDotPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
