/*
 * A ListView whose touch events go first to a SwipeSupporter built around it; the list handles an
 * event itself only when the supporter returns false.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行可侧滑的 ListView（行为 SwipeItemLayout）：触摸先交给 SwipeSupporter，它用掉的事件不再滚动列表或点击行。
 */
public class SwipeListView extends ListView {
    private SwipeSupporter mSupporter;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSupporter = new SwipeSupporter(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSupporter.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
