/*
 * Shows one image full-screen in a zoomable TouchImageView. A file path in the "imagePath" extra
 * is loaded through ImageLoader, and a 删除 title action returns that path to the caller with
 * RESULT_OK. Without a path, one of two bundled example images is shown instead, chosen by the
 * "example" extra.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.view.common.TouchImageView;

import java.io.File;

/**
 * 放大图片
 */
public class ActivityPicture extends ActivityBase {

    public static final String IMG_URI = "imgPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        TouchImageView tivPic = (TouchImageView) findViewById(R.id.tiv_picture);
        String imagePath = getIntent().getStringExtra("imagePath");
        if(!TextUtils.isEmpty(imagePath)) {
            // The path is wrapped as a file URI string because ImageLoader displays images by URI
            // rather than by bare path.
            Uri image = Uri.fromFile(new File(imagePath));
            ImageLoader.getInstance().displayImage(image.toString(), tivPic);
            // Only file images get this action; this screen deletes nothing itself, it hands the
            // path back under IMG_URI and closes.
            setTitleRightText("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(IMG_URI, imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            // A missing extra defaults to 1 and shows ex1; any other value, e.g. 2 or 0, shows
            // ex2.
            int whitch = getIntent().getIntExtra("example", 1);
            if(whitch == 1) {
                tivPic.setImageResource(R.mipmap.ex1);
            }else {
                tivPic.setImageResource(R.mipmap.ex2);
            }
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }
}
