/*
 * A station menu item shown through Android data binding. The layout reads the getters, loads the
 * icon through the option_img binding adapter and sends clicks to onClick. imgId is passed as an
 * int to GlideImageLoader, not as a URL. The setters here do not call notifyPropertyChanged, so
 * changed values appear only when the binding runs again.
 */
package com.mivator.jiujiugk.bean;

import android.databinding.BaseObservable;
import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;

import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;

/**
 * A menu of the profession station (item_professtion_menu). state 1 means the user keeps it on
 * the station; a click opens the part that option_type names, as the home menus do.
 */
public class ModelStationOption extends BaseObservable {
    int id;
    int imgId;
    String title;
    int state;
    int option_type;
    int unread_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOption_type(int option_type) {
        this.option_type = option_type;
    }

    public int getUnread_num() {
        return unread_num;
    }

    /**
     * Static because data binding calls adapters without an instance; the layout attribute
     * option_img bound to an item triggers it.
     */
    @BindingAdapter("option_img")
    public static void showImg(ImageView imageView, ModelStationOption option) {
        GlideImageLoader.getInstance().displayImage(imageView.getContext(), option.getImgId(), imageView);
    }

    public void onClick(View view) {
        // option_type has a setter but no getter and only feeds this jump; if it was never set, 0
        // is passed.
        CommonMethod.doJump(view.getContext(), option_type);
    }
}
