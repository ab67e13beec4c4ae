/*
 * A recycler view for the pull-to-refresh layout that allows pulling down while its adapter is
 * empty or while a flag set from outside permits it, and never allows pulling up.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jingchen.pulltorefresh.Pullable;

public class AppBarLayoutPullableRecyclerView extends MyWrapRecyclerView implements Pullable {

    public AppBarLayoutPullableRecyclerView(Context context) {
        super(context);
    }

    public AppBarLayoutPullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppBarLayoutPullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean mCanPullDown;
    /**
     * Unboxes the argument, so passing null throws a NullPointerException.
     */
    public void setCanPullDown(Boolean canPullDown){
        mCanPullDown = canPullDown;
    }

    @Override
    public boolean canPullDown() {
        int count = 0;
        if(getAdapter() != null){
            count = getAdapter().getItemCount();
        }
        // With no adapter the count stays 0, so pull-down is allowed until items exist and the
        // flag is cleared.
        return (count == 0 || mCanPullDown);
    }
    @Override
    public boolean canPullUp() {
        // Always false, so this view never starts a pull-up load.
        return false;
    }
}
