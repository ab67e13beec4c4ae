/*
 * Shows one video's detail page and plays it on demand. The serialized ModelPolyvVideo from the
 * launching intent fills the text views and the cover image. Tapping the start icon swaps the
 * cover for an IjkVideoView that plays the video's vid. A PolyvMediaController's rotate callbacks
 * switch between a portrait box at a 5:3 ratio and a full-window landscape box. mStopPosition is
 * shared state: orientation switches and onPause record the playback position, and the prepared
 * listener seeks back to it. While full screen, Back needs two presses within 2000 ms to return to
 * portrait.
 */
package com.mivator.jiujiugk.ui.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPolyvVideo;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ActivityPolyvInfo extends BaseActivity implements View.OnClickListener {

    private IjkVideoView mIVV_player;
    private PolyvMediaController mMediaController;
    /**
     * Set true by changeToLandscape and false by changeToPortrait; onBackPressed reads it to
     * decide whether Back leaves full screen or closes the page.
     */
    private boolean mIsFullScreen = false;
    /**
     * Height of the portrait player box and the cover box, taken from the screen width at a 5:3
     * ratio in initView.
     */
    private int mVideoHeight_adjust;
    /**
     * Screen size is measured once in initView; changeToLandscape swaps the two values to size the
     * full-screen box.
     */
    private int mWindowHeight;
    private int mWindowWidth;
    /**
     * Last playback position, saved on pause and on each orientation switch; the prepared listener
     * seeks to it only when it is greater than zero.
     */
    private int mStopPosition;
    private RelativeLayout mRL_player;
    private ProgressBar mPB_loading;

    private ModelPolyvVideo mPolyvVideo;

    private TextView mtv_title;
    private TextView mtv_name;
    private TextView mtv_provider;
    private TextView mtv_hosptial;
    private TextView mtv_desc;

    private ImageView miv_image;
    private RelativeLayout mrl_image;

    /**
     * Stays null when the intent carries no extras or no "polyv" entry.
     */
    private String mVid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyv_info);

        Bundle extras = getIntent().getExtras();
        // Without extras, mPolyvVideo stays null, so loadData leaves every text view and the cover
        // empty.
        if (extras != null) {
            mPolyvVideo = (ModelPolyvVideo) extras.getSerializable("polyv");
            if (mPolyvVideo != null) {
                mVid = mPolyvVideo.getVid();
            }
        }

        // Order matters: initView finds the views and computes the sizes that loadData,
        // initIjkVideoView and changeToPortrait (called from initMediaController) all use.
        initView();

        loadData();

        initIjkVideoView();//视频播放
        initMediaController();//视频播放相关的初始化

    }

    private void initView() {
        //视频相关
        Point point = new Point();
        WindowManager manager = getWindowManager();
        manager.getDefaultDisplay().getSize(point);
        mWindowWidth = point.x;
        mWindowHeight = point.y;

        // Example: a width of 1080 gives 1080 / 1.667 = 648; a width of 1079 gives 647.4, which
        // ceil rounds up to 648.
        float ratio = (float) 5 / 3;
        mVideoHeight_adjust = (int) Math.ceil(mWindowWidth / ratio);

        //播放+Loading
        mIVV_player = (IjkVideoView) findViewById(R.id.ivv_polyvInfo_player);
        mRL_player = (RelativeLayout) findViewById(R.id.rl_polyvInfo_player);
        mPB_loading = (ProgressBar) findViewById(R.id.pb_polyvInfo_loading);

        //信息
        mtv_title = (TextView) findViewById(R.id.tv_polyvInfo_title);
        mtv_name = (TextView) findViewById(R.id.tv_polyvInfo_author);
        mtv_provider = (TextView) findViewById(R.id.tv_polyvInfo_provider);
        mtv_hosptial = (TextView) findViewById(R.id.tv_polyvInfo_hospital);
        mtv_desc = (TextView) findViewById(R.id.tv_polyvInfo_desc);

        //封面图片
        mrl_image = (RelativeLayout) findViewById(R.id.rl_polyvInfo_img);
        miv_image = (ImageView) findViewById(R.id.iv_polyvInfo_image);

        //点击播放
        findViewById(R.id.iv_polyvInfo_start).setOnClickListener(this);
        findViewById(R.id.iv_polyvInfo_play).setOnClickListener(this);

        // The cover gets the same width and height as the portrait player, so swapping one for the
        // other keeps the layout below it in place.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWindowWidth, mVideoHeight_adjust);
        mrl_image.setLayoutParams(layoutParams);
    }

    private void loadData() {
        if (mPolyvVideo != null) {
            GlideImageLoader.getInstance().displayImage(mContext, mPolyvVideo.getVideopic(), miv_image);

            mtv_title.setText(mPolyvVideo.getTitle());
            mtv_name.setText(mPolyvVideo.getAuthor());
            mtv_provider.setText(mPolyvVideo.getAuthor());
            mtv_hosptial.setText(mPolyvVideo.getAuthororg());
            // The description is parsed as HTML, so tags in the content are rendered rather than
            // shown as text.
            mtv_desc.setText(Html.fromHtml(mPolyvVideo.getContent()));
        }
    }

    private void initIjkVideoView() {
        mIVV_player.setMediaBufferingIndicator(mPB_loading);
        mIVV_player.setVideoLayout(1);

        mIVV_player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // A first start records no position, so it plays from the beginning; after a pause
                // or rotation, a re-prepare resumes where it left off.
                if (mStopPosition > 0)
                    mIVV_player.seekTo(mStopPosition);
            }
        });

        mIVV_player.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
            @Override
            public void onStatus(int i) {

            }
        });

        mIVV_player.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {
                return false;
            }
        });

        mIVV_player.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {
            @Override
            public void onPlay() {
                // The separate play icon is hidden while playing and shown on pause, so tapping it
                // resumes through onClick.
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

        // Applies the portrait layout and orientation at startup, before any vid is set.
        changeToPortrait();

        //旋转按钮回调
        mMediaController.setOnBoardChangeListener(new PolyvMediaController.OnBoardChangeListener() {
            // Each callback switches to the other board from the one it names: onPortrait goes to
            // landscape, and onLandscape goes back to portrait.
            @Override
            public void onPortrait() {
                changeToLandscape();
            }

            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });
    }

    public void changeToLandscape() {
        hideToolbar();
        // Example: with 1080x1920 measured in portrait, the box becomes 1920x1080 and fills the
        // landscape window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWindowHeight, mWindowWidth);
        mRL_player.setLayoutParams(layoutParams);
        // The position is captured before the orientation request, so the prepared listener can
        // seek back if playback is prepared again.
        mStopPosition = mIVV_player.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CommonMethod.fullScreen(this, true);
        mIsFullScreen = true;
    }

    public void changeToPortrait() {
        showToolbar();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWindowWidth, mVideoHeight_adjust);
        mRL_player.setLayoutParams(layoutParams);
        mStopPosition = mIVV_player.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CommonMethod.fullScreen(this, false);
        mIsFullScreen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused first, so the position read next is the frame where playback
        // stopped.
        mIVV_player.pause();
        mStopPosition = mIVV_player.getCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIVV_player != null) {
            mIVV_player.stopPlayback();
            mIVV_player.release(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After any configuration change the video layout is reapplied and the controller is
        // hidden, so it does not show at stale bounds.
        mIVV_player.setVideoLayout(1);
        mMediaController.hide();
    }

    @Override
    public void onBackPressed() {
        if (mIsFullScreen) {
            // mExitTime starts at 0, so the first press always shows the toast; only a second
            // press within 2000 ms calls changeToPortrait.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mExitTime = System.currentTimeMillis();
                CommonMethod.showToast(mContext,"再按一次退出全屏播放");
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

    /**
     * Time of the last Back press that showed the full-screen toast.
     */
    private long mExitTime = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_polyvInfo_start:
                // INVISIBLE keeps the cover's space reserved, so the views below do not shift.
                mRL_player.setVisibility(View.VISIBLE);
                mrl_image.setVisibility(View.INVISIBLE);
                // If setVid or start throws, a toast reports the failure, but the player stays
                // visible and the cover stays hidden.
                try {
                    mIVV_player.setVid(mVid);
                    mIVV_player.start();
                } catch (Exception e) {
                    CommonMethod.showToast(mContext, "播放失败");
                }
                break;
            case R.id.iv_polyvInfo_play:
                // Resumes the player without setting the vid again.
                mIVV_player.start();
                break;
        }
    }

}
