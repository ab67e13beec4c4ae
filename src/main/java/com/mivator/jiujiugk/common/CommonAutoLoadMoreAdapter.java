/*
 * Generic RecyclerView adapter built on BaseAutoLoadMoreAdapter that inflates one data-bound item
 * layout for every row and sets each list element as a single binding variable. A row's view type
 * doubles as its grid span size, and elements that are ModelBaseGridHybirdLayout report their own
 * span. When the adapter is attached to a GridLayoutManager, it installs a span lookup that reads
 * those view types.
 */
package com.mivator.jiujiugk.common;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.ModelBaseGridHybirdLayout;

import java.util.ArrayList;

public class CommonAutoLoadMoreAdapter extends BaseAutoLoadMoreAdapter {
    private ArrayList mData;
    private int mItemLayoutId;
    private int mVariableId;

    public CommonAutoLoadMoreAdapter(Context context,
                                     WrapRecyclerView recyclerView, ArrayList data, int itemLayoutId,
                                     int variableId) {
        super(context, recyclerView, data);
        // The adapter holds the caller's list reference itself, so later changes to that list show
        // up in both binding and view types.
        mData = data;
        mItemLayoutId = itemLayoutId;
        mVariableId = variableId;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here, so every row uses the one layout given as mItemLayoutId,
        // whatever its span.
        ViewDataBinding dataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), mItemLayoutId,
                parent, false);
        CommonViewHolder holder = new CommonViewHolder(dataBinding.getRoot());
        holder.setBinding(dataBinding);
        return holder;
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        return 0;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        CommonViewHolder viewHolder = (CommonViewHolder) holder;
        viewHolder.getBinding().setVariable(mVariableId, mData.get(position));
        // Binding immediately stops a recycled row from briefly showing the previous element's
        // values.
        viewHolder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past mData.size(), and elements of other classes, fall through to the
        // superclass type. For example, a span of 2 returns type 2, and a span of 0 or less
        // returns 1.
        if (position < mData.size()) {
            Object obj = mData.get(position);
            if (obj instanceof ModelBaseGridHybirdLayout) {
                if (((ModelBaseGridHybirdLayout) obj).getSpanSize() > 0)
                    return ((ModelBaseGridHybirdLayout) obj).getSpanSize();
                else
                    return 1;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Whatever the superclass returns for other rows is also taken as a span
                    // count, so that value must not exceed the grid's span count.
                    return CommonAutoLoadMoreAdapter.this.getItemViewType(position);
                }
            });
        }
    }

    private class CommonViewHolder extends BaseViewHolder {
        private ViewDataBinding binding;

        public CommonViewHolder(View v) {
            super(v);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

        public void setBinding(ViewDataBinding binding) {
            this.binding = binding;
        }
    }
}
