/*
 * Narrows itself by rewriting its own width spec before the normal LinearLayout measure. The width
 * is interpolated between the size the parent gives and a set final width, according to a clamped
 * scale, and each setter asks for a new layout.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 随首页头部折叠而收缩的搜索框：scale 为 0 时占满给它的宽度，为 1 时宽度为 setFinalWidth 设的最终宽度，其间按比例变化
 */
public class ShrinkLinearLayout extends LinearLayout {

    private float mScale;
    private int mFinalWidth;

    public ShrinkLinearLayout(Context context) {
        super(context);
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFinalWidth(int finalWidth) {
        mFinalWidth = finalWidth;
        requestLayout();
    }

    /**
     * @param scale 0 到 1
     */
    public void setScale(float scale) {
        // Values outside 0 to 1 are clamped, so an overshoot cannot widen the view or push it past
        // the final width.
        mScale = Math.max(0f, Math.min(1f, scale));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int full = MeasureSpec.getSize(widthMeasureSpec);
        // Shrinking applies only with a positive final width smaller than the available size and a
        // bounded spec; otherwise the incoming spec is kept.
        if (mFinalWidth > 0 && mFinalWidth < full && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // e.g. full 1000, final 400, scale 0.5: 1000 - 600 * 0.5 = 700 px, forced as EXACTLY.
            int width = Math.round(full - (full - mFinalWidth) * mScale);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
