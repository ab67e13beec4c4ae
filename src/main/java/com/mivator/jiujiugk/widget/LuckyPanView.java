/*
 * Draws a prize wheel on a transparent SurfaceView from a background drawing loop and spins it so
 * that it comes to rest on a chosen sector. setPrize copies the prize data, loads the images on a
 * pool thread and starts the loop, which calls doDraw about every 50 ms. Each frame paints the
 * rim, twelve lights, the coloured sectors with their icons and the centre arrow, then advances
 * mStartAngle by mSpeed. startLuckPan picks a starting speed from the target position, and
 * stopLuckPan zeroes the angle and turns on deceleration. When the speed reaches zero, the
 * OnStopListener receives that position.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPrize;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreadHelper;

import java.util.ArrayList;

public class LuckyPanView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * SurfaceHolder
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * 与SurfaceHolder绑定的Canvas
     */
    private Canvas mCanvas;
    /**
     * 用于绘制的线程
     */
    private Thread mThread;
    /**
     * 线程的控制开关
     */
    private volatile boolean isRunning;
    /**
     * 奖项
     */
    private String[] mStrs = new String[]{"相机", "iPhone", "恭喜发财", "杂志", "数据线", "再来一次"};
    /**
     * 图片
     */
    private String[] mImgs;
    /**
     * 图片Bitmap
     */
    private Bitmap[] mImgsBitmap;
    /**
     * 每个奖项对应的颜色
     */
    private int[] mColors = new int[]{0xFFFF5858, 0xFFFF6666, 0xFFFF5858,
            0xFFFF6666, 0xFFFF5858, 0xFFFF6666,};
    /**
     * 奖项item数量
     */
    private int mItemCount = 6;
    /**
     * 整个盘块的范围
     */
    private RectF mRange;
    /**
     * 整个盘块的直径
     */
    private int mRadius;
    /**
     * 绘制盘快的画笔
     */
    private Paint mArcPaint;
    /**
     * 绘制文本的画笔
     */
    private Paint mTextPaint;
    /**
     * 滚动的速度
     */
    private double mSpeed;
    /**
     * Rotation in degrees added to every sector and light position; each frame adds mSpeed to it,
     * and stopLuckPan resets it to 0 so the deceleration that follows starts from a known angle.
     */
    private volatile float mStartAngle = 0;
    /**
     * 是否应该结束
     */
    private boolean isShouldEnd;

    /**
     * 转盘的中心位置
     */
    private int mCenter;
    /**
     * 整个控件的padding
     */
    private int mPadding;


    /**
     * 转盘停止的监听接口
     */
    public interface OnStopListener {
        /**
         * Receives the stopPostion given to startLuckPan, and is called from doDraw on whichever
         * thread is drawing.
         */
        void onStop(int position);
    }

    private OnStopListener mStopListener;

    /**
     * 盘点停止的位置点
     */
    private int mStopPostion;
    /**
     * 中心按钮图标
     */
    private Bitmap mBpArrow;

    /**
     * 字体大小
     */
    private float mTextSize;
    /**
     * 中心图片大小，以dip为单位
     */
    private float mArrowSize;
    /**
     * Set by stopLuckPan and cleared just before onStop fires, so the listener runs once per stop
     * and not while the wheel merely sits at speed zero before any spin.
     */
    private boolean mIsStoped;
    private View.OnClickListener mStartListener;

    public LuckyPanView(Context context) {
        super(context);
        init(context, null);
    }

    public LuckyPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LuckyPanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Text and arrow sizes are converted from sp and dp to pixels once here; the paints and mRange
     * are built later in surfaceCreated, after the view has been measured.
     */
    private void init(Context context, AttributeSet attrs) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        mArrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());

        mSurfaceHolder = getHolder();// 初始化
        mSurfaceHolder.addCallback(this);// 回调
        setFocusable(true);// 可获得焦点
        setFocusableInTouchMode(true);
        // 设置背景透明
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Together with the translucent format, this places the surface over the window, so frames
        // cleared to transparent show the content behind the view outside the wheel.
        setZOrderOnTop(true);
        mBpArrow = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_go);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller measured side; mRadius then holds the wheel's diameter
        // inside the horizontal padding, e.g. a 600 px square with 20 px padding gives mRadius 560
        // and mCenter 300.
        int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mRadius = width - getPaddingLeft() - getPaddingRight();
        // Only the left padding is kept; drawText(String) uses it as the x position where its text
        // starts.
        mPadding = getPaddingLeft();
        mCenter = width / 2;
        setMeasuredDimension(width, width);
    }

    /**
     * Runs on a pool thread until isRunning turns false, drawing about 20 frames a second: a frame
     * that takes 12 ms is followed by a 38 ms sleep, and one over 50 ms is followed at once by the
     * next.
     */
    private void drawRunnable() {
        while (isRunning) {
            long startTime = System.currentTimeMillis();
            doDraw();// 进行ui绘制在canvas上面
            long endTime = System.currentTimeMillis();
            if (endTime - startTime < 50) {
                try {
                    // An interrupted sleep is ignored; only isRunning ends the loop.
                    Thread.sleep(50 - (endTime - startTime));// 绘制频率太快了，会超出人眼的极限
                } catch (Exception e) {
                }
            }
        }
    }

    private void doDraw() {
        try {
            // lockCanvas gives null while the surface is not ready; the frame then draws and posts
            // nothing.
            mCanvas = mSurfaceHolder.lockCanvas();
            if (mCanvas != null) {
                // 绘制背景透明色
                mCanvas.drawColor(BASE_BACKGROUND);
                // 绘制盘块外圈背景
                mArcPaint.setColor(0xFFFF6664);
                // The rim reaches 20 px past the sectors: with mRadius 560 its radius is 300,
                // touching the edge of a 600 px view, and the lights at 290 px sit just inside it.
                mCanvas.drawCircle(mCenter, mCenter, mRadius / 2 + 20, mArcPaint);
                float backLightSize = mRadius / 2 + 10;

                // 绘制背景亮点
                mArcPaint.setColor(0xFFFFFF00);
                // 目前设定的是间隔30度
                for (int i = 0; i < 12; i++) {
                    // 位置弧度 (360 - (搭配背景图片，使点对齐扇形边界) i * 30 + mStartAngle (当前转动的角度)) * π / 180
                    double position = (360 - (i * 30) + mStartAngle) * Math.PI / 180;
                    // 点的每个点横坐标 = 背景总半径 - 亮点的大小 * cos(位置弧度)
                    float xPosition = (float) (mCenter - backLightSize * (Math.cos(position)));
                    // 点的每个点纵坐标 = 背景总半径 - 亮点的大小 * sin(位置弧度)
                    float yPosition = (float) (mCenter - backLightSize * (Math.sin(position)));
                    // Adding mStartAngle to each dot's angle makes the twelve lights, 30 degrees
                    // apart, turn together with the sectors.
                    mCanvas.drawCircle(xPosition, yPosition, 6, mArcPaint);
                }

                float tmpAngle = mStartAngle;
                // 360 / 6 gives 60 degrees per sector, computed as integer division.
                float sweepAngle = 360 / mItemCount;

                // 绘制每个盘块
                for (int i = 0; i < mItemCount; i++) {

                    // Sector i starts at mStartAngle + i * sweepAngle, in canvas degrees measured
                    // clockwise from the 3 o'clock direction.
                    mArcPaint.setColor(mColors[i]);

                    //在矩形上进行扇形的绘制，useCenter为true时包含扇形弧度和对应中心，否则只绘制弧线本身
                    // arc(RectF rect, float startAngle, float sweepAngle, boolean useCenter, Paint paint)
                    //参数1：绘制扇形的正切矩形区域，注意，虽然说是矩形，其实是正方形，毕竟是圆的
                    //参数2：扇形的开始角度value
                    //参数3：扇形的角度长度value
                    //参数4：是否包含中心
                    //参数5：绘图的画笔
                    mCanvas.drawArc(mRange, tmpAngle, sweepAngle, true, mArcPaint);

                    // 绘制该盘块的图标
                    drawIcon(tmpAngle, mImgsBitmap != null ? mImgsBitmap[i] : null);

                    tmpAngle += sweepAngle;
                }

                // 绘制箭头
                int left = (int) (-mArrowSize);
                // The arrow bitmap is scaled into a square of side 2 * mArrowSize centred on the
                // origin, which the translate below moves to the wheel centre; it is drawn last so
                // it lies on top, and the shapes drawn earlier still use untranslated coordinates.
                int top = (int) mArrowSize;
                Rect rect = new Rect(left, left, top, top);

                //将平面中心定向到平面圆心
                mCanvas.translate(mCenter, mCenter);
                //在矩形框中绘制箭头
                mCanvas.drawBitmap(mBpArrow, null, rect, null);

                // The angle and speed update holds the same monitor as startLuckPan, so a new
                // speed is never set halfway through this step.
                synchronized (this) {
                    // 每次绘制后按当前速度推进转动角度
                    mStartAngle += mSpeed;

                    // 如果stop的话，每次速度减1  
                    if (isShouldEnd) {
                        // Each frame after stopLuckPan takes 1 off the speed: a speed of 57.5 adds
                        // 57.5 + 56.5 + ... + 0.5, which is 1682 degrees over 58 frames.
                        mSpeed -= 1;
                    }
                    // 停止在一个位置 
                    if (mSpeed <= 0) {
                        // Clamping to zero keeps the wheel still on later frames, and clearing
                        // isShouldEnd lets the next spin run at constant speed until it is stopped
                        // again.
                        mSpeed = 0;
                        isShouldEnd = false;
                        if (mIsStoped) {
                            mIsStoped = false;
                            if (mStopListener != null) {
                                // Runs on the drawing thread while holding this view's monitor, so
                                // any views it changes must be updated from the UI thread.
                                mStopListener.onStop(mStopPostion);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // The canvas is posted even when a drawing step throws, so the surface is not left
            // locked.
            if (mCanvas != null) {
                // 每次不为空的话就进行绘制刷新
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    /**
     * 开始绘制文本的方法，是可人为控制的
     *
     * @param str 绘制显示的字符串
     */
    public void drawText(String str) {

        // Draws a single frame of white text on a cleared surface, with its baseline at (mPadding,
        // mCenter); if the drawing loop is running, its next frame paints over this text within
        // about 50 ms, and before surfaceCreated the missing paint makes the call draw nothing.
        try {
            // 获得canvas对象
            mCanvas = mSurfaceHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawColor(BASE_BACKGROUND);
                mTextPaint.setColor(0xFFFFFFFF);
                mCanvas.drawText(str, mPadding, mCenter, mTextPaint);
            }
        } catch (Exception e) {
        } finally {
            if (null != mSurfaceHolder && mCanvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);// 当前的新内容添加到mSurfaceHolder中
            }
        }
    }

    /**
     * Fully transparent, so each cleared frame keeps the area outside the wheel see-through.
     */
    private static final int BASE_BACKGROUND = 0x00000000;

    /**
     * 消息【文本】的绘制
     *
     * @param startAngle 每次绘制开始的角度
     * @param sweepAngle 每次绘制的角度
     * @param string     绘制的字符串
     */
    private void drawText(float startAngle, float sweepAngle, String string) {
        mTextPaint.setColor(0xFFFFFFFF);
        // 沿扇形弧线绘制文字的路径
        Path path = new Path();
        path.addArc(mRange, startAngle, sweepAngle);
        // hOffset centres the text along the sector's arc: half the arc length, pi * diameter /
        // count / 2, minus half the text width. With mRadius 560 and 6 items the half arc is about
        // 146.6 px, so 80 px of text starts about 106.6 px in. vOffset, 280 / 6 = 46 px by integer
        // division, shifts the text off the arc line.
        float textWidth = mTextPaint.measureText(string);
        //算出文字对应的x轴偏差值
        float hOffset = (float) (mRadius * Math.PI / mItemCount / 2 - textWidth / 2);
        //算出文本对应的y轴偏差值
        float vOffset = mRadius / 2 / 6;

        mCanvas.drawTextOnPath(string, path, hOffset, vOffset, mTextPaint);
    }

    /**
     * 指图标的绘制【图片】
     *
     * @param startAngle 每次绘制开始的角度
     * @param bitmap     绘制的图片Bitmap
     */
    private void drawIcon(float startAngle, Bitmap bitmap) {
        // A null bitmap, for example an image still downloading, is skipped, so that sector shows
        // only its colour until the image arrives.
        if (bitmap != null) {
            // 设置图片的宽度为直径的1/5
            int imgWidth = mRadius / 5;
            //这里是取每一个转盘块的中间位置
            float angle = (float) ((startAngle + 30) * (Math.PI / 180));

            // The +30 degrees is half of a 60-degree sector and points at the sector's middle; the
            // icon centre lies mRadius / 3 from the centre, e.g. 186 px for mRadius 560, inside a
            // square mRadius / 5 = 112 px wide.
            int x = (int) (mCenter + mRadius / 3 * Math.cos(angle));
            int y = (int) (mCenter + mRadius / 3 * Math.sin(angle));

            // 确定绘制图片的位置
            Rect rect = new Rect(x - imgWidth / 2, y - imgWidth / 2,
                    x + imgWidth / 2, y + imgWidth / 2);

            // 将整张图片缩放绘制到目标矩形内
            mCanvas.drawBitmap(bitmap, null, rect, null);
        }

    }

    /**
     * Chooses a speed so that, once stopLuckPan starts the deceleration from angle 0, the wheel
     * turns four full circles plus a target angle between 270 - (p + 1) * 60 + 10 and 40 degrees
     * more. At that rest angle sector p starts between 220 and 260 degrees, so the 270-degree line
     * falls at least 10 degrees inside it.
     */
    public synchronized void startLuckPan(int stopPostion) {
        mIsStoped = false;
        mStopPostion = stopPostion;
        //取出每一个区间块所占的角度值
        float itemAngle = 360 / mItemCount;
        //计算出该选项位置的范围
        float itemFrom = 270 - (stopPostion + 1) * itemAngle + 10;
        float itemTo = itemFrom + itemAngle - 20;
        itemFrom += 1440;
        itemTo += 1440;
        // 停止后速度每帧减1，转过的总角度约为 v(v+1)/2，
        // 由此反解出初速度 v = (sqrt(1 + 8 * 角度) - 1) / 2，并在范围内随机取值
        float fromN = (float) ((Math.sqrt(1 + 8 * itemFrom) - 1) / 2);
        // For position 0 the target is 1660 to 1700 degrees, which gives speeds between about 57.1
        // and 57.8 degrees per frame.
        float toN = (float) ((Math.sqrt(1 + 8 * itemTo) - 1) / 2);
        mSpeed = fromN + Math.random() * (toN - fromN);
        // The wheel turns at this constant speed until stopLuckPan is called.
        isShouldEnd = false;
    }

    /**
     * Moves the wheel back to angle 0 on the next frame so that the deceleration distance chosen
     * by startLuckPan is measured from a fixed start. Called when the speed is already 0, it still
     * fires onStop on the next frame with the last stop position.
     */
    public void stopLuckPan() {
        mIsStoped = true;
        isShouldEnd = true;
        mStartAngle = 0;
    }

    /**
     * The paints and mRange are created here, so doDraw and drawText only draw after the surface
     * exists; mRange uses the left padding on both axes, e.g. (20, 20, 580, 580) for the sizes
     * above.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setDither(true);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(mTextSize);

        // 初始化盘块的范围
        mRange = new RectF(getPaddingLeft(), getPaddingLeft(),
                mRadius + getPaddingLeft(), mRadius + getPaddingLeft());
        // Draws one frame right away so the wheel appears before the loop's first frame.
        doDraw();
        // Only restarts a loop that setPrize created earlier and that surfaceDestroyed stopped;
        // the same Thread object is handed to the pool again as a Runnable.
        if (mThread != null && !isRunning) {
            isRunning = true;
            ThreadHelper.getThreadPool().execute(mThread);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // This ends the loop after its current frame. surfaceCreated starts it again once prizes
        // are set.
        isRunning = false;
    }

    /**
     * 设置奖项内容
     *
     * @param prize ArrayList<ModelPrize> 奖列表
     */
    public void setPrize(ArrayList<ModelPrize> prize) {
        // Names and image URLs are copied in list order, so entry i belongs to sector i.
        mImgs = null;
        mStrs = null;

        mImgs = new String[prize.size()];
        mStrs = new String[prize.size()];
        int i = 0;
        for (ModelPrize item : prize) {
            mImgs[i] = item.getImg();
            mStrs[i] = item.getName();
            i++;
        }

        // Bitmaps download on a pool thread and are stored one by one into the array that doDraw
        // reads, so icons appear in later frames as each download finishes; an empty URL leaves
        // its sector without an icon.
        mImgsBitmap = new Bitmap[mItemCount];
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mItemCount; i++) {
                    if (!TextUtils.isEmpty(mImgs[i])) {
                        mImgsBitmap[i] = CommonMethod.getBitmapByUrl(mImgs[i]);
                    } else {
                        mImgsBitmap[i] = null;
                    }
                }
            }
        });

        // The loop is started only once; a later call while it runs just swaps in the new data and
        // returns.
        mIsStoped = false;
        if (isRunning) {
            return;
        }
        isRunning = true;
        // A Thread object is built but run by the pool as a Runnable, so drawRunnable executes on
        // a pool thread; surfaceCreated runs it again after the surface comes back.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drawRunnable();
            }
        });
        // 开启线程
        ThreadHelper.getThreadPool().execute(mThread);

    }

    public void setOnStopListener(OnStopListener listener) {
        mStopListener = listener;
    }


}
