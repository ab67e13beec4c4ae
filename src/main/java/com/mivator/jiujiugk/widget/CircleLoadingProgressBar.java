/*
 * Draws circular progress: a faint full ring, a green arc that starts at twelve o'clock and sweeps
 * clockwise in proportion to mProgress, and the value as a centered percentage. setProgress stores
 * the value and triggers a redraw, and onDraw rereads the measured size every time.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.NumberFormat;

public class CircleLoadingProgressBar extends View {

    private Paint mPaint;
    /**
     * Stroke width in pixels, used for both the ring and the arc and also to inset the radius.
     */
    private int mpbWidth = 10;
    /**
     * Expected to be a fraction, where 1 means full; 0.5 sweeps 180 degrees, and nothing clamps
     * it.
     */
    private float mProgress;
    private int mWidth,mHeight;
    private NumberFormat mNumFormat;
    public CircleLoadingProgressBar(Context context) {
        super(context);
        initView();
    }

    public CircleLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mProgress = 0;
        // A percent format multiplies by 100 and keeps at least two decimals, so 0.5 is shown as
        // about "50.00%", with separators set by the default locale.
        mNumFormat = NumberFormat.getPercentInstance();
        mNumFormat.setMinimumFractionDigits(2);
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mPaint.setColor(Color.parseColor("#33ffffff"));
        // Subtracting half the stroke keeps the ring inside the view; a 200 by 100 view gives
        // 100/2 - 10/2 = 45.
        int raiuds = Math.min(mWidth,mHeight)/2 - mpbWidth/2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mpbWidth);
        canvas.drawCircle(mWidth/2,mHeight/2,raiuds,mPaint);

        mPaint.setColor(Color.GREEN);
        RectF oval = new RectF(mWidth/2- raiuds, mHeight/2-raiuds, mWidth/2+ raiuds,mHeight/2+ raiuds);
        // -90 degrees is the top of the oval, and a positive sweep runs clockwise, so progress
        // 0.25 fills the top-right quarter.
        canvas.drawArc(oval, -90, 360 * mProgress, false, mPaint);

        // The text is only measured and drawn while the view and its ancestors are visible.
        if(isShown()) {
            mPaint.setColor(Color.WHITE);
            String str = mNumFormat.format(mProgress);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
            Rect bound = new Rect();
            mPaint.getTextBounds(str, 0, str.length(), bound);
            mPaint.setStyle(Paint.Style.FILL);
            // Centers the text by its measured bounds: x is the center minus half the text width,
            // and the baseline is the center plus half the text height.
            canvas.drawText(str, mWidth / 2 - bound.width() / 2, mHeight / 2 + bound.height() / 2, mPaint);

        }
    }

    /**
     * May be called repeatedly; each call only stores the value and schedules onDraw.
     */
    public void setProgress(float progress){
        mProgress = progress;
        invalidate();
    }


}
