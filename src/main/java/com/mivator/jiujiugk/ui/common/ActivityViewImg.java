/*
 * Full-screen ViewPager image viewer with two modes chosen from the intent. With PATIENT_IMGLIST,
 * every patient image is loaded at once into its own page together with its note. Otherwise,
 * IMG_URL_LIST gives empty pages whose large image is loaded only when the page is displayed, with
 * download progress reported through LoadingImageHandler. The share/download bar is shown unless
 * HIDE_DOWNLOAD is set. mCurImg and mBitmap track the displayed image for the share and download
 * buttons, and IMG_NUM selects the starting page.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelImg;
import com.mivator.jiujiugk.bean.ModelPatientImage;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.adapter.AdapterViewPager;
import com.mivator.jiujiugk.widget.CircleLoadingProgressBar;
import com.mivator.jiujiugk.widget.loadingprogress.ProgressModelLoader;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ActivityViewImg extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys; callers must use these constants, since some of the string values differ
     * from the constant names.
     */
    public static final String IMG_URL_LIST = "img_url_list";
    public static final String IMG_URL = "img_url";
    public static final String IMG_NUM = "img_unm";
    public static final String NOTE = "NOTE";
    public static final String DATE = "date";
    public static final String HIDE_DOWNLOAD = "hide_download";
    public static final String PATIENT_IMGLIST = "patient_img_list";

    /**
     * Set only in URL-list mode; while null, displayImg leaves mCurImg unchanged.
     */
    private ArrayList<ModelImg> mImgList;

    private ViewPager mViewPager;
    private ArrayList<View> viewList;

    private CircleLoadingProgressBar mProgressBar;
    private NumberFormat mNumberFormat;
    private LinearLayout mll_bottom;

    private ModelImg mCurImg;
    /**
     * Replaced on every displayImg call, so only the newest load's progress messages are handled.
     */
    private LoadingImageHandler mLoadingHandler;
    /**
     * Bitmap of the current page, set only if its load finishes while that page is still current.
     * It is cleared on every page switch, so download falls back to fetching the URL.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_img);

        initView();
    }

    private void initView() {
        //进度条的百分数格式化
        mNumberFormat = NumberFormat.getPercentInstance();
        // Percent format with exactly two decimals and no grouping, e.g. 0.5 formats as "50.00%".
        mNumberFormat.setMinimumFractionDigits(2);
        mNumberFormat.setMaximumFractionDigits(2);
        mNumberFormat.setGroupingUsed(false);
        //获取当前要显示的图片位置
        int num = getIntent().getIntExtra(IMG_NUM, 0);

        mProgressBar = (CircleLoadingProgressBar) findViewById(R.id.pb_loading_img);
        mll_bottom = (LinearLayout) findViewById(R.id.ll_img_bottom);

        findViewById(R.id.view_pager).setOnClickListener(this);
        findViewById(R.id.tv_img_share).setOnClickListener(this);
        findViewById(R.id.tv_img_download).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        viewList = new ArrayList<View>();
        boolean isHideDownload = getIntent().getBooleanExtra(HIDE_DOWNLOAD, false);

        // The patient list takes priority. No page-change listener is registered in this mode, and
        // mImgList stays null.
        ArrayList<ModelPatientImage> mList = (ArrayList<ModelPatientImage>) getIntent().getSerializableExtra(PATIENT_IMGLIST);
        if (mList != null) {
            for(ModelPatientImage item : mList) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_img, null);
                final ImageView iv_img = (ImageView) view.findViewById(R.id.tiv_img);
                TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
                tv_note.setText(item.getNote());
                // The url2 image is preferred; img_url is used only when url2 is empty.
                if (!TextUtils.isEmpty(item.getUrl2())) {
                    Glide.with(mContext).load(item.getUrl2()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_img.setImageBitmap(resource);
                        }
                    });
                } else {
                    Glide.with(mContext).load(item.getImg_url()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_img.setImageBitmap(resource);
                        }
                    });
                }
                viewList.add(view);
            }
        } else {
            mImgList = (ArrayList<ModelImg>) getIntent().getSerializableExtra(IMG_URL_LIST);
            if (mImgList != null) {

                // Registered only in URL-list mode, so page swipes trigger displayImg only here.
                mViewPager.addOnPageChangeListener(this);

                for (ModelImg img : mImgList) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.view_img, null);
                    // URL-list pages have no note or time, so both views are hidden.
                    view.findViewById(R.id.tv_note).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_time).setVisibility(View.GONE);
                    viewList.add(view);
                }

                if (!isHideDownload) {
                    mll_bottom.setVisibility(View.VISIBLE);
                }
                //先显示当前图片
                mCurImg = mImgList.get(num);
            }
        }

        AdapterViewPager adpter = new AdapterViewPager(viewList);
        mViewPager.setAdapter(adpter);
        mViewPager.setCurrentItem(num);

        //位置为0时不会触发onPageSelected，需要手动显示
        if (num == 0) {
            displayImg(0);
        }
    }

    /**
     * 下载图片
     */
    private void downloadImgs(String url) {
        String sdState = Environment.getExternalStorageState();
        // Runs only with mounted external storage and the SD permission granted. A bitmap that is
        // already decoded is saved directly; otherwise the URL is downloaded under the text after
        // its last "/", e.g. "x/y/c.jpg" becomes "c.jpg".
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            if (CommonMethod.checkSDCardPermission()) {
                if (mBitmap == null) {
                    CommonMethod.downloadFile(mContext, url, url.substring(url.lastIndexOf("/") + 1));
                } else {
                    CommonMethod.saveBitmap(mContext, mBitmap);
                }
            } else {
                CommonMethod.getAlertDialog(mContext, "权限申请",
                        getString(R.string.getSDCardPer), "去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转到应用设置界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }, "取消", null).show();
            }
        } else {
            CommonMethod.showToast(mContext, getString(R.string.noSDCard) + "，无法下载图片");
        }

    }

    @Override
    protected void initTitle() {
        setTitleCenterText("查看图片");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_img_download:
                // Both actions use the large-image URL of the currently displayed image.
                downloadImgs(mCurImg.getBigger());
                break;
            case R.id.tv_img_share:
                CommonMethod.share((Activity) mContext, "", mCurImg.getBigger(), mCurImg.getLittle());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        displayImg(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 显示图片
     */
    private void displayImg(final int position) {
        if (mImgList != null) {
            // Keeps mCurImg in step with the page being shown.
            mCurImg = mImgList.get(position);
        }
        // Cleared first so a bitmap from the previous page is never saved for this one.
        mBitmap = null;
        View view = viewList.get(position);
        // A new handler is tagged with this position, and the same position is passed to
        // ProgressModelLoader. The handler reacts only to messages whose what equals its tag.
        mLoadingHandler = new LoadingImageHandler(ActivityViewImg.this, position);
        if (view != null && mCurImg != null) {
            String img_url = mCurImg.getBigger();
            final ImageView iv_img = (ImageView) view.findViewById(R.id.tiv_img);

            if (!TextUtils.isEmpty(mCurImg.getBigger())) {
                Glide.with(mContext).using(new ProgressModelLoader(mLoadingHandler, position)).load(img_url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is cached for saving only if the user has not swiped away;
                        // the page's ImageView gets it either way.
                        if (position == mViewPager.getCurrentItem()) {
                            mBitmap = resource;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        mViewPager.postInvalidate();
                        iv_img.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The progress ring is hidden on failure as well, so it does not stay
                        // visible.
                        mProgressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onStop() {
                        super.onStop();
                        // Also hidden when the request is stopped.
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * 处理图片加载进度
     */
    private static class LoadingImageHandler extends Handler {
        private int ident;
        /**
         * Held weakly so queued messages do not keep a destroyed activity alive; messages arriving
         * after it is collected are dropped.
         */
        private final WeakReference<ActivityViewImg> mActivity;

        public LoadingImageHandler(ActivityViewImg activity, int ident) {
            mActivity = new WeakReference<ActivityViewImg>(activity);
            this.ident = ident;
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            final ActivityViewImg activity = mActivity.get();
            if (activity != null) {
                // Only progress for the handler's own position is shown.
                if (msg.what == this.ident) {
                    int currentSize = msg.arg1;
                    int totalSize = msg.arg2;
                    // 计算完成百分比并返回显示
                    float pro = ((currentSize * 100) / totalSize);
                    activity.mProgressBar.setVisibility(View.VISIBLE);
                    activity.mProgressBar.setProgress(pro);
                }
            }

        }
    }
}
