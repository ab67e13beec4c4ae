/*
 * Abstract list adapter base that keeps the context and a layout inflater taken from the system
 * service, and holds an optional callback that subclasses can fire when the last item shows.
 */
package com.mivator.jiujiugk.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class AdapterOldBase extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInfalter;
    /**
     * Stays null until setOnLastItemListener is called, so subclasses must check it before calling
     * onLastShow.
     */
    protected OnLastItemVisibleListener lastItemVisibleListtener;

    protected AdapterOldBase(Context context) {
        this.mContext = context;
        this.mInfalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnLastItemListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListtener = listener;
    }

    public interface OnLastItemVisibleListener {
        public void onLastShow();
    }
}
