package com.mivator.jiujiugk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivator.jiujiugk.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 图片加载（也是轮播图 Banner 的图片加载器）
 */
public class GlideImageLoader extends ImageLoader {

    private static GlideImageLoader sInstance;

    public static synchronized GlideImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new GlideImageLoader();
        }
        return sInstance;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).placeholder(R.mipmap.img_place_holder).into(imageView);
    }

    public void displayImage(Context context, Object path, int placeHolder, ImageView imageView) {
        Glide.with(context).load(path).placeholder(placeHolder).into(imageView);
    }

    public void displayImageWithoutPlaceHolder(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    public void displayCircleImage(Context context, Object path, final ImageView imageView) {
        Glide.with(context).load(path).asBitmap().centerCrop().placeholder(R.mipmap.img_place_holder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        circle.setCircular(true);
                        imageView.setImageDrawable(circle);
                    }
                });
    }
}
