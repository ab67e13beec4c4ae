package com.mivator.jiujiugk.widget.overscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can be dragged on past the top and the bottom of its content: the content
 * stretches (the Miui8 style) and springs back on release, and a listener follows the offset,
 * e.g. to refresh when pulled far enough down.
 */
public class OverScrollScrollView extends ScrollView {

    private OverScrollDelegate mDelegate;

    public OverScrollScrollView(Context context) {
        super(context);
        init();
    }

    public OverScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDelegate = new OverScrollDelegate(this);
        // The stretch takes the place of the edge glow.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnOverScrollListener(OverScrollDelegate.OnOverScrollListener listener) {
        mDelegate.setOnOverScrollListener(listener);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        if (isTouchEvent) {
            deltaY = mDelegate.onTouchScroll(deltaY, scrollY, scrollRangeY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDelegate.onTouchRelease();
        }
        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = mDelegate.transformCanvas(canvas);
        super.draw(canvas);
        if (saveCount >= 0) {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mDelegate.finish();
        super.onDetachedFromWindow();
    }
}
