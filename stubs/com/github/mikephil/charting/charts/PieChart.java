/*
 * Stand-in for MPAndroidChart v3, which no registry serves: a pie chart view that draws its data's slices,
 * their values, a hole and a legend, animates in and spins, and reports the slice that a tap selects.
 */
package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws the data's slices clockwise from the rotation angle, then the hole circles when enabled,
 * the value texts and a legend; computeCircleBox sizes the pie, and sliceAt maps a tap back to a
 * slice by summing the slice angles the same way. Unlike the library, there is no drag rotation or
 * fling here: the rotation and friction settings are only stored, and the angle changes only
 * through setRotationAngle or spin.
 */
public class PieChart extends View {

    private PieData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mListener;
    private boolean mUsePercentValues;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTap = true;
    private boolean mDrawEntryLabels = true;
    /**
     * The index of the highlighted slice, -1 for none.
     */
    private int mHighlighted = -1;
    /**
     * How much of each slice is drawn, from 0 to 1, while animateY runs.
     */
    private float mPhaseY = 1f;

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();
    private final RectF mShiftBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    /**
     * @param usePercentValues true to write each slice's share of the total instead of its value
     */
    public void setUsePercentValues(boolean usePercentValues) {
        mUsePercentValues = usePercentValues;
    }

    /**
     * The description is kept but never drawn, whereas the library draws its text on the chart
     * while it is enabled.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    /**
     * The space around the chart, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /**
     * @param percent the hole's radius, in percent of the pie's
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /**
     * @param angle where the first slice starts, in degrees clockwise from three o'clock
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /**
     * Highlights the slices named by the highlights' x (their index); null clears the highlight.
     */
    public void highlightValues(Highlight[] highlights) {
        mHighlighted = highlights == null || highlights.length == 0 ? -1 : (int) highlights[0].getX();
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Turns the pie from one rotation angle to another.
     */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing,
                     Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotationAngle((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean hasSlices() {
        return mData != null && mData.getYValueSum() > 0;
    }

    private float legendWidth() {
        if (!mLegend.isEnabled() || mLegend.isDrawInsideEnabled() || mData == null) {
            return 0;
        }
        mTextPaint.setTextSize(dp(11));
        float width = 0;
        for (PieEntry entry : mData.getDataSet().getEntries()) {
            String label = entry.getLabel() == null ? "" : entry.getLabel();
            width = Math.max(width, mTextPaint.measureText(label));
        }
        return width + dp(8) + dp(mLegend.getXEntrySpace()) + dp(8);
    }

    /**
     * Places the pie's bounding box in mCircleBox.
     */
    private void computeCircleBox() {
        float shift = mData == null ? 0 : dp(mData.getDataSet().getSelectionShift());
        float left = dp(mOffsetLeft) + legendWidth() + shift;
        float top = dp(mOffsetTop) + shift;
        float right = getWidth() - dp(mOffsetRight) - shift;
        float bottom = getHeight() - dp(mOffsetBottom) - shift;
        float size = Math.max(0, Math.min(right - left, bottom - top));
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        mCircleBox.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    /**
     * With no data this draws nothing, where the library writes a no-data message instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasSlices()) {
            return;
        }
        computeCircleBox();
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = mData.getYValueSum();
        float radius = mCircleBox.width() / 2f;
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        // The gap between slices, as an angle at the outer edge.
        float gapAngle = radius > 0 && entries.size() > 1
                ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getY()) / sum * 360f * mPhaseY;
            if (sweep > 0) {
                mSlicePaint.setColor(set.getColor(i));
                RectF box = mCircleBox;
                if (i == mHighlighted) {
                    float shift = dp(set.getSelectionShift());
                    mShiftBox.set(mCircleBox);
                    mShiftBox.inset(-shift, -shift);
                    box = mShiftBox;
                }
                float drawn = Math.max(0, sweep - gapAngle);
                canvas.drawArc(box, angle + gapAngle / 2f, drawn, true, mSlicePaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            mCirclePaint.setColor(mTransparentCircleColor);
            mCirclePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mCirclePaint);
            mCirclePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mCirclePaint);
        }

        drawValues(canvas, entries, sum, radius, cx, cy);
        drawLegend(canvas, set);
    }

    private void drawValues(Canvas canvas, List<PieEntry> entries, float sum, float radius, float cx, float cy) {
        float inner = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0;
        float labelRadius = (inner + radius) / 2f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getY()) / sum * 360f * mPhaseY;
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (labelRadius * Math.cos(middle));
                float y = cy + (float) (labelRadius * Math.sin(middle));
                mTextPaint.setColor(mData.getValueTextColor());
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                canvas.drawText(formatValue(i), x, y, mTextPaint);
                if (mDrawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + mTextPaint.getTextSize(), mTextPaint);
                }
            }
            angle += sweep;
        }
    }

    /**
     * The text written on the slice at index: its share of the total in percent when the chart
     * uses percent values, else its value, through the data's formatter.
     */
    private String formatValue(int index) {
        PieEntry entry = mData.getDataSet().getEntries().get(index);
        float value = mUsePercentValues ? Math.abs(entry.getY()) / mData.getYValueSum() * 100f : entry.getY();
        if (mData.getValueFormatter() != null) {
            return mData.getValueFormatter().getFormattedValue(value, entry, 0);
        }
        return String.valueOf(value);
    }

    /**
     * Always drawn as a vertical column at the top left, below the top offset; the legend's
     * alignment and orientation settings are ignored here, while the library honours them.
     */
    private void drawLegend(Canvas canvas, PieDataSet set) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float square = dp(8);
        mTextPaint.setTextSize(dp(11));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(mLegend.getTextColor());
        float x = dp(mOffsetLeft);
        float y = dp(mOffsetTop) + dp(mLegend.getYOffset());
        float row = mTextPaint.getTextSize() + dp(mLegend.getYEntrySpace()) + dp(3);
        List<PieEntry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + square, y + square, mSlicePaint);
            String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
            canvas.drawText(label, x + square + dp(mLegend.getXEntrySpace()), y + square, mTextPaint);
            y += row;
        }
    }

    /**
     * The index of the slice under the point, or -1 when the point is off the pie (or in its hole).
     */
    private int sliceAt(float x, float y) {
        if (!hasSlices()) {
            return -1;
        }
        computeCircleBox();
        float radius = mCircleBox.width() / 2f;
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float inner = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0;
        if (distance > radius || distance < inner) {
            return -1;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - mRotationAngle) % 360f + 360f) % 360f;
        List<PieEntry> entries = mData.getDataSet().getEntries();
        float sum = mData.getYValueSum();
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getY()) / sum * 360f;
            if (relative >= start && relative < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    /**
     * Any gesture that ends over a slice selects it, since only ACTION_UP is checked, whereas the
     * library highlights on a single tap and turns the pie on a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTap || !hasSlices()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            // A tap on the highlighted slice, or off the pie, clears the highlight.
            if (index < 0 || index == mHighlighted) {
                mHighlighted = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onNothingSelected();
                }
            } else {
                mHighlighted = index;
                invalidate();
                if (mListener != null) {
                    PieEntry entry = mData.getDataSet().getEntries().get(index);
                    mListener.onValueSelected(entry, new Highlight(index, entry.getY(), 0));
                }
            }
        }
        return true;
    }
}
