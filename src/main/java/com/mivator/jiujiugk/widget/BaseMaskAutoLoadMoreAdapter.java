/*
 * Extends the auto-load-more adapter with a set of mask views that subclasses register with bind
 * and toggle so that one chosen view shows while the others are hidden.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.view.View;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseMaskAutoLoadMoreAdapter<T> extends BaseAutoLoadMoreAdapter<T> {
    /**
     * A set ignores repeated binds of the same view, and the views stay referenced for as long as
     * the adapter lives.
     */
    private Set<View> mMaskViews = new HashSet<View>();

    public BaseMaskAutoLoadMoreAdapter(Context context,WrapRecyclerView recyclerView,ArrayList<T> list){

        super(context,recyclerView,list);
    }
    /**
     * Null views are skipped, so a layout that lacks a given mask view can still be bound.
     */
    protected void bind(View view) {
        if (view != null) {
            mMaskViews.add(view);
        }
    }

    /**
     * Hides every registered view without removing it, so setMaskViewShow can reuse them later.
     */
    protected void hideMask() {
        Iterator<View> iter = mMaskViews.iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding all views first and then showing one leaves at most one registered mask visible;
     * showView does not need to have been bound.
     */
    protected void setMaskViewShow(View showView) {
        Iterator<View> iter = mMaskViews.iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            view.setVisibility(View.GONE);
        }
        showView.setVisibility(View.VISIBLE);
    }
}
