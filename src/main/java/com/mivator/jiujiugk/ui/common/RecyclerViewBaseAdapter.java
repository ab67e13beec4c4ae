/*
 * Base RecyclerView adapter that leaves holder creation and binding to subclasses and adds an
 * optional item click listener plus loading and empty-state views supplied from outside.
 * Subclasses create BaseViewHolder instances and fill them in onBaseBindViewHolder, and the base
 * class then attaches click handling after each bind. The show methods empty the data list before
 * revealing their view, while the hide methods only hide it.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclerViewBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean mShowNullView = false;
    private View nullView;
    protected ArrayList<T> mData;
    protected Context mContext;
    protected OnItemClickListener mListener;
    private View mLoadingView;

    /**
     * Keeps the caller's list object itself, so clearing it here also empties the caller's list,
     * and changes the caller makes need a notify call before they show.
     */
    public RecyclerViewBaseAdapter(Context context, ArrayList<T> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof BaseViewHolder) {
            onBaseBindViewHolder((BaseViewHolder) holder1, position);
            // With no listener set, no click handler is installed on the item.
            if (mListener != null) {
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(v, position);
                    }
                });
            }
        }

    }

    public void showLoadingView() {
        // Clears the shared data so no stale rows stay visible beside the loading view; mData must
        // not be null here.
        mData.clear();
        notifyDataSetChanged();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void showNullView() {
        // Empties the list first so the empty-state view is not shown over leftover rows.
        mData.clear();
        notifyDataSetChanged();
        if (null != nullView) {
            nullView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNullView() {
        if (null != nullView) {
            nullView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mData == null ? 0 : mData.size();
    }

    public abstract BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType);

    public abstract void onBaseBindViewHolder(BaseViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setNullView(View nullView) {
        this.mShowNullView = true;
        this.nullView = nullView;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * 公用的viewHolder 避免每个adapter都去写viewholder
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
