/*
 * Decides whether a touch gesture on a ListView is a horizontal swipe on a SwipeItemLayout row or
 * a vertical scroll, and forwards swipe events to that row. State carries across calls in
 * mTouchState, mTouchPosition and mTouchView. So onTouchEvent expects each gesture's events in
 * order, starting with ACTION_DOWN, because other events are ignored while no row is held.
 */
package com.mivator.jiujiugk.widget;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeSupporter {
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/**
	 * Given in dp here; init overwrites both with pixel counts, so init must run only once.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	private int mTouchPosition;
	private SwipeItemLayout mTouchView;
	private ListView lv;
	private DisplayMetrics metrics;

	public SwipeSupporter(ListView lv) {
		this.lv = lv;
		init();
	}

	private void init() {
		metrics = lv.getContext().getResources().getDisplayMetrics();
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		mTouchState = TOUCH_STATE_NONE;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Events other than ACTION_DOWN pass through unhandled unless a row was captured on a
		// previous down.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || mTouchView != null) {

			int action = ev.getAction() & MotionEvent.ACTION_MASK;

			action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				int oldPos = mTouchPosition;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;
				mTouchPosition = lv.pointToPosition((int) ev.getX(), (int) ev.getY());

				// A new touch on the same row that is already open keeps swiping it, and reports
				// the event as handled.
				if (mTouchPosition == oldPos && mTouchView != null
						&& mTouchView.isOpen()) {
					mTouchState = TOUCH_STATE_X;
					mTouchView.onSwipe(ev);
					handled = true;
					break;
				}

				View view = lv.getChildAt(mTouchPosition
						- lv.getFirstVisiblePosition());

				// A touch on any other row while one is open only closes the open one; no row is
				// captured for this gesture.
				if (mTouchView != null && mTouchView.isOpen()) {
					mTouchView.smoothCloseMenu();
					mTouchView = null;
					break;
				}

				if (view instanceof SwipeItemLayout) {
					mTouchView = (SwipeItemLayout) view;
				}

				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
						if (!mTouchView.isOpen()) {
							mTouchPosition = -1;
							mTouchView = null;
						}
					}
					// The event is rewritten in place, so later handling of the same object sees a
					// cancel rather than a release that could count as a click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				float dy = Math.abs(ev.getY() - mDownY);
				float dx = Math.abs(ev.getX() - mDownX);
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					// Clearing the selector state removes the list's pressed highlight during a
					// horizontal swipe.
					lv.getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					handled = true;
				} else if (mTouchState == TOUCH_STATE_NONE) {
					// Vertical is tested first, so a diagonal move past both limits counts as a
					// scroll. At density 2 the limits are 10px and 6px, so dy=12 with dx=20 gives
					// TOUCH_STATE_Y.
					if (Math.abs(dy) > MAX_Y) {
						mTouchState = TOUCH_STATE_Y;
					} else if (dx > MAX_X) {
						mTouchState = TOUCH_STATE_X;
					}
				}
				break;
			}

		}

		return handled;
	}

	/**
	 * The cast truncates fractional pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

}
