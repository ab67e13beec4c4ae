/*
 * Reports every scroll position change to one optional listener, after the ScrollView base class
 * has handled the scroll itself.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position to a listener.
 */
public class MyScrollView extends ScrollView {
    /**
     * Only one listener is kept: setting another replaces it, and setting null turns reporting
     * off.
     */
    private OnScrollChangedListener mListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMyScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // l and t are the new horizontal and vertical scroll offsets in pixels, and oldl and
            // oldt are the previous ones.
            mListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChange(MyScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
