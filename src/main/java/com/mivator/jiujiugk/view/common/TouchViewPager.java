/*
 * A ViewPager that reports each down, move and up event to one optional listener before normal
 * dispatch. It can then swallow the event, so that neither the pager nor its pages see it.
 * Swallowing happens only while a listener is set and the intercept flag is on; with no listener,
 * the flag has no effect.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {
	private OnTouchViewPagerTouchListener mListener;
	private boolean mIntercept;

	public TouchViewPager(Context context) {
		super(context);
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 向下分发事件 当mListener被赋值并且mIntercept为true的时候这个事件会到达不了子View
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			// Cancel and secondary-pointer actions reach no listener method, but they are still
			// swallowed while intercepting.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mListener.onTouchDown(ev);
				break;
			case MotionEvent.ACTION_UP:
				mListener.onTouchUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				mListener.onTouchMove(ev);
				break;
			}
			if (mIntercept) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否拦截事件 当设置为true并且mListener被赋值的时候所有的事件都不会去分发到子View中
	 */
	public void setIntercept(boolean intercept) {
		this.mIntercept = intercept;
	}

	/**
	 * This overload takes the pager's own listener type and leaves View's touch listener
	 * untouched; passing null stops both the reporting and the intercepting.
	 */
	public void setOnTouchListener(OnTouchViewPagerTouchListener listener) {
		this.mListener = listener;
	}

	/**
	 * Touch监听器
	 */
	public interface OnTouchViewPagerTouchListener {
		public void onTouchDown(MotionEvent e);

		public void onTouchMove(MotionEvent e);

		public void onTouchUp(MotionEvent e);
	}

}
