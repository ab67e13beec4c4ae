/*
 * Custom bar that draws a rounded base, then a green gradient fill whose width is the progress
 * fraction of the view width. The fraction comes from XML max and progress attributes or from
 * setProgress. Width and height are cached in onLayout and used by onDraw. With animation, a 300
 * ms ValueAnimator grows a scale factor from 0 to 1 and redraws on each frame.
 */
package com.mivator.jiujiugk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;

/**
 * 自定义进度条
 */
public class ProgressView extends View {
    private int mBaseColor;
    private int mProgressColor;
    private float mTopRadius;
    private float mBottomRadius;
    private Paint mBasePaint;
    private Paint mProgressPaint;
    /**
     * Progress as a fraction of the width, normally 0 to 1.
     */
    private float mProgress;
    /**
     * Zero until the first layout, so any draw before then paints nothing.
     */
    private int mWidth;
    private int mHeight;

    private boolean withAnimation;
    /**
     * Animation factor that multiplies the fill width; it reaches 1 when an animation ends.
     */
    private float mScaleValue;

    private static final int COLOR_BASE = Color.WHITE;
    private static final int COLOR_START = 0xff2EC960;
    private static final int COLOR_END = 0xff16A946;
    private static final int COLOR_PROGRESS = 0xff2EC960;
    private static final int RADIUS_DEFAULT = 10;


    public ProgressView(Context context) {
        super(context);
        initView(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int max;
        int progress;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .ProgressView);
            // The defaults are a white base, a top radius of 10, a bottom radius of 0, a max of 100
            // and a progress of 0.
            mBaseColor = typedArray.getColor(R.styleable.ProgressView_pv_base_color, COLOR_BASE);
            mProgressColor = typedArray.getColor(R.styleable.ProgressView_pv_progress_color, COLOR_PROGRESS);
            mTopRadius = typedArray.getDimension(R.styleable.ProgressView_pv_top_radius, RADIUS_DEFAULT);
            mBottomRadius = typedArray.getDimension(R.styleable.ProgressView_pv_bottom_radius, 0);
            max = typedArray.getInt(R.styleable.ProgressView_pv_max, 100);
            progress = typedArray.getInt(R.styleable.ProgressView_pv_progress, 0);

            typedArray.recycle();
        } else {
            mBaseColor = COLOR_BASE;
            mProgressColor = COLOR_PROGRESS;
            mTopRadius = RADIUS_DEFAULT;
            max = 100;
            progress = 0;
        }

        //背景画笔设置
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setStyle(Paint.Style.FILL);
        mBasePaint.setColor(mBaseColor);

        //进度画笔设置
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);

        // Float division, e.g. 30 / 100 gives 0.3; a max of 0 gives Infinity or NaN, and this path
        // does not clamp.
        mProgress = (float) progress / (float) max;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void setProgress(float progress, float max) {
        // e.g. setProgress(45, 60) stores 0.75.
        setProgress(progress / max);
    }

    public void setProgress(float progress, float max, boolean withAnimation) {
        setProgress(progress / max, withAnimation);
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * @param progress 0~1
     */
    public void setProgress(float progress, boolean withAnimation) {
        this.withAnimation = withAnimation;
        // Values above 1 clamp to 1; negatives pass through unchanged.
        this.mProgress = progress > 1 ? 1 : progress;
        if (withAnimation) {
            startProgressAnimation();
        } else {
            // postInvalidate can be called from any thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        drawBase(canvas);

        drawProgress(canvas);

    }

    private void drawBase(Canvas canvas) {
        RectF baseRectF = new RectF(0, 0, mWidth, mHeight);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the base's top corners are rounded.
        float[] baseRadiu = {mTopRadius, mTopRadius, mTopRadius, mTopRadius, 0, 0, 0, 0};
        Path basePath = new Path();
        basePath.addRoundRect(baseRectF, baseRadiu, Path.Direction.CW);
        canvas.drawPath(basePath, mBasePaint);
    }

    private void drawProgress(Canvas canvas) {
        float progressWidth;
        if (withAnimation) {
            // withAnimation stays set after the animation ends, and the factor ends at 1, so later
            // draws give the full width.
            progressWidth = mWidth * mProgress * mScaleValue;
        } else {
            progressWidth = mWidth * mProgress;
        }
        RectF progressRectF = new RectF(0, 0, progressWidth, mHeight);
        float[] progressRadiu;
        // A partial fill rounds its right end at the top radius and only its bottom-left at the
        // bottom radius. A full fill uses the bottom radius on both bottom corners, so its outline
        // matches the base's.
        if (mProgress < 1) {
            progressRadiu = new float[]{mTopRadius, mTopRadius, mTopRadius, mTopRadius,
                    mTopRadius, mTopRadius, mBottomRadius, mBottomRadius};
        } else {
            progressRadiu = new float[]{mTopRadius, mTopRadius, mTopRadius, mTopRadius, mBottomRadius,
                    mBottomRadius, mBottomRadius, mBottomRadius};
        }
        Path progressPath = new Path();
        progressPath.addRoundRect(progressRectF, progressRadiu,
                                  Path.Direction.CW);
        // The end color is picked by CommonMethod.getGradientColor from the start and end colors
        // and the fraction. The shader spans only the drawn width and replaces any plain paint
        // color.
        int endColor = CommonMethod.getGradientColor(COLOR_START, COLOR_END, mProgress);
        mProgressColor = endColor;
        Shader progresShader = new LinearGradient(0, 0, progressWidth, 0, new int[]{COLOR_START, endColor},
                                                  null, Shader.TileMode.CLAMP);
        mProgressPaint.setShader(progresShader);
        canvas.drawPath(progressPath, mProgressPaint);
    }

    private void startProgressAnimation() {
        // Each call starts a new animator from 0, so the fill regrows from empty to its target
        // width over 300 ms, slow at both ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleValue = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }
}
