/*
 * Contract for a view that supplies its WrapRecyclerView to callers.
 */
package com.mivator.jiujiugk.ui.technology.view;

import com.jingchen.pulltorefresh.WrapRecyclerView;

public interface ITechnologyCenterView {
    WrapRecyclerView getRecyclerView();
}
