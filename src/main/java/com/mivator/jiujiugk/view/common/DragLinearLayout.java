/*
 * Turns a downward drag into a pull-down header, but only while the scrolling child (a ListView,
 * RecyclerView, ScrollView or plain layout) is at its top. The drag grows a top margin, either of
 * a head view added at index 0 or, without one, of this layout itself. onTouch is registered on a
 * child. It checks isCanDrag, moves the margin in the shared mLayoutParams away from
 * mLastTopMargin by a damped drag distance, and marks the header as showing. On release,
 * HideHeadViewTask steps the margin back to mHideHeaderHeight and resets the state. onLayout uses
 * this layout's own params only if no head view has been added before the first layout.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 带头部的下拉线性布局，当子view的scrollY等于0时， 触发此行为
 */
public class DragLinearLayout extends LinearLayout implements View.OnTouchListener {

    private float mTouchSlop;
    /**
     * The hide task moves the margin by this many pixels every 10 ms, so about 2000 px per second
     * upward.
     */
    private  final int SCROLL_SPEED = -20;
    private View mHeadView;
    private  final int STATUS_HEADER_HIDE = 0;
    private  final int STATUS_HEADER_SHOWING = 1;
    private float mOldX;
    private float mOldY;
    private boolean mIsLoadFirstTime=true;
    /**
     * The top margin at which the header counts as hidden: -200 with a head view, or the layout's
     * own margin from the first layout without one.
     */
    private int mHideHeaderHeight = 0;
    private boolean mHasHeadView = false;
    private int mCurStatus = STATUS_HEADER_HIDE;
    /**
     * Shared by the touch handling and HideHeadViewTask; it belongs to the head view if there is
     * one, otherwise to this layout.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams;
    /**
     * The margin at the start of the current drag segment; each move computes the new margin from
     * this base, not from the previous move.
     */
    private float mLastTopMargin = -HIDE_HEADER_HEIGHT;
    public static final int HIDE_HEADER_HEIGHT = 200;
    /**
     * Damping for the drag: a finger moving d pixels moves the margin d / mDragDivisor pixels.
     */
    private float mDragDivisor = 2;
    private OnTouchListener mListener;

    public DragLinearLayout(Context context) {
        super(context);
        initData(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }


    private void initData(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The hidden state is a top margin of -200 (without a head view, the layout's own margin);
        // every comparison below is against this value.
        mHideHeaderHeight = -HIDE_HEADER_HEIGHT;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout that reports a change, when this layout's own params can
        // be read.
        if(changed&& mIsLoadFirstTime) {
            if (!mHasHeadView) {
                // Without a head view, the margin of this whole layout is moved instead of a
                // header, from where it lies, and the layout keeps its own size.
                mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                mHideHeaderHeight = mLayoutParams.topMargin;
                mLastTopMargin = mHideHeaderHeight;
            }
            // Touches on the first child drive the drag from here on.
            getChildAt(0).setOnTouchListener(this);
            mIsLoadFirstTime = false;
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isReturn = false;
        // If the content is not at its top, the event is left to the child so it can scroll
        // normally.
        if (!isCanDrag()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("test", "action down");
                mDragDivisor = 2;
                mOldY = event.getY();
                mOldX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("test", "action up");
                if(mCurStatus==STATUS_HEADER_SHOWING){
                    // The hide animation starts from wherever the margin is at release.
                    new HideHeadViewTask().execute(mLayoutParams.topMargin);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("test", "action point down");
                // Each extra finger damps the drag further, and the drag start is re-based to the
                // current Y.
                mDragDivisor += 1;
                mOldY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d("test", "action point up");
                // Keeps the current margin as the new base, so a later move continues from here
                // instead of jumping back.
                mLastTopMargin = mLayoutParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("test", "move");
                Log.d("test", "old Y:" + mOldY);
                float moveSizeY = event.getY() - mOldY;
                Log.d("test", "move size Y:" + moveSizeY);
                Log.d("test", "last top margin:" + mLastTopMargin);
                Log.d("test", "*********************");
                // An upward move with the header already hidden is passed on, so the child can
                // scroll up.
                if (moveSizeY < 0 && mLayoutParams.topMargin <= mHideHeaderHeight) {
                    return false;
                }
                // The margin follows the finger relative to the press point; while the finger is
                // above that point, the margin is not changed.
                if (moveSizeY > 0) {
                    // The drag distance is divided by mDragDivisor, which starts at 2 and grows by 1
                    // with each extra pointer. Example: base -200, drag 100 px, mDragDivisor 2 gives
                    // a top margin of -150.
                    mLayoutParams.topMargin = (int) (mLastTopMargin + (moveSizeY / mDragDivisor));
                    if (!mHasHeadView) {
                        setLayoutParams(mLayoutParams);
                    } else {
                        mHeadView.setLayoutParams(mLayoutParams);
                    }
                }
                // Once the margin passes the hidden value, release will trigger the hide
                // animation.
                if(mLayoutParams.topMargin > mHideHeaderHeight)
                mCurStatus = STATUS_HEADER_SHOWING;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("test", "action cancel");
                break;
        }
        // While the header shows, the event is consumed, so the child does not scroll during the
        // pull.
        isReturn = mCurStatus==STATUS_HEADER_SHOWING?true:false;
        return isReturn;
    }

    /**
     * 判断是否可以拖动
     */
    private boolean isCanDrag() {
        // With a head view at index 0, the scrolling content is the second child.
        View scrollView = mHasHeadView ? getChildAt(1) : getChildAt(0);
        boolean isReturn = false;
        if (scrollView instanceof ListView) {
            // An empty list counts as being at its top, as does a list whose first row sits flush
            // at the top.
            if (((ListView) scrollView).getFirstVisiblePosition() == 0 && (((ListView) scrollView).getChildAt(0) == null || ((ListView) scrollView).getChildAt(0).getTop() == 0)) {
                isReturn = true;
            }
        } else if (scrollView instanceof RecyclerView) {

            // Both the first visible position and item 0's top edge must be 0, so a partly
            // scrolled first item does not count.
            if (getFirstVisiblePosition((RecyclerView)scrollView) == 0&&((RecyclerView) scrollView).getLayoutManager().findViewByPosition(0).getTop()==0) {
                isReturn = true;
            }
        } else if (scrollView instanceof ScrollView || scrollView instanceof LinearLayout || scrollView instanceof RelativeLayout || scrollView instanceof FrameLayout) {
            Log.d("test","scroll y:"+scrollView.getScrollY());
            if (scrollView.getScrollY() == 0) {
                isReturn = true;
            }
        }
        return isReturn;
    }

    private int getFirstVisiblePosition(RecyclerView recyclerView) {
        int firstVisibleItem = 0;
        // GridLayoutManager is a subclass of LinearLayoutManager, so grids are handled by this
        // branch; any other layout manager gives 0.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        }
        return firstVisibleItem;
    }

    /**
     * 设置头部View
     */
    public void setHeadView(View view) {
        mHeadView = view;
        // A null view is ignored and no header is added.
        if (mHeadView != null) {
            initView();
        }
    }

    private void initView() {
        mHasHeadView = true;
        // The head view must already carry MarginLayoutParams, or this cast fails; it starts
        // hidden at a margin of -200.
        mLayoutParams = (ViewGroup.MarginLayoutParams) mHeadView.getLayoutParams();
        mLayoutParams.topMargin = mHideHeaderHeight;
        mHeadView.setLayoutParams(mLayoutParams);
        addView(mHeadView, 0);
        // Adding the head view at index 0 moves the content to index 1, so the drag listener goes
        // there.
        getChildAt(1).setOnTouchListener(this);
    }

    /**
     * Animates the margin back to the hidden value off the UI thread, with each step applied on
     * the UI thread.
     */
    private class HideHeadViewTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int topMargin = params[0];
            while (true) {
                topMargin += SCROLL_SPEED;
                // Example: a start of -150 publishes -170 and -190; the next step, -210, is
                // clamped to -200, which is returned without being published.
                if (topMargin <= mHideHeaderHeight) {
                    topMargin = mHideHeaderHeight;
                    break;
                }
                publishProgress(topMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so the layout params can be changed here.
            mLayoutParams.topMargin = values[0];
            if (!mHasHeadView) {
                setLayoutParams(mLayoutParams);
            } else {
                mHeadView.setLayoutParams(mLayoutParams);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            mLayoutParams.topMargin = integer;
            if (!mHasHeadView) {
                setLayoutParams(mLayoutParams);
            } else {
                mHeadView.setLayoutParams(mLayoutParams);
            }
            // Resets the drag state so the next pull starts again from the hidden margin.
            mCurStatus = STATUS_HEADER_HIDE;
            mLastTopMargin = mHideHeaderHeight;
        }
    }
}
