/*
 * Adds open and closed bookkeeping for swipeable rows on top of BaseAutoLoadMoreAdapter. Each bind
 * call tags the row's SwipeLayout with its current position, records the layout and restores its
 * state without animation. A listener attached once per layout keeps the set of open positions up
 * to date as the user swipes.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.view.View;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.widget.swipe.SimpleSwipeListener;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;
import com.mivator.jiujiugk.widget.swipe.interfaces.SwipeAdapterInterface;
import com.mivator.jiujiugk.widget.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A self-paging list whose rows hold a SwipeLayout (the id getSwipeLayoutResourceId gives).
 * Subclasses register each swipe-enabled row with mItemManger.bind; the manager remembers which
 * positions are open, so a recycled row shows its own position's state, and in Single mode opening
 * one row closes the others.
 */
public abstract class AutoLoadMoreSwipeRecyclerAdapter<T> extends BaseAutoLoadMoreAdapter<T>
        implements SwipeAdapterInterface {

    protected SwipeItemManger mItemManger = new SwipeItemManger();
    protected OnItemClickListener mOnItemClickListener;

    public AutoLoadMoreSwipeRecyclerAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<T> data) {
        super(context, recyclerView, data);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        super.setOnItemClickListener(onItemClickListener);
        // The listener is also kept in this protected field for subclasses.
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void notifyDatasetChanged() {
        // Routes the SwipeAdapterInterface refresh call to the base adapter's notifyDataChanged.
        notifyDataChanged();
    }

    public class SwipeItemManger {
        private Attributes.Mode mMode = Attributes.Mode.Single;
        private final Set<Integer> mOpenPositions = new HashSet<>();
        /**
         * Each layout that has been bound stays in this set until setMode clears it; in Single
         * mode, all of them except the opened one are closed.
         */
        private final Set<SwipeLayout> mShownLayouts = new HashSet<>();

        public void setMode(Attributes.Mode mode) {
            mMode = mode;
            // Switching mode forgets every open position and every tracked layout, so no row is
            // restored open afterwards.
            mOpenPositions.clear();
            mShownLayouts.clear();
        }

        public void bind(View view, int position) {
            int resId = getSwipeLayoutResourceId(position);
            final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(resId);
            if (swipeLayout == null) {
                return;
            }
            // The missing position tag marks a layout that has never been bound, so the listener
            // is added once per layout rather than on every rebind.
            if (swipeLayout.getTag(resId) == null) {
                swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // The listener reads the position with the layout's own id as the key,
                        // which equals resId because the layout was found by that id.
                        int p = (Integer) layout.getTag(layout.getId());
                        if (mMode == Attributes.Mode.Single) {
                            // Opening a row in Single mode forgets the other open positions and
                            // animates every other tracked layout closed.
                            mOpenPositions.clear();
                            for (SwipeLayout other : mShownLayouts) {
                                if (other != layout) {
                                    other.close(true);
                                }
                            }
                        }
                        mOpenPositions.add(p);
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        // The tag is an Integer, so Set.remove matches the position by value.
                        mOpenPositions.remove(layout.getTag(layout.getId()));
                    }
                });
            }
            // The tag is set on every bind because recycled rows change position, and the
            // listeners read it when the event happens.
            swipeLayout.setTag(resId, position);
            mShownLayouts.add(swipeLayout);
            // The state is applied without animation, so a recycled row appears straight away in
            // the state of its new position.
            if (mOpenPositions.contains(position)) {
                swipeLayout.open(false);
            } else {
                swipeLayout.close(false);
            }
        }
    }
}
