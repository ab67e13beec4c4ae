/*
 * Vertical layout holding a header view whose height follows a downward pull, above a ScrollView
 * that receives every child added from outside. While the ScrollView is at its top,
 * dispatchTouchEvent tracks vertical finger movement, adds the damped distance to mPullDeltaY and
 * writes it into the header's layout height. On release or cancel, a Timer task posts to
 * updateHandler every 5 ms, and each post shrinks mPullDeltaY until it reaches 0. The timer is
 * cancelled on detach and recreated on attach, and the shrink resumes if the header was left open.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mivator.jiujiugk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明:下拉放大效果的Scrollview,其他布局内容放置在mScrollView中
 */

public class PullScrollView extends LinearLayout {

    /*下拉的高度*/
    private float mPullDeltaY = 0;
    /*手指上次触摸高度*/
    private float lastY;
    /*下拉阻尼系数,根据下拉高度的改变,阻尼系数也随着改变*/
    private float radio = 2;

    /*顶部放大区域View*/
    private PullScrollViewHeaderView mHeaderView;
    private ScrollView mScrollView;
    /**
     * Gates the shrink step in updateHandler; nothing in this class changes it from true.
     */
    private boolean mCanPull = true;


    public PullScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Children are added with super.addView because this class's addView forwards into
     * mScrollView, which is still null while the header is added. The header starts at height 0,
     * so it takes no space until a pull.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        /*手指抬起,执行回弹操作所需*/
        timer = new Timer();
        mTask = new MyTimerTask(updateHandler);

        mHeaderView = new PullScrollViewHeaderView(context);
        super.addView(mHeaderView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mScrollView = new MyScrollView(context);
        super.addView(mScrollView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //设置mScrollView的Id
        mScrollView.setId(R.id.sv_home);
    }

    /**
     * Routes each externally added child, including children inflated from a layout file, into
     * mScrollView; while mScrollView is null the child is dropped.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (null != mScrollView) {
            mScrollView.addView(child, index, params);
        }
    }

    private Timer timer;
    private MyTimerTask mTask;

    /**
     * After a detach the timer is null, so a new one is made here; if the header was left open,
     * the shrink animation restarts on it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            if (mPullDeltaY > 0) {
                hideHeader();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled java.util.Timer cannot schedule new tasks, so it is discarded here and
        // rebuilt on the next attach.
        super.onDetachedFromWindow();
        if (mTask != null) {
            mTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shrink step in pixels per 5 ms tick, recalculated from the current pull on each tick.
     */
    public float MOVE_SPEED = 8;

    /**
     * 手指离开屏幕后的缓慢回滚函数
     *
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The step grows with the pull d as 8 + 5·tan(π/2·d/H), where H is this view's
            // measured height. At d = 0 the step is 8; at d = H/2 tan is 1, so the step is 13; it
            // grows faster as the header nears full height.
            MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (mPullDeltaY)));
            if (mCanPull) {
                mPullDeltaY -= MOVE_SPEED;
            }
            // Clamping to 0 and cancelling the task ends the animation with the header exactly
            // collapsed.
            if (mPullDeltaY <= 0) {
                mPullDeltaY = 0;
                mTask.cancel();
            }
            setHeaderViewHeight();
        }
    };

    /**
     * 实现手指离开屏幕后回滚过程的Task
     */
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts a message; the height change happens in
         * updateHandler on the thread whose looper that handler was created on.
         */
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * 手指松开初始化回滚函数
     */
    private void hideHeader() {
        // Cancelling before scheduling keeps a single shrink task on the timer, even when both
        // ACTION_UP and an attach call this.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mTask = new MyTimerTask(updateHandler);
        timer.schedule(mTask, 0, 5);
    }

    /**
     * 事件拦截分发函数
     *
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        switch (ev.getActionMasked()) {
            // 用户按下,则进行记录初始触摸坐标,并关闭放大区域回滚效果
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the ScrollView sits at its top. The down position
                // becomes the reference for the first move, and any running shrink stops so the
                // finger holds the header.
                if (isCanPull()) {
                    lastY = ev.getY();
                    if (mTask != null) {
                        mTask.cancel();
                    }
                    // 当触点在放大区域内,子控件不需要处理本次事件,特殊处理(原理在于本控件以上子父控件未重写拦截函数)
                    if (ev.getY() < mPullDeltaY) {
                        isIntercept = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //手指抬起,初始化回滚操作
                hideHeader();
                break;
            // Android触点机制,为简化触点问题,目前只考虑单点触控
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑动距离
                float doffset = ev.getY() - lastY;
                // A move is applied when at the top and moving down, or whenever the header is
                // still open, so moving up shrinks it. Example with H = 1000: at d = 0 radio is 2,
                // so a 40 px move adds 20; at d = 500 radio is 2 + 2·tan(π/4) = 4, so the same
                // move adds 10. The pull is clamped to 0..H before radio is recomputed.
                if ((isCanPull() && doffset > 0) || mHeaderView.getHeight() > 0) {
                    mPullDeltaY += (doffset / radio);
                    if (mPullDeltaY < 0) {
                        mPullDeltaY = 0;
                    }
                    if (mPullDeltaY > getMeasuredHeight()) {
                        mPullDeltaY = getMeasuredHeight();
                    }
                    radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * mPullDeltaY));
                    setHeaderViewHeight();
                }
                // lastY updates on every move, including moves that change nothing, so the next
                // delta counts only new movement.
                lastY = ev.getY();
                // 当手指向上滑动,放大区域还未回滚,则本次事件点击范围不能盖过放大区域,特殊处理(原理在于本控件以上子父控件未重写拦截函数)
                if (doffset < 0 && mHeaderView.getHeight() > 0) {
                    isIntercept = true;
                }
                break;
            default:
                break;
        }
        // Returning true consumes the event without passing it to mScrollView or any other child.
        if (isIntercept)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据下拉改变放大区域高度
     */
    private void setHeaderViewHeight() {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = (int) mPullDeltaY;
        mHeaderView.setLayoutParams(lp);
    }

    /**
     * 判断mScrollView是否在最顶部
     */
    private boolean isCanPull() {
        return mScrollView.getScrollY() == 0;
    }

}
