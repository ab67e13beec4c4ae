/*
 * Replaces the list built by the pull-to-refresh base with one that passes each touch to a
 * SwipeSupporter first, so rows can be swiped open inside the refresh wrapper. Below Gingerbread,
 * the base's own list is used unchanged.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

public class PullToRefreshSwipeListView extends PullToRefreshListView {
	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshSwipeListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		ListView listView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView = new RefreshSwipeListView(context, attrs);
		} else {
			listView = super.createListView(context, attrs);
		}
		return listView;
	}

	private class RefreshSwipeListView extends InternalListView {

		private SwipeSupporter supporter;

		public RefreshSwipeListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// The supporter keeps state for each gesture, so each list gets its own instance.
			supporter = new SwipeSupporter(this);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// A true result means the supporter took the event for a row swipe, so the list's own
			// scrolling and click handling never see it.
			if (supporter.onTouchEvent(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
	}
}
