/*
 * Adds a pull-down header above a RecyclerView's items. The header is inflated and measured once
 * at construction and inserted as child 0 on the first layout. While the list rests at its top, a
 * downward drag moves the header into view by changing its top margin. A small status value
 * decides whether touches are consumed, and when the finger lifts, a background task slides the
 * header back up in steps and sets the status to finished. The margin params are captured in
 * onLayout, which must run before a downward drag uses them.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.R;

public class PullToRefreshRecyclerView extends RecyclerView
{

	private final int STATUS_PULL_TO_REFRESH = 0;
	private final int STATUS_RELEASE_TO_REFRESH = 1;
	private final int STATUS_REFRESHING = 2;
	private final int STATUS_REFRESH_FINSHED = 3;

	private View mHeaderView;
	private int mHeaderViewHeight;
	/**
	 * The header starts in the finished state, so touches go straight to RecyclerView until a
	 * downward drag changes the status.
	 */
	private int mCurStatus = STATUS_REFRESH_FINSHED;

	/**
	 * This many pixels are removed from the top margin per animation step; with the 10 ms sleep,
	 * the header retracts about 2 px per millisecond.
	 */
	private final int HIDE_SPEED = 20;

	private ViewGroup.MarginLayoutParams mLayoutParams;
	private float mOldY;

	private Context mContext;

	public PullToRefreshRecyclerView(Context context)
	{
		super(context);
		initData(context);
	}

	public PullToRefreshRecyclerView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initData(context);
	}

	public PullToRefreshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context)
	{
		// UNSPECIFIED specs give the header's natural height before it is ever laid out; minus
		// that height is the margin that hides it fully.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.view_hide_head, null, true);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(unspecified, unspecified);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// The parent check makes sure the header is added only once, although onLayout runs on
		// every layout pass.
		if (mHeaderView.getParent() == null)
		{
			this.addView(mHeaderView, 0);
			mLayoutParams = (ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean result = false;

		if (isCanPullToRefresh())
		{
			switch (e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mOldY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = e.getY() - mOldY;

				// Upward or zero movement leaves the header alone and falls through to the normal
				// handling below.
				if (moveY <= 0)
				{
					break;
				}

				if (mCurStatus != STATUS_REFRESHING)
				{
					// Halving the drag adds resistance: with a 120 px header, a 100 px drag gives
					// 50 - 120 = -70, still partly hidden, and the margin passes 0 (release state)
					// only after a drag longer than 240 px.
					mLayoutParams.topMargin = (int) (moveY / 2 - mHeaderViewHeight);
					mHeaderView.setLayoutParams(mLayoutParams);
					mCurStatus = mLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
				}
				break;

			case MotionEvent.ACTION_UP:
				// Both pull states retract the header on lift; nothing here starts a refresh
				// action.
				if (mCurStatus == STATUS_PULL_TO_REFRESH || mCurStatus == STATUS_RELEASE_TO_REFRESH) {
					new HideHeaderTask().execute();
				}
				break;
			default:
				break;
			}

			// While a pull is in progress, the event is consumed so the list does not scroll under
			// the header; this also covers the up event, because the status changes only when the
			// task ends.
			if (mCurStatus == STATUS_PULL_TO_REFRESH || mCurStatus == STATUS_RELEASE_TO_REFRESH)
			{
				return true;
			}
		}

		result = super.onTouchEvent(e);

		return result;
	}

	private boolean isCanPullToRefresh()
	{
		// Pulling is allowed only when the first visible item's top is exactly 0. Any other layout
		// manager leaves the position at NO_POSITION (-1), which disables pulling.
		LayoutManager lm = getLayoutManager();
		
		int firstVisiblePositin = -1;
		
		if (lm instanceof LinearLayoutManager) {
			firstVisiblePositin = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
		} else if (getLayoutManager() instanceof GridLayoutManager) {
			firstVisiblePositin = ((GridLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
		}

		if (firstVisiblePositin != RecyclerView.NO_POSITION && lm.findViewByPosition(firstVisiblePositin).getTop() == 0) {
			return true;
		}

		return false;
	}


	private class HideHeaderTask extends AsyncTask<Void,Integer,Integer>
	{

		@Override
		protected Integer doInBackground(Void... voids)
		{
			// This runs off the UI thread and only reads the margin; each new value goes out
			// through publishProgress, so the view changes on the UI thread. For example, with a
			// 120 px header, margin 50, and each update applied before the next read, the steps
			// are 30, 10, ... -110, then -130 <= -120 returns -120.
			while (true) {
				int topMargin = mLayoutParams.topMargin - HIDE_SPEED;

				if (topMargin <= -mHeaderViewHeight) {
					return -mHeaderViewHeight;
				}
				publishProgress(topMargin);
				
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			mLayoutParams.topMargin = values[0];
			mHeaderView.setLayoutParams(mLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer integer)
		{
			super.onPostExecute(integer);

			// The final margin is minus the header height, which hides the header exactly; only
			// then does the status return to finished, so touches stop being consumed.
			mLayoutParams.topMargin = integer;
			mHeaderView.setLayoutParams(mLayoutParams);

			mCurStatus = STATUS_REFRESH_FINSHED;
		}

	}

}
