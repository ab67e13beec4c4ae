/*
 * Draws a growing translucent circle from the touch point while the view is pressed, clipped to a
 * rectangle whose bottom corners are rounded according to the text type. onTouchEvent records the
 * point and resets the radius. Each onDraw then grows the radius by a tenth of the view's diagonal
 * and schedules the next frame until the circle covers the view, and the text is drawn over it.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Dialog button text: while pressed, a ripple spreads from the touch point over the button. The
 * text type says which bottom corners of the dialog the button fills, so the ripple keeps to them:
 * 0 both (a single button), 1 the left one, 2 the right one.
 */
public class RippleTextView extends TextView {
    private static final float CORNER_DP = 8;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextType = 1;
    private float mX, mY, mRadius;
    private boolean mPressed;

    public RippleTextView(Context context) {
        super(context);
        mPaint.setColor(0x22000000);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x22000000);
    }

    public void setTextType(int type) {
        mTextType = type;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                mX = event.getX();
                mY = event.getY();
                mRadius = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                invalidate();
                break;
        }
        // The base handling still runs, so click listeners and pressed states work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPressed) {
            float corner = CORNER_DP * getResources().getDisplayMetrics().density;
            // Type 2 leaves the bottom-left corner square and type 1 leaves the bottom-right one;
            // any other value, such as 0, rounds both.
            float left = mTextType == 2 ? 0 : corner;
            float right = mTextType == 1 ? 0 : corner;
            Path clip = new Path();
            // The radii array holds x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two bottom corners can be rounded.
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    new float[]{0, 0, 0, 0, right, right, left, left}, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawCircle(mX, mY, mRadius, mPaint);
            canvas.restore();
            // The circle reaches the diagonal in ten frames: a 300x100 px view has a diagonal of
            // about 316 px, so the radius grows by about 31.6 px per frame.
            float max = (float) Math.hypot(getWidth(), getHeight());
            if (mRadius < max) {
                mRadius += max / 10;
                postInvalidateOnAnimation();
            }
        }
        // The text is drawn after the ripple, so it stays on top of it.
        super.onDraw(canvas);
    }
}
