/*
 * RecyclerView that sets up a load-more footer when an auto-load-more adapter is attached and, for
 * grid layouts, gives header and footer rows the full width. For a CommonAutoLoadMoreAdapter
 * inside the wrapper, each item's view type is used as its column span.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.jingchen.pulltorefresh.RecyclerWrapAdapter;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonAutoLoadMoreAdapter;

/**
 * RecyclerView改造版，使用 GridLayoutManager 时，实现 HeaderView 占满一行
 */
public class MyWrapRecyclerView extends WrapRecyclerView {
    public MyWrapRecyclerView(Context context) {
        super(context);
    }

    public MyWrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // initFooter runs after super.setAdapter, so the footer is set up once the adapter is
        // attached.
        if (adapter instanceof BaseAutoLoadMoreAdapter) {
            ((BaseAutoLoadMoreAdapter) adapter).initFooter();
        }
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layout;
            // getSpanSize is asked for each position. Header and footer positions take every
            // column; with no adapter, or for an ordinary item, the result is 1 column.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerWrapAdapter adapter = null;
                    if (getAdapter() != null) {
                        // The adapter returned here is cast to RecyclerWrapAdapter, so any other
                        // adapter type throws ClassCastException during layout.
                        adapter = (RecyclerWrapAdapter) getAdapter();
                        if (adapter.getInnerAdapter() instanceof CommonAutoLoadMoreAdapter) {
                            // the inner adapter's view type is used as the span size
                            int type = adapter.getInnerAdapter().getItemViewType(position - adapter
                                    .getHeadersCount());
                            if (adapter.isHeaderViewPos(position)) {
                                return manager.getSpanCount();
                            } else if (adapter.isFooterViewPos(position)) {
                                return manager.getSpanCount();
                            }
                            return type;
                        } else if (adapter.isHeaderViewPos(position)) {
                            return manager.getSpanCount();
                        } else if (adapter.isFooterViewPos(position)) {
                            return manager.getSpanCount();
                        }
                    }
                    return 1;

                }
            });
            // The lookup is installed before the manager is handed on, so the first layout already
            // uses it.
            super.setLayoutManager(manager);
        } else {
            super.setLayoutManager(layout);
        }
    }

}
