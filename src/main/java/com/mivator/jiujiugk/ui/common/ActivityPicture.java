/*
 * Full-screen viewer for one image, picked by which extra is present in this order: remote
 * "imagePath", then "localImagePath", then the resource "img_id", and otherwise a built-in
 * example. Remote images load through Glide with a progress-reporting loader whose messages
 * LoadingImageHandler turns into a percentage on UrlTouchImageView; the other sources go straight
 * into the plain TouchImageView. Unless "can_del" is false, a "删除" title button returns RESULT_OK
 * with the image identity and closes the screen.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.widget.loadingprogress.ProgressModelLoader;
import com.mivator.jiujiugk.widget.touchgallery.TouchView.TouchImageView;
import com.mivator.jiujiugk.widget.touchgallery.TouchView.UrlTouchImageView;

/**
 * 放大显示图片
 */
public class ActivityPicture extends BaseActivity {

    /**
     * Its value equals the "imgPath" key written into the delete result, so callers can read that
     * result with this constant.
     */
    public static final String IMG_URI        = "imgPath";

    /**
     * Remote-URL entry; no "can_del" extra is set, so it defaults to true and the delete button is
     * shown.
     */
    public static void startActivityPicture(Context context, String imgpath) {
        Intent intent = new Intent(context, ActivityPicture.class);
        intent.putExtra("imagePath", imgpath);
        context.startActivity(intent);
    }
    public static void startActivityPicture(Context context, String imgpath, boolean can_del) {
        Intent intent = new Intent(context, ActivityPicture.class);
        intent.putExtra("localImagePath", imgpath);
        intent.putExtra("can_del", can_del);
        context.startActivity(intent);
    }
    /**
     * Any id except -1 works here, since -1 is read as "no resource given".
     */
    public static void startActivityPicture(Context context, int img_id, boolean can_del) {
        Intent intent = new Intent(context, ActivityPicture.class);
        intent.putExtra("img_id", img_id);
        intent.putExtra("can_del", can_del);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        final TouchImageView touchImageView = (TouchImageView) findViewById(R.id.tiv_picture);
        final UrlTouchImageView urlTouchImageView = (UrlTouchImageView) findViewById(R.id.tiv_url);
        final String imagePath = getIntent().getStringExtra("imagePath");
        final String localImagePath = getIntent().getStringExtra("localImagePath");
        // Missing means deletable: the default is true, not false.
        boolean can_del = getIntent().getBooleanExtra("can_del", true);
        final int img_id = getIntent().getIntExtra("img_id", -1);
        // If several sources are set, the first non-empty one in this chain wins and the rest are
        // ignored.
        if (!TextUtils.isEmpty(imagePath)) {
            touchImageView.setVisibility(View.GONE);
            urlTouchImageView.setVisibility(View.VISIBLE);
            // Progress updates from the loader go to LoadingImageHandler, which acts only on
            // messages whose what is 1; thumbnail(0.1f) shows a tenth-size version while the full
            // bitmap loads.
            Glide.with(mContext)
                    .using(new ProgressModelLoader(new LoadingImageHandler(urlTouchImageView), 1))
                    .load(imagePath)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Once the bitmap arrives the progress indicator is hidden and the
                            // inner image view is shown before the bitmap is set on it.
                            urlTouchImageView.hideProgress();
                            urlTouchImageView.getImageView().setVisibility(View.VISIBLE);
                            urlTouchImageView.getImageView().setImageBitmap(resource);
                        }
                    });
            if (can_del) {
                setTitleRightText("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The URL itself is returned so the caller can match and remove that
                        // image.
                        intent.putExtra("imgPath", imagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        } else if (!TextUtils.isEmpty(localImagePath)) {
            touchImageView.setVisibility(View.VISIBLE);
            urlTouchImageView.setVisibility(View.GONE);
            Glide.with(mContext).load(localImagePath).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            touchImageView.setImageBitmap(resource);
                        }
                    });
            if (can_del) {
                setTitleRightText("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("imgPath", localImagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        } else if (img_id != -1) {
            touchImageView.setVisibility(View.VISIBLE);
            urlTouchImageView.setVisibility(View.GONE);
            Glide.with(mContext).load(img_id).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            touchImageView.setImageBitmap(resource);
                        }
                    });
            if (can_del) {
                setTitleRightText("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resource branch also returns "img_id", since the caller needs it to
                        // tell which resource was chosen.
                        Intent intent = new Intent();
                        intent.putExtra("imgPath", localImagePath);
                        intent.putExtra("img_id", img_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        } else {
            touchImageView.setVisibility(View.VISIBLE);
            urlTouchImageView.setVisibility(View.GONE);
            // Fallback when no source extra is present: "example" defaults to 1, giving ex1, and
            // any other value gives ex2; none of the start methods set this extra.
            int whitch = getIntent().getIntExtra("example", 1);
            if (whitch == 1) {
                touchImageView.setImageResource(R.mipmap.ex1);
            } else {
                touchImageView.setImageResource(R.mipmap.ex2);
            }
        }


    }

    /**
     * Static so it holds no implicit reference to the activity, only to the view it updates.
     */
    private static class LoadingImageHandler extends Handler {
        private UrlTouchImageView touchImageView;

        LoadingImageHandler(UrlTouchImageView touchImageView) {
            this.touchImageView = touchImageView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Integer arithmetic on arg1 as the part and arg2 as the whole, e.g. 512 of
                    // 2048 gives 51200 / 2048 = 25; fractions are dropped, and arg2 must be
                    // non-zero since integer division by zero throws.
                    float pro = ((msg.arg1) * 100) / msg.arg2;
                    touchImageView.setProgress((int) pro);
                    break;
            }
        }
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("查看图片");
    }
}
