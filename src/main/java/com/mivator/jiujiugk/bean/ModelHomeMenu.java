/*
 * Backs one entry of a data-bound home menu: a title, a number, a size, an image and a type used
 * on click. Only menu_img, menu_num and menu_size are @Bindable, with setters that call
 * notifyPropertyChanged, so only changes to those refresh a bound layout; changes to the title and
 * type do not. Static adapters load the image and set a square size, and onClick passes menu_type
 * to CommonMethod.doJump.
 */
package com.mivator.jiujiugk.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivator.jiujiugk.BR;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;

public class ModelHomeMenu extends BaseObservable {
    private int menu_title;
    private int menu_num;
    private int menu_size;
    /**
     * menu_img is typed Object and passed to the image loader unchanged, so this class does not
     * limit what kind of image source it holds.
     */
    private Object menu_img;
    private int menu_type;

    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    @Bindable
    public Object getMenu_img() {
        return menu_img;
    }

    public void setMenu_img(Object menu_img) {
        this.menu_img = menu_img;
        notifyPropertyChanged(BR.menu_img);
    }

    public int getMenu_title() {
        return menu_title;
    }

    public void setMenu_title(int menu_title) {
        this.menu_title = menu_title;
    }

    @Bindable
    public int getMenu_num() {
        return menu_num;
    }

    public void setMenu_num(int menu_num) {
        this.menu_num = menu_num;
        notifyPropertyChanged(BR.menu_num);
    }

    @Bindable
    public int getMenu_size() {
        return menu_size;
    }

    public void setMenu_size(int menu_size) {
        this.menu_size = menu_size;
        notifyPropertyChanged(BR.menu_size);
    }

    @BindingAdapter("show_img")
    public static void showImg(ImageView imageView, Object imgUrl) {
        GlideImageLoader.getInstance().displayImage(imageView.getContext(), imgUrl, imageView);
    }

    public void onClick(View view) {
        CommonMethod.doJump(view.getContext(), menu_type);
    }


    /**
     * Sets both width and height to size, which makes the view square. LayoutParams values are in
     * pixels, so a size of 120 gives a 120 by 120 pixel view on any screen density. requestLayout
     * makes the new size take effect.
     */
    @BindingAdapter("set_size")
    public static void setSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
        view.requestLayout();
    }
}
