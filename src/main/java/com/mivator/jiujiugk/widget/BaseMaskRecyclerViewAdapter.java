/*
 * Gives RecyclerViewBaseAdapter subclasses a registry of mask views, where one can be shown while
 * every other registered view is hidden, or all can be hidden at once.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.view.View;

import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseMaskRecyclerViewAdapter<T> extends RecyclerViewBaseAdapter<T> {
    /**
     * Registered views are kept here for the adapter's lifetime, and the set ignores duplicates.
     */
    private Set<View> mMaskViews = new HashSet<View>();

    public BaseMaskRecyclerViewAdapter(Context context,ArrayList<T> list){
        super(context,list);
    }

    protected void bind(View view) {
        if (view != null) {
            mMaskViews.add(view);
        }
    }

    /**
     * Every registered view is set to GONE before showView becomes VISIBLE, so switching masks
     * never leaves two showing; showView need not have been bound.
     */
    protected void setMaskViewShow(View showView) {
        Iterator<View> iter = mMaskViews.iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            view.setVisibility(View.GONE);
        }
        showView.setVisibility(View.VISIBLE);
    }
    /**
     * Public, unlike in the auto-load-more variant, so code outside the adapter can clear all
     * masks.
     */
    public void hideMaskView() {
        Iterator<View> iter = mMaskViews.iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            view.setVisibility(View.GONE);
        }
    }
}
