/*
 * Holds one activity-centre item with read-only getters, and supplies a data-binding adapter that
 * loads an image address into an ImageView.
 */
package com.mivator.jiujiugk.bean;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

import com.mivator.jiujiugk.ModelBaseGridHybirdLayout;
import com.mivator.jiujiugk.common.GlideImageLoader;

/**
 * An item of the activity centre (item_activity). put_picture_type 0 takes a whole row of the
 * grid, any other value half of it.
 */
public class ModelActivity extends ModelBaseGridHybirdLayout {
    int id;
    String title;
    String type;
    /**
     * The colour is held as text and not parsed here.
     */
    String type_color;
    String time;
    String url;
    int put_picture_type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getType_color() {
        return type_color;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public int getPut_picture_type() {
        return put_picture_type;
    }

    /**
     * Data binding calls this for any ImageView whose layout sets the activity_img attribute,
     * passing that attribute's value as the address; loading goes through the shared
     * GlideImageLoader.
     */
    @BindingAdapter("activity_img")
    public static void showImg(ImageView imageView, String imgUrl) {
        GlideImageLoader.getInstance().displayImage(imageView.getContext(), imgUrl, imageView);
    }
}
