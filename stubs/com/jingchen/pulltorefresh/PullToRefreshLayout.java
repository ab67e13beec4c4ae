// Stand-in for the jingchen pulltorefresh library (not the real one): a layout whose Pullable
// content is pulled down to refresh and up to load more.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pulling the content down past the header's height and letting go calls
 * OnPullListener.onRefresh; pulling it up past the footer's height calls onLoadMore. The header
 * or footer stays open until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int RELEASE_TO_ACT = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener mListener;
    private final TextView mHeader;
    private final TextView mFooter;
    private final float mActDistance;
    private int mState = INIT;
    /** Content offset: positive when pulled down, negative when pulled up. */
    private float mOffset;
    private float mLastY;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = edge(context, "下拉刷新");
        mFooter = edge(context, "上拉加载更多");
    }

    private TextView edge(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This stub makes its own text header and footer; the real layout takes them from its
        // first and third children in the XML.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mActDistance));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mActDistance));
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    /** Ends a refresh: the header tells the result and the content goes back. */
    public void refreshFinish(int refreshResult) {
        mHeader.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        reset();
    }

    /** Ends a load: the footer tells the result and the content goes back. */
    public void loadmoreFinish(int loadResult) {
        mFooter.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
        reset();
    }

    /**
     * This stub hides the header or footer at once, so the result text from refreshFinish or
     * loadmoreFinish is never seen; the real layout keeps it in view for a moment before going
     * back.
     */
    private void reset() {
        mState = INIT;
        mOffset = 0;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        requestLayout();
    }

    private Pullable pullable() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable pullable = pullable();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == REFRESHING || mState == LOADING || pullable == null) {
                    break;
                }
                float dy = (ev.getY() - mLastY) / 2; // pulling takes twice the distance
                mLastY = ev.getY();
                if ((mOffset > 0 || (mOffset == 0 && dy > 0 && pullable.canPullDown())) && mPullDownEnable) {
                    mOffset = Math.max(0, mOffset + dy);
                } else if ((mOffset < 0 || (mOffset == 0 && dy < 0 && pullable.canPullUp())) && mPullUpEnable) {
                    mOffset = Math.min(0, mOffset + dy);
                } else {
                    break;
                }
                boolean past = Math.abs(mOffset) >= mActDistance;
                mState = past ? RELEASE_TO_ACT : INIT;
                mHeader.setText(past ? "释放立即刷新" : "下拉刷新");
                mFooter.setText(past ? "释放立即加载" : "上拉加载更多");
                mHeader.setVisibility(mOffset > 0 ? VISIBLE : GONE);
                mFooter.setVisibility(mOffset < 0 ? VISIBLE : GONE);
                requestLayout();
                if (mOffset != 0) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RELEASE_TO_ACT) {
                    boolean down = mOffset > 0;
                    mState = down ? REFRESHING : LOADING;
                    mOffset = down ? mActDistance : -mActDistance;
                    (down ? mHeader : mFooter).setText(down ? "正在刷新..." : "正在加载...");
                    requestLayout();
                    if (mListener != null) {
                        if (down) {
                            mListener.onRefresh(this);
                        } else {
                            mListener.onLoadMore(this);
                        }
                    }
                    return true;
                } else if (mState == INIT && mOffset != 0) {
                    reset();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int offset = (int) mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader) {
                child.layout(0, offset - child.getMeasuredHeight(), child.getMeasuredWidth(), offset);
            } else if (child == mFooter) {
                int bottom = b - t;
                child.layout(0, bottom + offset, child.getMeasuredWidth(), bottom + offset + child.getMeasuredHeight());
            } else {
                child.offsetTopAndBottom(offset);
            }
        }
    }
}
