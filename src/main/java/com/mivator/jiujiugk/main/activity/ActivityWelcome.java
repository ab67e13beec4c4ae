/*
 * Splash screen that shows a welcome image and then opens Activity_NewMain. With a network
 * connection the image is downloaded and the jump is delayed 3000 ms, and without one the jump
 * happens at once. The jump is a message to mHandler that onStart schedules and onStop cancels, so
 * it happens only while the screen is visible.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;

/**
 * 欢迎界面
 */
public class ActivityWelcome extends Activity {
	private ImageView mIV_wel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
		// Translucent status and navigation bars require API 19 or later, so older devices keep
		// the normal bars.
		if (Build.VERSION.SDK_INT >= 19) {
			// 设置透明状态栏,这样才能让 ContentView 向上
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}

	@Override
	protected void onStop() {
		// Drop the pending jump; onStart schedules it again when the screen returns.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	private void initView() {
		// The layout also holds a pager, dot row and skip button; this screen hides them and uses
		// only the single image.
		findViewById(R.id.btn_skip).setVisibility(View.GONE);
		findViewById(R.id.vp_welcome).setVisibility(View.GONE);
		findViewById(R.id.ll_welcome_dot).setVisibility(View.GONE);
		mIV_wel = (ImageView) findViewById(R.id.iv_welcome);
		mIV_wel.setVisibility(View.VISIBLE);
	}

	/**
	 * 下载欢迎页
	 */
	private void loadData() {
		if (CommonMethod.isNetworkConnections(this)) {
			// 下载并显示欢迎页图片
			ImageLoader.getInstance().displayImage("http://www.medapp.example/uploads/qdy/jzy/1.png", mIV_wel);
			// 稍微延时, 让下载能看清
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
		// 无网络时
		else {
			mHandler.sendEmptyMessage(0);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 跳转到主界面
			startActivity(new Intent(ActivityWelcome.this, Activity_NewMain.class));
			// Finishing removes the splash from the back stack, so Back from the main screen does
			// not return here.
			finish();
		}
	};
}
