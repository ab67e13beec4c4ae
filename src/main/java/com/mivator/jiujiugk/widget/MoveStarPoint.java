/*
 * Animates ten translucent green circles that drift across the view and bounce off its edges. init
 * gives each circle its paint, opacity and a random signed velocity. Once the size is known,
 * onMeasure picks each circle's radius and starting position. onDraw paints every circle, then
 * bounces and moves each one and schedules the next frame, so the animation continues as long as
 * the view keeps drawing.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 在控件范围内随机移动、碰边反弹的半透明圆点
 */
public class MoveStarPoint extends View {


    public Ball[] mBalls;
    private Random mRandom;
    //总共气泡数字
    private int mCount = 10;
    //气泡半径
    private int maxRadius = 50, minRadius = 20;
    //气泡速度（按照10来计算）
    private int minSpeed = 5, maxSpeed = 20;
    //气泡透明度
    private int maxAlpha = 90, minAlpha = 30;
    private int mWidth = 200, mHeight = 200;


    public MoveStarPoint(Context context) {
        super(context);
        init();
    }

    public MoveStarPoint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveStarPoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    //初始化气泡变量
    private void init() {
        mRandom = new Random();
        int alpha = 0;
        float vx = 0, vy = 0;
        Paint paint;

        //初始化气泡其他变量
        mBalls = new Ball[mCount];
        for (int i = 0; i < mCount; i++) {
            mBalls[i] = new Ball();

            //设置气泡画笔参数
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#2ec960"));
            paint.setStyle(Paint.Style.FILL);
            // Alpha ranges from 30 to 89 out of 255, because nextInt(60) never returns 60.
            alpha = mRandom.nextInt((maxAlpha - minAlpha)) + minAlpha;//透明度
            paint.setAlpha(alpha);

            //随即生成气泡速度(也要除以10)
            vx = (float) ((mRandom.nextInt(((maxSpeed - minSpeed) + 1)) + minSpeed) / 10.0);
            // Each speed component is 0.5 to 2.0 px per frame: nextInt(16) + 5 gives 5 to 20,
            // divided by 10, and the sign is chosen separately below.
            vy = (float) ((mRandom.nextInt(((maxSpeed - minSpeed) + 1)) + minSpeed) / 10.0);

            mBalls[i].paint = paint;
            mBalls[i].vx = mRandom.nextBoolean() ? vx : -vx;
            mBalls[i].vy = mRandom.nextBoolean() ? vy : -vy;

        }
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize keeps 200 px unless the parent's spec fixes the size or limits it.
        mWidth = resolveSize(mWidth, widthMeasureSpec);
        mHeight = resolveSize(mHeight, heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);

        for (int i = 0; i < mCount; i++) {
            //随机生成每个小球的半径和位置
            mBalls[i].raduis = mRandom.nextInt((maxRadius + 1) - minRadius) + minRadius;
            // The centre runs from the radius to just under the size, e.g. radius 30 in a 200 px
            // view gives 30 to 199; Math.max keeps nextInt's bound at least 1, since nextInt
            // rejects a bound of zero or less.
            mBalls[i].cx = mRandom.nextInt(Math.max(1, mWidth - mBalls[i].raduis)) + mBalls[i].raduis;
            mBalls[i].cy = mRandom.nextInt(Math.max(1, mHeight - mBalls[i].raduis)) + mBalls[i].raduis;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //间隔（毫秒）
        long beginTime = System.currentTimeMillis();

        Ball ball;

        //绘制小球先
        for (int i = 0; i < mCount; i++) {
            ball = mBalls[i];
            canvas.drawCircle(ball.cx, ball.cy, ball.raduis, ball.paint);
        }

        //动态移动星球
        for (int i = 0; i < mCount; i++) {
            ball = mBalls[i];
            // The bounce is checked before moving, so a circle heading away from an edge it still
            // overlaps is not turned back.
            collisionDetectingAndChangeSpeed(ball);
            ball.move();
        }

        // The delay is the absolute difference between this frame's draw time and 16 ms (1000 / 60
        // in integer math): a 3 ms frame waits 13 ms, and a 40 ms frame waits 24 ms.
        long endTime = System.currentTimeMillis();

        // 按约60帧每秒的间隔重绘
        postInvalidateDelayed(Math.abs(endTime - beginTime - 1000 / 60 * 1));

    }

    /**
     * Handles at most one side per call, in the order left, top, right, bottom. The direction test
     * on each side stops a circle that still overlaps an edge after flipping from flipping back,
     * and a circle in a corner gets its second flip on a later frame.
     */
    public void collisionDetectingAndChangeSpeed(Ball ball) {

        // 小球坐标相对于本控件，边界取控件自身范围
        int vLeft = 0;
        int vTop = 0;
        // Edges come from the laid-out size in the view's own coordinates, matching the circles'
        // coordinates.
        int vRight = this.getWidth();
        int vBottom = this.getHeight();

        float vx = ball.vx, vy = ball.vy;

        if (ball.left() <= vLeft && vx < 0) {
            ball.vx = -ball.vx;
        } else if (ball.top() <= vTop && vy < 0) {
            ball.vy = -ball.vy;
        } else if (ball.right() >= vRight && vx > 0) {
            ball.vx = -ball.vx;
        } else if (ball.bottom() >= vBottom && vy > 0) {
            ball.vy = -ball.vy;
        }
    }

    /**
     * Per-circle state: centre, radius, velocity in pixels per frame and the paint holding its
     * colour and opacity; the edge helpers truncate to whole pixels.
     */
    class Ball {

        //小球坐标
        float cx;
        float cy;

        //其他参数
        int raduis;
        float vx;
        float vy;
        int alpha;
        Paint paint;

        void move() {
            cx += vx;
            cy += vy;
        }


        //以下分别为判断四个方向边界的方法
        int left() {
            return (int) (cx - raduis);
        }

        int right() {
            return (int) (cx + raduis);
        }

        int top() {
            return (int) (cy - raduis);
        }

        int bottom() {
            return (int) (cy + raduis);
        }
    }
}
