// Stand-in for the jingchen pulltorefresh library (not the real one): a RecyclerView with header
// and footer views.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** setAdapter puts the adapter inside a RecyclerWrapAdapter that shows the headers and footers. */
public class WrapRecyclerView extends RecyclerView {
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private RecyclerWrapAdapter mWrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFootView(View view) {
        mFooterViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void removeFootView(View view) {
        if (mFooterViews.remove(view) && mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter == null ? null : new RecyclerWrapAdapter(mHeaderViews, mFooterViews, adapter);
        super.setAdapter(mWrapAdapter);
    }
}
