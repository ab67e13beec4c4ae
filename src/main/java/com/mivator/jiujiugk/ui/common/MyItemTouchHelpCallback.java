/*
 * Serves as an ItemTouchHelper callback. Any item can be dragged in all four directions after a
 * long press, each drag step asks the listener to move the data, and swiping is turned off. The
 * helper calls onSelectedChanged when a drag starts and clearView when it ends, so view holders
 * that implement ItemTouchHelperViewHolder get onItemSelected and onItemClear at those points.
 */
package com.mivator.jiujiugk.ui.common;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 长按拖动列表项换位（不支持滑动删除）：换位交给 OnItemTouchCallbackListener，
 * 实现 ItemTouchHelperViewHolder 的项在拖动开始和结束时得到通知
 */
public class MyItemTouchHelpCallback extends ItemTouchHelper.Callback {

    private OnItemTouchCallbackListener mListener;

    public MyItemTouchHelpCallback(OnItemTouchCallbackListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so the helper never calls onSwiped.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // With no listener, or when the listener returns false, the helper treats the item as not
        // moved. The listener has to move the data and notify the adapter itself.
        return mListener != null && mListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, the state is ACTION_STATE_IDLE, which is skipped here; the end is
        // handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the interaction and its animation are over, so the holder can undo what it did
        // in onItemSelected.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }

    public interface OnItemTouchCallbackListener {
        /**
         * @return whether the item moved from srcPosition to targetPosition
         */
        boolean onMove(int srcPosition, int targetPosition);
    }

    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }
}
