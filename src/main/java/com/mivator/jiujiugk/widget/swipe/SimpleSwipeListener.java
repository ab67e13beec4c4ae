package com.mivator.jiujiugk.widget.swipe;

/**
 * A SwipeListener that does nothing: callers override only what they need.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
