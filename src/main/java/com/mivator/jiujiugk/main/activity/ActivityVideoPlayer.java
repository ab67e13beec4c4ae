/*
 * Plays the video named by the "videoUrl" intent extra full screen in landscape through ExoPlayer,
 * with one video and one audio renderer fed by a single sample source. onResume creates the player
 * and renderers, and surfaceCreated attaches the surface and starts playback. The audio stays
 * muted until onDrawnToSurface reports the first frame, which also hides the spinner. onPause
 * releases the player and keeps its position for the next prepare, while the end of playback or an
 * error shows a replay button and resets that position to 0. The flags mHasRenderToSurface and
 * mIsPlayWhenReady decide when the spinner and controller are shown.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.util.PlayerControl;
import com.mivator.jiujiugk.R;

/**
 * Acts as its own surface callback, player state listener and video renderer listener, so all
 * events arrive on this instance and share its fields.
 */
public class ActivityVideoPlayer extends Activity implements SurfaceHolder.Callback, ExoPlayer.Listener,
		MediaCodecVideoTrackRenderer.EventListener {
	private VideoSurfaceView mVideoSurfaceView;
	private ImageButton mIB_replay;
	private ProgressBar mPB_loading;

	private String mVideoUrl;
	private MediaCodecVideoTrackRenderer mVideoTrackRenderer;
	private MediaCodecAudioTrackRenderer mAudioTrackRenderer;
	private ExoPlayer mExoPlayer;
	private MediaController mMediaController;
	private PlayerControl mPlayerControl;// 实现MediaPlayerControl接口
	/**
	 * Mirrors the last playWhenReady value the player reported and is read in onPlayerStateChanged
	 * to choose between the spinner and the controller.
	 */
	private Boolean mIsPlayWhenReady = true;
	/**
	 * True only from onDrawnToSurface until the next play, release or surfaceDestroyed; until then
	 * touches never open the controller and READY with play-when-ready keeps the spinner visible.
	 */
	private Boolean mHasRenderToSurface = false;
	/**
	 * Position in ms, saved when the player is released and sought to when the next player is
	 * created; showReplay sets it back to 0.
	 */
	private long mVideoPosition = 0;

	private static final String VIDEO_PATH = "http://v1.mukewang.com/a45016f4-08d6-4277-abe6-bcfd5244c201/L.mp4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		// Window flags, views and the controller are set up only when a non-empty "videoUrl" extra
		// is given. Without one there is nothing to play, and the screen closes.
		mVideoUrl = getIntent().getStringExtra("videoUrl");
		if (!TextUtils.isEmpty(mVideoUrl)) {
			initWindow();
			initView();
			initMediaController();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mIB_replay.setVisibility(View.INVISIBLE);
		// Only builds the player and renderers; frames are drawn only after play hands over the
		// surface, normally from surfaceCreated.
		prepareVideoPlayer();
		mIsPlayWhenReady = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here stores the current position, so the next onResume continues from it.
		releasePlayer();
	}

	private void initWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 播放视频时持续亮屏
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initView() {
		mVideoSurfaceView = (VideoSurfaceView) findViewById(R.id.video_surface_view);
		mIB_replay = (ImageButton) findViewById(R.id.ib_replay);
		mPB_loading = (ProgressBar) findViewById(R.id.pb_loading);

		mVideoSurfaceView.getHolder().addCallback(this);// 接口回调
		// 触摸画面时显示/隐藏MediaController
		mVideoSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A tap toggles the controller, but it opens only after a frame has been
					// drawn, so it is not shown over a blank surface.
					if (mMediaController.isShowing()) {
						mMediaController.hide();
					} else {
						if (mHasRenderToSurface) {
							// 一直显示, 不自动隐藏
							mMediaController.show(0);
						}
					}
				}
				// Consuming every touch keeps ACTION_DOWN from going to parent views.
				return true;// 返回true设置触屏事件不再上传
			}
		});

		mIB_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIB_replay.setVisibility(View.INVISIBLE);
				// The surface already exists at this point, so surfaceCreated will not fire again;
				// play is called directly after the renderers are rebuilt.
				prepareVideoPlayer();
				mIsPlayWhenReady = true;
				play(mIsPlayWhenReady);
			}
		});
	}

	private void initMediaController() {
		mMediaController = new MediaController(this);
		// 设置MediaController所在视图
		mMediaController.setAnchorView(mVideoSurfaceView);
		mMediaController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 准备资源
	 */
	private void prepareVideoPlayer() {
		mPB_loading.setVisibility(View.VISIBLE);
		// A new player is made only after releasePlayer has cleared the field; the seek is queued
		// before prepare so playback opens at the saved position.
		if (null == mExoPlayer) {
			// The count of 2 matches the video and audio renderers passed to prepare in
			// buildRenders.
			mExoPlayer = ExoPlayer.Factory.newInstance(2);// 2个Renderer
			mExoPlayer.addListener(this);
			// 启动时等到上次播放位置再播放
			mExoPlayer.seekTo(mVideoPosition);
			// 实现MediaPlayerControl接口
			mPlayerControl = new PlayerControl(mExoPlayer);
			// 连接MediaController和ExoPlayer
			mMediaController.setMediaPlayer(mPlayerControl);
			mMediaController.setEnabled(true);
		}
		// Runs on every call, so new renderers bound to mVideoUrl are made and prepared each time.
		buildRenders();
	}

	/**
	 * 释放资源
	 */
	private void releasePlayer() {
		// The position is read before release because the player is dropped right after, and
		// mVideoPosition is the only place the position survives.
		mHasRenderToSurface = false;
		mMediaController.hide();
		if (null != mExoPlayer) {
			mVideoPosition = mExoPlayer.getCurrentPosition();
			mExoPlayer.release();
			mExoPlayer = null;
			mPlayerControl = null;
		}
		mVideoTrackRenderer = null;
		mAudioTrackRenderer = null;
	}

	private void buildRenders() {
		// 设置MediaCodec, 在Surface上渲染.
		FrameworkSampleSource sampleSource = new FrameworkSampleSource(this, Uri.parse(mVideoUrl), null, 2);
		// 视频Render
		mVideoTrackRenderer = new MediaCodecVideoTrackRenderer(sampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
				0, new Handler(getMainLooper()), this, 50);
		// 音频Render
		mAudioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
		// 准备资源
		mExoPlayer.prepare(mVideoTrackRenderer, mAudioTrackRenderer);
		// 静音
		mExoPlayer.sendMessage(mAudioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.0f);
	}

	/**
	 * 开始播放
	 * 
	 * @param isPlayWhenReady
	 *            是否加载完毕后直接播放
	 */
	private void play(Boolean isPlayWhenReady) {
		// Clearing the flag first keeps the spinner logic treating the video as not yet drawn
		// until onDrawnToSurface runs for this surface.
		Surface surface = mVideoSurfaceView.getHolder().getSurface();
		mHasRenderToSurface = false;
		// 发送消息, 在Surface上播放
		mExoPlayer.sendMessage(mVideoTrackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
		mExoPlayer.setPlayWhenReady(isPlayWhenReady);
	}

	/**
	 * 当播放错误/播放结束时
	 */
	private void showReplay() {
		// Reached at the end of playback and on every error path; the reset to 0 comes after
		// releasePlayer because that call stores the current position.
		mPB_loading.setVisibility(View.INVISIBLE);
		mMediaController.hide();
		mIB_replay.setVisibility(View.VISIBLE);
		releasePlayer();
		mVideoPosition = 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("test", "surface created");
		// Starts playback whatever mIsPlayWhenReady holds, and relies on the player built in
		// onResume.
		play(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("test", "surface changed");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("test", "surface destroyed");
		// The surface is gone, so no frame is on screen and the controller must not open on touch.
		mHasRenderToSurface = false;
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		Log.d("test", "onPlayerStateChanged, " + playWhenReady + ", " + playbackState);
		mIsPlayWhenReady = playWhenReady;
		// While playback is wanted but no frame is drawn yet, the spinner stays up whatever the
		// state.
		if (mIsPlayWhenReady && !mHasRenderToSurface) {
			mPB_loading.setVisibility(View.VISIBLE);
		}
		switch (playbackState) {
		case ExoPlayer.STATE_ENDED:
			mPB_loading.setVisibility(View.INVISIBLE);
			// The seek goes to the player just before showReplay releases it, and mVideoPosition
			// is reset to 0 there anyway.
			mExoPlayer.seekTo(0);
			showReplay();
			break;
		case ExoPlayer.STATE_READY:
			// Ready but paused: the spinner goes away and the controller is pinned open so the
			// user can resume.
			if (!mIsPlayWhenReady) {// 其他状态下隐藏加载进度
				mPB_loading.setVisibility(View.INVISIBLE);
				mMediaController.show(0);
			}
			if (mIsPlayWhenReady && mHasRenderToSurface) {// 其他状态下隐藏加载进度
				mPB_loading.setVisibility(View.INVISIBLE);
			}
			break;
		// All other states, such as idle, preparing and buffering, show the spinner.
		default:
			mPB_loading.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onPlayWhenReadyCommitted() {
		Log.d("test", "onPlayWhenReadyCommitted");
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		Log.e("test", "onPlayerError" + e.getMessage());
		Toast.makeText(this, "发生错误, 请检验网络或者文件是否可用", Toast.LENGTH_SHORT).show();
		showReplay();
	}

	@Override
	public void onDroppedFrames(int count, long elapsed) {
		Log.d("test", "Dropped frames: " + count);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		// 根据视频大小来修改Surface view的宽高比
		mVideoSurfaceView.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
	}

	@Override
	public void onDrawnToSurface(Surface surface) {
		Log.d("test", "onDrawnToSurface");
		mPB_loading.setVisibility(View.INVISIBLE);
		mHasRenderToSurface = true;
		// 开启声音
		mExoPlayer.sendMessage(mAudioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1.0f);
	}

	@Override
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
		Log.d("test", "onDecoderInitializationError " + e.getMessage());
		Toast.makeText(this, "decoder initialization error", Toast.LENGTH_SHORT).show();
		// Decoder errors end the same way as player errors: a message, then the replay button.
		showReplay();
	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {
		Log.d("test", "onCryptoError" + e.getMessage());
		Toast.makeText(this, "onCryptoError " + e.getMessage(), Toast.LENGTH_SHORT).show();
		showReplay();
	}
}
