package com.mivator.jiujiugk.common;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list whose rows are one data-binding layout: each row's binding gets
 * its item as the variable with the given BR id. An item click listener, when set, gets the row's
 * clicks.
 */
public class CommonRecyclerViewAdapter extends RecyclerView.Adapter<CommonRecyclerViewAdapter.CommonViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's list reference: after the caller changes it, notifyDataSetChanged shows
     * what it holds then.
     */
    private List<?> mData;
    private int mItemLayoutId;
    private int mVariableId;
    private OnItemClickListener mOnItemClickListener;

    public CommonRecyclerViewAdapter(Context context, List<?> data, int itemLayoutId, int variableId) {
        mContext = context;
        mData = data;
        mItemLayoutId = itemLayoutId;
        mVariableId = variableId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding dataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(mContext), mItemLayoutId, parent, false);
        CommonViewHolder holder = new CommonViewHolder(dataBinding.getRoot());
        holder.setBinding(dataBinding);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        holder.getBinding().setVariable(mVariableId, mData.get(position));
        // Applies the new item at once, so a recycled row does not show the previous item for a
        // frame.
        holder.getBinding().executePendingBindings();
        // Set after the bindings, so that where the layout binds a click on the row too, the item
        // click listener that the caller set wins. Without a listener the layout's own stays.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class CommonViewHolder extends RecyclerView.ViewHolder {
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
