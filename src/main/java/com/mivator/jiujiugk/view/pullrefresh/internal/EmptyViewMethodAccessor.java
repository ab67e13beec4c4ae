/*
 * Declares two setters for a list's empty view, one marked internal.
 */
package com.mivator.jiujiugk.view.pullrefresh.internal;

import android.view.View;

/**
 * 设置listview的空界面
 */
public interface EmptyViewMethodAccessor {

	public abstract void setEmptyViewInternal(View emptyView);

	public abstract void setEmptyView(View emptyView);
}
