/*
 * Shows one video's details and plays it in an embedded player that switches between a 5:3
 * portrait box and landscape full screen. onCreate reads the video from the "polyv" extra,
 * measures the screen once, fills the text views and sets up the player and its controller. The
 * start button swaps the cover image for the player and starts playback by video id. mStopPosition
 * is saved on pause and on each orientation switch, and the player's prepared callback seeks back
 * to it. Touch moves on the scroll view slide the title bar out or back before the content
 * scrolls.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelPolyvVideo;
import com.mivator.jiujiugk.polyv.PolyvMediaController;
import com.mivator.jiujiugk.view.common.MyScrollView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Activity_PolyvInfo extends ActivityBase implements View.OnClickListener, View.OnTouchListener, MyScrollView.OnScrollChangedListener{
	/**
	 * Screen size measured once in initView; the landscape layout reuses these two values swapped.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	/**
	 * Portrait height of the player and cover box: the width divided by 5/3, rounded up, so a
	 * 1080-pixel width gives 648.
	 */
	private int mVideoHeight_adjust;
	
	private RelativeLayout mRL_player;
	private ProgressBar mPB_loading;
	private RelativeLayout mrl_image;
	private ImageView miv_image;
	private IjkVideoView mIVV_player;
	private PolyvMediaController mMediaController;
	private ModelPolyvVideo mPolyvVideo;
	private TextView mtv_title;
	private TextView mtv_name;
	private TextView mtv_provider;
	private TextView mtv_hosptial;
	private TextView mtv_desc;
	
	private String mVid;
	/**
	 * Last playback position, saved on pause and on each orientation switch; onPrepared seeks to
	 * it only when it is above zero.
	 */
	private int mStopPosition;
	/**
	 * True while in landscape full screen; decides what the back key does.
	 */
	private boolean mIsFullScreen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polyv_info);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mPolyvVideo = (ModelPolyvVideo) bundle.getSerializable("polyv");
			if(mPolyvVideo != null){
				mVid = mPolyvVideo.getVid();
			}
		}
		// Views must be bound before loadData fills them; initMediaController runs last because
		// changeToPortrait reads the player's position and resizes its container.
		initView();
		loadData();
		initIjkVideoView();
		initMediaController();
	}
	private void initView() {
		Point p = new Point();
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getSize(p);
		mWindowWidth = p.x;
		mWindowHeight = p.y;
		Log.d("test",mWindowWidth+"");
		float temp = (float) (5.0/3);
		mVideoHeight_adjust = (int) Math.ceil(mWindowWidth/temp);
		mIVV_player = (IjkVideoView) findViewById(R.id.ivv_polyvInfo_player);
		mRL_player = (RelativeLayout) findViewById(R.id.rl_polyvInfo_player);
		mPB_loading = (ProgressBar) findViewById(R.id.pb_polyvInfo_loading);
		findViewById(R.id.sv_polyvInfo_con).setOnTouchListener(this);
		((MyScrollView)findViewById(R.id.sv_polyvInfo_con)).setOnMyScrollChangedListener(this);
		mtv_title = (TextView) findViewById(R.id.tv_polyvInfo_title);
		mtv_name = (TextView) findViewById(R.id.tv_polyvInfo_author);
		mtv_provider = (TextView) findViewById(R.id.tv_polyvInfo_provider);
		mtv_hosptial = (TextView) findViewById(R.id.tv_polyvInfo_hospital);
		mtv_desc = (TextView) findViewById(R.id.tv_polyvInfo_desc);
		
		mrl_image = (RelativeLayout) findViewById(R.id.rl_polyvInfo_img);
		miv_image = (ImageView) findViewById(R.id.iv_polyvInfo_image);
		findViewById(R.id.iv_polyvInfo_start).setOnClickListener(this);
		findViewById(R.id.iv_polyvInfo_play).setOnClickListener(this);
		// The cover image box gets the same 5:3 portrait size as the player.
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(mWindowWidth, mVideoHeight_adjust);
		mrl_image.setLayoutParams(rlparams);
	}
	private void loadData() {
		if(mPolyvVideo != null){
			ImageLoader.getInstance().displayImage(mPolyvVideo.getVideopic(), miv_image);
			mtv_title.setText(mPolyvVideo.getTitle());
			mtv_name.setText(mPolyvVideo.getAuthor());
			mtv_provider.setText(mPolyvVideo.getAuthor());
			mtv_hosptial.setText(mPolyvVideo.getAuthororg());
			// The content is HTML markup, rendered as styled text.
			mtv_desc.setText(Html.fromHtml(mPolyvVideo.getContent()));
		}
	}
	
	private void initIjkVideoView() {
		mIVV_player.setMediaBufferingIndicator(mPB_loading);
		mIVV_player.setVideoLayout(1);
		mIVV_player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mediaPlayer) {
				// resume from the last saved position
				if(mStopPosition>0){
					mIVV_player.seekTo(mStopPosition);
				}
			}
		});
		mIVV_player.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
			@Override
			public void onStatus(int status) {
			}
		});
		mIVV_player.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
			@Override
			public boolean onVideoPlayError(IjkVideoView.ErrorReason reason) {
				return false;
			}
		});
		// The overlay play button is hidden while the video plays and shown on pause, so it works
		// as a resume control.
		mIVV_player.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {
			
			@Override
			public void onPlay() {
				findViewById(R.id.iv_polyvInfo_play).setVisibility(View.GONE);
			}
			
			@Override
			public void onPause() {
				findViewById(R.id.iv_polyvInfo_play).setVisibility(View.VISIBLE);
			}

			@Override
			public void onCompletion() {
			}
		});
	}
	private void initMediaController() {
		mMediaController = new PolyvMediaController(this, false);
		mMediaController.setIjkVideoView(mIVV_player);
		mMediaController.setAnchorView(mIVV_player);
		mIVV_player.setMediaController(mMediaController);
		// Starts in portrait with the player at its 5:3 size.
		changeToPortrait();
		// The callbacks are crossed: a landscape report switches to portrait and a portrait report
		// switches to landscape, so the controller's button toggles between the two.
		mMediaController.setOnBoardChangeListener(new PolyvMediaController.OnBoardChangeListener() {
			@Override
			public void onLandscape() {
				changeToPortrait();
			}
			@Override
			public void onPortrait() {
				changeToLandscape();
			}
		});
	}
	public void changeToLandscape(){
		hideTitle();
		// The window size was measured in portrait, so width and height are swapped to fill the
		// landscape screen.
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(mWindowHeight, mWindowWidth);
		mRL_player.setLayoutParams(rlparams);
		// Position saved before the orientation change so onPrepared can seek back to it.
		mStopPosition = mIVV_player.getCurrentPosition();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		CommonMethod.fullScreen(this, true);
		mIsFullScreen = true;
	}
	public void changeToPortrait(){
		showTitle();
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(mWindowWidth, mVideoHeight_adjust);
		mRL_player.setLayoutParams(rlparams);
		mStopPosition = mIVV_player.getCurrentPosition();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CommonMethod.fullScreen(this, false);
		mIsFullScreen = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		mIVV_player.pause();
		// Read after pausing, so a later prepare resumes from here.
		mStopPosition = mIVV_player.getCurrentPosition();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before the player is released when the screen is destroyed.
		if (mIVV_player != null) {
			mIVV_player.stopPlayback();
			mIVV_player.release(true);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After each configuration change, video layout mode 1 is applied again for the new box,
		// and the controller is hidden.
		mIVV_player.setVideoLayout(1);
		mMediaController.hide();
	}
	/**
	 * Time of the last back press in full screen; 0 until the first one.
	 */
	private long mExitTime =0;
	@Override
	public void onBackPressed() {
		if (mIsFullScreen) {
			// A first press, or one more than 2000 ms after the last, only shows a toast and
			// records the time; a second press within 2 seconds returns to portrait instead of
			// leaving the screen.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				CommonMethod.showToast(Activity_PolyvInfo.this, "再按一次退出全屏播放",
						Gravity.CENTER);
			} else {
				changeToPortrait();
			}
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void initTitle() {
		setTitleCenterText("视频详情");
		setTitleLeftDefaultReturn();
	}
	@Override
	public void onScrollChange(MyScrollView scrollview, int x, int x2, int y, int y2) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_polyvInfo_start:
			// The player is shown and the cover is made INVISIBLE, so the cover still keeps its
			// space in the layout.
			mRL_player.setVisibility(View.VISIBLE);
			mrl_image.setVisibility(View.INVISIBLE);
			try {
				mIVV_player.setVid(mVid);
				mIVV_player.start();
			} catch (Exception e) {
				CommonMethod.showToast(mContext, "播放失败");
			}
			break;
		case R.id.iv_polyvInfo_play:
			mIVV_player.start();
			break;
		default:
			break;
		}
	}
	/**
	 * Finger Y at touch-down; it is not updated during moves, so each move measures the total drag
	 * since the press.
	 */
	private float mOldPostion;
	private float mCurPosition;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mOldPostion = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosition = event.getY();
			// Negative when the finger moves up; for example, down at 500 and now at 440 gives
			// -60.
			float size = mCurPosition-mOldPostion;
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) getTitlebar().getLayoutParams();
			// slide the title bar out or back in while it is partly shown
			if(size<0&&lp.topMargin>-getTitlebar().getHeight()){
				setTitlebarHideWithScroll(size);
				// Returning true consumes the move, so the scroll view stays still while the bar
				// slides; once the bar is fully out or fully back, false hands moves to the scroll
				// view.
				return true;
			}else if(size>0&&lp.topMargin<0){
				setTitlebarHideWithScroll(size);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
}
