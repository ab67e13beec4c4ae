/*
 * Draws four layered translucent sine waves that scroll sideways and rise as progress grows.
 * onSizeChanged builds, for each wave, a fixed sine profile as one vertical line segment per pixel
 * column. onDraw then has resetPositonY shift each profile by that wave's x offset and lift it by
 * nowProgress. It draws the segments, advances the offsets, eases nowProgress toward the target
 * and posts a message 20 ms later that invalidates again, so drawing keeps looping once started.
 * setProgress sets the target and duration and requests a redraw.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.mivator.jiujiugk.common.CompatUtils;

public class WaveViewLogin extends View {

	// 波动颜色
	private final static int WAVE_PAINT_COLOR1 = 0xFF38CD69;
	/**
	 * All four colours share one green and differ only in alpha.
	 */
	private final static int WAVE_PAINT_COLOR2 = 0x6638CD69;
	private final static int WAVE_PAINT_COLOR3 = 0x3338CD69;
	private final static int WAVE_PAINT_COLOR4 = 0x2238CD69;
	// y = Asin(wx+b)+h ，这个公式里：w影响周期，A影响振幅，h影响y位置，b为初相；
	// 周期因子，将周期定为view总宽度
	private float mCycleFactorW;
	// 总宽度
	private int mTotalWidth;
	// 总高度
	private int mTotalHeight;
	// 波峰偏移量
	private static final int OFFSET_Y = 0;
	// x轴平移速度
	private static final int TRANSLATE_X_SPEED_1 = 2;
	/**
	 * Pixels moved per frame, after conversion from dp in the constructor; frames are about 20 ms
	 * apart.
	 */
	private static final int TRANSLATE_X_SPEED_2 = 1;
	private static final int TRANSLATE_X_SPEED_3 = 3;
	private static final int TRANSLATE_X_SPEED_4 = 4;
	/**
	 * Sine amplitudes in px, also subtracted in the lift. At progress 1, wave 4's y becomes 60 -
	 * 60·sin, spanning 0 to 120, so its crest just reaches the top.
	 */
	private static final float STRETCH_FACTOR_1 = 30;
	private static final float STRETCH_FACTOR_2 = 35;
	private static final float STRETCH_FACTOR_3 = 50;
	private static final float STRETCH_FACTOR_4 = 60;

	/**
	 * nowProgress is the fraction drawn, progress the target fraction and continueTime the easing
	 * time in ms.
	 */
	private float nowProgress = 0;
	private float progress = 1;
	private int continueTime = 0;

	public WaveViewLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
		mXOffsetSpeed1 = CompatUtils.dp2px(context, TRANSLATE_X_SPEED_1);
		mXOffsetSpeed2 = CompatUtils.dp2px(context, TRANSLATE_X_SPEED_2);
		mXOffsetSpeed3 = CompatUtils.dp2px(context, TRANSLATE_X_SPEED_3);
		mXOffsetSpeed4 = CompatUtils.dp2px(context, TRANSLATE_X_SPEED_4);
		mWavePaint1 = new Paint();
		mWavePaint1.setAntiAlias(true);
		// 设置波的填充样式
		mWavePaint1.setStyle(Paint.Style.FILL);
		mWavePaint1.setColor(WAVE_PAINT_COLOR1);
		mWavePaint2 = new Paint();
		mWavePaint2.setAntiAlias(true);
		mWavePaint2.setStyle(Paint.Style.FILL);
		mWavePaint2.setColor(WAVE_PAINT_COLOR2);
		mWavePaint3 = new Paint();
		mWavePaint3.setAntiAlias(true);
		mWavePaint3.setStyle(Paint.Style.FILL);
		mWavePaint3.setColor(WAVE_PAINT_COLOR3);
		mWavePaint4 = new Paint();
		mWavePaint4.setAntiAlias(true);
		mWavePaint4.setStyle(Paint.Style.FILL);
		mWavePaint4.setColor(WAVE_PAINT_COLOR4);
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public void setProgress(float progress, int continueTime) {
		this.progress = progress;
		this.continueTime = continueTime;
		// postInvalidate can be called from any thread.
		WaveViewLogin.this.postInvalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(mDrawFilter);
		resetPositonY();
		// drawLines reads four floats per segment (x0, y0, x1, y1); each column runs from the wave
		// height down to the bottom, filling the area beneath. Wave 4 goes first so the opaque
		// wave 1 is painted on top.
		canvas.drawLines(mResetYPositions4, mWavePaint4);
		canvas.drawLines(mResetYPositions3, mWavePaint3);
		canvas.drawLines(mResetYPositions2, mWavePaint2);
		canvas.drawLines(mResetYPositions1, mWavePaint1);
		// 改变各条波的偏移量
		mXOffset1 += mXOffsetSpeed1;
		mXOffset2 += mXOffsetSpeed2;
		mXOffset3 += mXOffsetSpeed3;
		mXOffset4 += mXOffsetSpeed4;
		// 如果已经移动到结尾处，则重头记录
		if (mXOffset1 >= mTotalWidth)
			mXOffset1 = 0;

		// Wave 1 wraps at the width and the others just past it; the modulo in resetPositonY keeps
		// an offset equal to the width in range.
		if (mXOffset2 > mTotalWidth)
			mXOffset2 = 0;

		if (mXOffset3 > mTotalWidth)
			mXOffset3 = 0;

		if (mXOffset4 > mTotalWidth)
			mXOffset4 = 0;

		// The target is split into continueTime/20 steps, one per frame: progress 1 over 1000 ms
		// adds 0.02 per frame for 50 frames. Durations under 20 ms jump in one step.
		nowProgress = nowProgress + progress / (continueTime / 20 > 0 ? continueTime / 20 : 1);
		// If the target was lowered below nowProgress, this snaps straight down to it.
		nowProgress = nowProgress >= progress ? progress : nowProgress;
		// Every draw schedules the next one, so the animation runs as long as the view keeps
		// drawing.
		handler.sendEmptyMessageDelayed(0, 20);
	}

	/**
	 * Rewrites only each segment's top y (index 4·column+1), moved offset columns along with
	 * wraparound: width 100, offset 10, i 95 gives (105·4+1)%400 = 21, column 5. Because x values
	 * are stored right to left, growing offsets move the waves left.
	 */
	private void resetPositonY() {
		for (int i = 0; i < mTotalWidth; i++) {
			mResetYPositions1[((mXOffset1 + i) * 4 + 1) % (mTotalWidth * 4)] = mYPositions1[i * 4 + 1] - (mTotalHeight - STRETCH_FACTOR_1) * nowProgress;
			mResetYPositions2[((mXOffset2 + i) * 4 + 1) % (mTotalWidth * 4)] = mYPositions2[i * 4 + 1] - (mTotalHeight - STRETCH_FACTOR_2) * nowProgress;
			mResetYPositions3[((mXOffset3 + i) * 4 + 1) % (mTotalWidth * 4)] = mYPositions3[i * 4 + 1] - (mTotalHeight - STRETCH_FACTOR_3) * nowProgress;
			mResetYPositions4[((mXOffset4 + i) * 4 + 1) % (mTotalWidth * 4)] = mYPositions4[i * 4 + 1] - (mTotalHeight - STRETCH_FACTOR_4) * nowProgress;
		}
	}

	private int mXOffset1;
	private int mXOffset2;
	private int mXOffset3;
	private int mXOffset4;
	private int mXOffsetSpeed1;
	private int mXOffsetSpeed2;
	private int mXOffsetSpeed3;
	private int mXOffsetSpeed4;
	private Paint mWavePaint1;
	private Paint mWavePaint2;
	private Paint mWavePaint3;
	private Paint mWavePaint4;
	private DrawFilter mDrawFilter;

	/**
	 * 保存左右滚动的y
	 */
	private float[] mYPositions1;
	private float[] mYPositions2;
	private float[] mYPositions3;
	private float[] mYPositions4;
	private float[] mResetYPositions1;
	private float[] mResetYPositions2;
	private float[] mResetYPositions3;
	private float[] mResetYPositions4;
	/**
	 * Created without a Looper, so it posts to the thread that builds the view; each message just
	 * triggers another redraw.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			postInvalidate();
		}
	};

	/*
	 * 实例化各个参数
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTotalWidth = w;
		mTotalHeight = h;
		mYPositions1 = new float[mTotalWidth * 4];
		mYPositions2 = new float[mTotalWidth * 4];
		mYPositions3 = new float[mTotalWidth * 4];
		mYPositions4 = new float[mTotalWidth * 4];
		mResetYPositions1 = new float[mTotalWidth * 4];
		mResetYPositions2 = new float[mTotalWidth * 4];
		mResetYPositions3 = new float[mTotalWidth * 4];
		mResetYPositions4 = new float[mTotalWidth * 4];
		// One full sine period spans the view width.
		mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

		for (int i = 0; i < mTotalWidth; i++) {
			int reverseIndex = mTotalWidth - 1 - i;
			mYPositions1[reverseIndex * 4 + 0] = i;
			// The added 120, 50 and 20 push waves 1 to 3 lower; where y exceeds the height the
			// segment lies below the view and nothing shows, so at zero progress wave 1 is hidden.
			mYPositions1[reverseIndex * 4 + 1] = (float) (mTotalHeight + 120 - (STRETCH_FACTOR_1 * Math.sin(mCycleFactorW * i) + OFFSET_Y));
			mYPositions1[reverseIndex * 4 + 2] = i;
			// The bottom endpoint of every segment stays at the view's bottom edge.
			mYPositions1[reverseIndex * 4 + 3] = mTotalHeight;
			mYPositions2[reverseIndex * 4 + 0] = i;
			mYPositions2[reverseIndex * 4 + 1] = (float) (mTotalHeight + 50 - (STRETCH_FACTOR_2 * Math.sin(mCycleFactorW * i) + OFFSET_Y));
			mYPositions2[reverseIndex * 4 + 2] = i;
			mYPositions2[reverseIndex * 4 + 3] = mTotalHeight;
			mYPositions3[reverseIndex * 4 + 0] = i;
			mYPositions3[reverseIndex * 4 + 1] = (float) (mTotalHeight + 20 - (STRETCH_FACTOR_3 * Math.sin(mCycleFactorW * i) + OFFSET_Y));
			mYPositions3[reverseIndex * 4 + 2] = i;
			mYPositions3[reverseIndex * 4 + 3] = mTotalHeight;
			mYPositions4[reverseIndex * 4 + 0] = i;
			mYPositions4[reverseIndex * 4 + 1] = (float) (mTotalHeight - (STRETCH_FACTOR_4 * Math.sin(mCycleFactorW * i) + OFFSET_Y));
			mYPositions4[reverseIndex * 4 + 2] = i;
			mYPositions4[reverseIndex * 4 + 3] = mTotalHeight;
		}
		// The copies give the working arrays the x and bottom-y values that resetPositonY never
		// rewrites.
		System.arraycopy(mYPositions1, 0, mResetYPositions1, 0, mTotalWidth * 4);
		System.arraycopy(mYPositions2, 0, mResetYPositions2, 0, mTotalWidth * 4);
		System.arraycopy(mYPositions3, 0, mResetYPositions3, 0, mTotalWidth * 4);
		System.arraycopy(mYPositions4, 0, mResetYPositions4, 0, mTotalWidth * 4);
	}

}
