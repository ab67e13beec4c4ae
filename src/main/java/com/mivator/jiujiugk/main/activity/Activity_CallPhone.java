/*
 * Plays a looping call animation once the window first gains focus: the phone image swings, then
 * an arrow frame animation plays, then the user and patient images swing together, then a 2 s
 * pause before the phone starts again. Two RotateAnimations, one tilting left and one tilting
 * right, chain into each other through their end listeners. mCurrentMoveView picks which views
 * move, and mCount counts left tilts so the phase switches after five. The call button only shows
 * a toast.
 */
package com.mivator.jiujiugk.main.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.ActivityBase;

// 拨打电话动画界面
public class Activity_CallPhone extends ActivityBase implements View.OnClickListener {
	/** 每次动画持续时间 */
	private static final int ANIMATION_DURATION = 60;
	/** 左倾角度 */
	private static final float DEGREE_0 = 10;
	/** 右倾角度 */
	private static final float DEGREE_1 = -10;
	/** 摆动次数 */
	private int mCount = 0;
	/** 当前移动的view */
	private int mCurrentMoveView = 0;
	/** 导医view */
	private ImageView miv_user;
	/** 患者view */
	private ImageView miv_patient;
	/** 箭头view */
	private ImageView miv_arrow;
	/** 箭头动画 */
	private AnimationDrawable mAnimArrow;
	/** 箭头动画的持续时间 */
	private int mArrowAnimDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_phone);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    // mAnimArrow is set in initView, so setup and the animation loop run only on the first
	    // focus gain and later focus changes do nothing. Waiting for focus lets startAnimation
	    // read the phone image's measured size.
	    if (hasFocus && mAnimArrow == null) {
	    	initView();
	    }
	}
	
	/**
	 * 初始化数据
	 */
	private void initView() {
		ImageView iv_phone = (ImageView)findViewById(R.id.iv_phone);
		miv_user = (ImageView)findViewById(R.id.iv_user);
		miv_patient = (ImageView)findViewById(R.id.iv_patient);
		miv_arrow = (ImageView)findViewById(R.id.iv_arrow);
		
        mAnimArrow = (AnimationDrawable) miv_arrow.getBackground();
        // 获取箭头动画的持续时间
        for (int i = 0; i < mAnimArrow.getNumberOfFrames(); i++) {
        	// Adds each frame's time; frames of 100, 100 and 150 ms give a 350 ms delay.
        	mArrowAnimDuration += mAnimArrow.getDuration(i);
        }
		
		findViewById(R.id.btn_call_phone).setOnClickListener(this);
		
		startAnimation(iv_phone);
	}
	
	/**
	 * 电话、用户、患者图片左右摇摆的动画，来回摆动5次，然后停止2s。循环播放
	 */
	private void startAnimation(final View v) {
		// Measured sizes give the pivot in the view's own coordinates; for a 120 by 80 image the
		// pivot is (60, 40).
		float iconHeight = v.getMeasuredHeight();
		float iconWidth = v.getMeasuredWidth();
		
		// 旋转点为图片中心
		float centerX = iconWidth / 2;
		float centerY = iconHeight / 2;
		
		// mra turns from 10 to -10 degrees and mrb turns back, and each end listener starts the
		// other, so the pair keeps swinging.
		final RotateAnimation mra = new RotateAnimation(DEGREE_0, DEGREE_1, centerX, centerY);
		final RotateAnimation mrb = new RotateAnimation(DEGREE_1, DEGREE_0, centerX, centerY);
		mra.setDuration(ANIMATION_DURATION);
		mrb.setDuration(ANIMATION_DURATION);
		
		// 左倾动画监听
		mra.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the end of a left tilt is counted, so the count tracks swings rather than
				// single tilts.
				mCount ++;
				
				// 左倾完毕重置动画
				mra.reset();
				
				// 第一个动画
				if (0 == mCurrentMoveView) {
					
					// Below five, swing back to the right; on the fifth count the phone stops and
					// phase 1 begins.
					if (mCount < 5) {
						v.startAnimation(mrb);
					} else {
						// 切换到第二步动画
						mCurrentMoveView ++;
						
						mCount = 0;
						
						// 箭头动画开始
						miv_arrow.setBackgroundDrawable(null);
						// Clearing and reloading the background gives an AnimationDrawable from
						// the resource, which is then started.
						miv_arrow.setBackgroundResource(R.drawable.anim_call_phone);
						mAnimArrow = (AnimationDrawable) miv_arrow.getBackground();
						mAnimArrow.start();
						
						// 延时后，用户向左侧倾斜
						Handler handler = new Handler();
			    		// The user image starts swinging only after the arrow has played its
			    		// frames once, using the duration summed in initView.
			    		handler.postDelayed(new Runnable() {
			    			
			    			@Override
			    			public void run() {
			    				miv_user.startAnimation(mra);
			    			}
			    		}, mArrowAnimDuration);
					}
				} else if (1 == mCurrentMoveView) {
					// The user and patient pair also swings until five left tilts are counted,
					// then control returns to phase 0.
					if (mCount < 5) {
						// 同时播放患者和用户两个向右摇摆的动画
						miv_user.startAnimation(mrb);
						miv_patient.startAnimation(mrb);
					} else {
						// 切换到第一步动画
						mCurrentMoveView = 0;
						
						mCount = 0;
						
						// 延时后，电话向左侧倾斜
						v.postDelayed(new Runnable() {
			    			
			    			@Override
			    			public void run() {
			    				v.startAnimation(mra);
			    			}
			    		}, 2000);
					}
				}
			}
		});
		
		// 右倾动画监听
		mrb.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 右倾完毕再次置动画
				mrb.reset();
				
				// 第一个动画时
				if (0 == mCurrentMoveView) {
					// 电话向左倾斜
					v.startAnimation(mra);
				} 
				// 用户和患者的动画
				else if (1 == mCurrentMoveView) {
					// 患者和用户都往左侧倾斜
					miv_user.startAnimation(mra);
					miv_patient.startAnimation(mra);
				}
			}
		});
		v.startAnimation(mra);
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call_phone:
			// The call button shows a fixed toast text and places no call.
			CommonMethod.showToast(mContext, "123213213");
			break;

		default:
			break;
		}
	}
}
