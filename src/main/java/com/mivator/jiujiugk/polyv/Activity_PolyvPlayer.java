/*
 * Plays one video by id in a player that can flip between landscape full-screen and a 4:3 portrait
 * box. onCreate reads the "vid" extra, measures the display, then wires the video view, its
 * buffering indicator and a media controller, and starts playback in landscape. mStopPosition is
 * shared state: it is saved on pause and on each orientation switch, and the prepared listener
 * seeks back to it. Leaving by Back needs two presses within 2000 ms.
 */
package com.mivator.jiujiugk.polyv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.video.PolyvMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Activity_PolyvPlayer extends Activity {

	private RelativeLayout mRL_player;
	private IjkVideoView mIVV_player;
	private PolyvMediaController mMediaController;
	private ProgressBar mPB_loading;
	
	/**
	 * Stays null when the launching intent carries no extras.
	 */
	private String mVid;
	
	/**
	 * Playback position in ms; written by onPause and both orientation switches, read only in the
	 * prepared listener.
	 */
	private int mStopPosition;
	
	/**
	 * Measured once in initView, in whatever orientation the activity has at creation, and reused
	 * by both layout switches.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	
	/**
	 * 视频比例为4:3
	 * 视频高为视频宽除以4/3
	 */
	private int mVideoHeight_adjust;
	
	private boolean mIsFullScreen = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_polyv_player);
		
		Bundle tBundle;
		tBundle = this.getIntent().getExtras();
		if(tBundle != null){
			mVid = tBundle.getString("vid");
		}
		
		// Order matters: initView finds the views and measures the window, and the two later calls
		// dereference those fields.
		initView();
		initIjkVideoView();
		initMediaController();
	}

	private void initView() {
		Point tOutSize = new Point();

		WindowManager tWM = this.getWindowManager();
		tWM.getDefaultDisplay().getSize(tOutSize);
		mWindowWidth = tOutSize.x;
		mWindowHeight = tOutSize.y;
		Log.d("test", "" + mWindowWidth);
		
		float tWidthPreHeight = 4/3f;
		// Example: a 1080-wide window gives 1080 / 1.333 = 810; a 1001-wide one gives 750.75,
		// rounded up to 751.
		mVideoHeight_adjust = (int) Math.ceil(mWindowWidth/tWidthPreHeight);
		
		mIVV_player = (IjkVideoView) this.findViewById(R.id.ivv_polyv_player);
		mRL_player = (RelativeLayout) this.findViewById(R.id.rl_polyv_player);
		mPB_loading = (ProgressBar) this.findViewById(R.id.pb_polyv_loading);
	}

	private void initIjkVideoView(){
		mIVV_player.setMediaBufferingIndicator(mPB_loading);
		mIVV_player.setVideoLayout(1);
		
		mIVV_player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mediaPlayer) {
				// A zero position, as on the first prepare, skips the seek so playback starts at
				// the beginning.
				if (mStopPosition > 0)
					mIVV_player.seekTo(mStopPosition);
			}
		});
		
		mIVV_player.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
			@Override
			public void onStatus(int status) {
			}
		});
		
		mIVV_player.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
			@Override
			public boolean onVideoPlayError(IjkVideoView.ErrorReason e) {
				return false;
			}
		});
	}
	
	private void initMediaController(){
		mMediaController = new PolyvMediaController(this, false);
		mMediaController.setIjkVideoView(mIVV_player);
		mMediaController.setAnchorView(mIVV_player);
		mIVV_player.setMediaController(mMediaController);

		// Layout and orientation are set before the vid is assigned and playback started.
		changeToLandscape();
		mIVV_player.setVid(mVid);
		mIVV_player.start();
		// Each board callback switches to the opposite orientation, so the controller button
		// toggles between the two layouts.
		mMediaController.setOnBoardChangeListener(new PolyvMediaController.OnBoardChangeListener(){
			@Override
			public void onLandscape() {
				changeToPortrait();
			}

			@Override
			public void onPortrait() {
				changeToLandscape();
			}} );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIVV_player.pause();
		// Pause first so the saved position is where playback actually stopped; the prepared
		// listener seeks back to it.
		mStopPosition = mIVV_player.getCurrentPosition();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards teardown when the view was never found.
		if (mIVV_player != null) {
			mIVV_player.stopPlayback();
			mIVV_player.release(true);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the video layout after rotation and hides the controller.
		mIVV_player.setVideoLayout(1);
		mMediaController.hide();
	}
	
	private long mExitTime = 0;
	
	@Override
	public void onBackPressed() {
        // First press, or any press more than 2000 ms after the last, only shows a toast and
        // records the time. Example: a press at 10000 ms shows the toast; one at 11500 ms (gap
        // 1500) exits; one at 12500 ms (gap 2500) shows the toast again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast tToast = Toast.makeText(Activity_PolyvPlayer.this, "再按一次退出播放", Toast.LENGTH_SHORT);
            tToast.setGravity(Gravity.CENTER, 0, 0);
            tToast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Full-screen is cleared before the activity finishes.
            CommonMethod.fullScreen(Activity_PolyvPlayer.this, false);
            super.onBackPressed();
        }
	}

	public void changeToLandscape() {
		 // Width and height are swapped, so a 1080x1920 measurement gives a 1920-wide, 1080-tall
		 // box filling the landscape screen.
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWindowHeight, mWindowWidth);
		 mRL_player.setLayoutParams(params);
		 // Saved before the orientation request so a later prepare can resume from here.
		 mStopPosition = mIVV_player.getCurrentPosition();
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 CommonMethod.fullScreen(Activity_PolyvPlayer.this, true);
		 mIsFullScreen = true;
	 }
	
	public void changeToPortrait() {
		// Full window width with 4:3 height, e.g. 1080 x 810.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWindowWidth, mVideoHeight_adjust);
		mRL_player.setLayoutParams(params);
		mStopPosition = mIVV_player.getCurrentPosition();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CommonMethod.fullScreen(Activity_PolyvPlayer.this, false);
		mIsFullScreen = false;
	}
}
