/*
 * Decides, for a ListView whose rows may be SwipeItemLayout views, whether a gesture is a
 * horizontal row swipe or a vertical scroll, and forwards swipe events to the touched row. The
 * first move past a small dp threshold fixes the direction for the rest of the gesture, and
 * vertical is checked first. The last touched row is remembered across gestures, so touching an
 * open row again keeps swiping it, while a touch elsewhere first closes it.
 */
package com.mivator.jiujiugk.view.common;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mivator.jiujiugk.widget.SwipeItemLayout;

public class SwipeSupporter {
	/**
	 * These thresholds start in dp and are converted to pixels once in init; 5 dp becomes 10 px at
	 * density 2.0, with the fraction truncated.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;
	private float mDownX;
	private float mDownY;
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private int mTouchState;
	private SwipeItemLayout mTouchView;
	private ListView lv;

	public SwipeSupporter(ListView lv) {
		this.lv = lv;
		init();
	}

	private void init() {
		metrics = this.lv.getContext().getResources().getDisplayMetrics();
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		mTouchState = TOUCH_STATE_NONE;
	}

	private DisplayMetrics metrics;
	private int mTouchPosition;

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// With no row kept from an earlier down event, only a down event is examined.
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null)
			return handled;
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int oldPos = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;

			mTouchPosition = lv.pointToPosition((int) ev.getX(),
					(int) ev.getY());

			// Touching the same row that is already open continues the swipe on that row and
			// claims the event.
			if (mTouchPosition == oldPos && mTouchView != null
					&& mTouchView.isOpen()) {
				mTouchState = TOUCH_STATE_X;
				mTouchView.onSwipe(ev);
				handled = true;
				break;
			}

			View view = lv.getChildAt(mTouchPosition
					- lv.getFirstVisiblePosition());

			// A touch on another row while one is open only closes the open row; with the row
			// cleared, the rest of this gesture is ignored.
			if (mTouchView != null && mTouchView.isOpen()) {
				mTouchView.smoothCloseMenu();
				mTouchView = null;
				break;
			}
			mTouchView = view instanceof SwipeItemLayout ? (SwipeItemLayout) view : null;
			if (mTouchView != null) {
				mTouchView.onSwipe(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs((ev.getY() - mDownY));
			float dx = Math.abs((ev.getX() - mDownX));
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				// During a horizontal swipe, the list's pressed highlight is cleared and the event
				// is turned into a cancel, so no later handler treats it as a press.
				lv.getSelector().setState(new int[] { 0 });
				ev.setAction(MotionEvent.ACTION_CANCEL);
				handled = true;
			} else if (mTouchState == TOUCH_STATE_NONE) {
				if (Math.abs(dy) > MAX_Y) {
					mTouchState = TOUCH_STATE_Y;
				} else if (dx > MAX_X) {
					mTouchState = TOUCH_STATE_X;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
					// A row that ended closed is forgotten, so the next down event is treated as a
					// fresh touch.
					if (!mTouchView.isOpen()) {
						mTouchPosition = -1;
						mTouchView = null;
					}
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			}
			break;
		}
		return handled;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.metrics);
	}

}
