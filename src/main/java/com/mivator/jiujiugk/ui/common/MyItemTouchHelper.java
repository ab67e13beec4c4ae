package com.mivator.jiujiugk.ui.common;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The callback is always a MyItemTouchHelpCallback wrapping the listener passed in.
 */
public class MyItemTouchHelper extends ItemTouchHelper {

    /**
     * Creates an ItemTouchHelper backed by a MyItemTouchHelpCallback.
     *
     * @param listener The listener that receives the callback's touch events.
     */
    public MyItemTouchHelper(MyItemTouchHelpCallback.OnItemTouchCallbackListener listener) {
        super(new MyItemTouchHelpCallback(listener));
    }
}
