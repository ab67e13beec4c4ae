package com.mivator.jiujiugk.common;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 的偏移监听：每次偏移回调 onOffsetChanging，展开/折叠/中间状态变化时回调 onStateChanged
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State mCurrentState = State.IDLE;
    private Integer mLastOffset;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports its offset again on every layout: only a change is passed on, so that
        // a listener that relays out views (FragmentHome's search box) does not lay out forever
        if (mLastOffset != null && mLastOffset == verticalOffset) {
            return;
        }
        mLastOffset = verticalOffset;
        onOffsetChanging(appBarLayout, verticalOffset);
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    /**
     * @param offset 0 为完全展开，折叠时为负数
     */
    public abstract void onOffsetChanging(AppBarLayout appBarLayout, int offset);
}
