/*
 * Declares the binding type for the item_home_menu layout: it exposes the menu button ibMenu and
 * the count text tvMenuNum, and holds a ModelHomeMenu variable. The class is abstract, so
 * setHomeMenu and the actual view updates live in a subclass. The static inflate and bind
 * factories go through DataBindingUtil with R.layout.item_home_menu, and the cast to this type
 * relies on that layout mapping to a subclass. Overloads without a DataBindingComponent use the
 * default component.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHomeMenu;

abstract public class ItemHomeMenuBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.support.v7.widget.AppCompatImageButton ibMenu;
    @NonNull
    public final android.widget.TextView tvMenuNum;
    // variables
    protected ModelHomeMenu mHomeMenu;

    /**
     * The only setter for the item. getHomeMenu returns mHomeMenu, which this class never assigns,
     * so its value depends entirely on the subclass.
     */
    public abstract void setHomeMenu(@Nullable ModelHomeMenu HomeMenu);

    @Nullable
    public ModelHomeMenu getHomeMenu() {
        return mHomeMenu;
    }

    @NonNull
    public static ItemHomeMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemHomeMenuBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemHomeMenuBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemHomeMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemHomeMenuBinding>inflate(inflater, R.layout.item_home_menu, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemHomeMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent or attaching, so layout params from a container are not
        // applied.
        return android.databinding.DataBindingUtil.<ItemHomeMenuBinding>inflate(inflater, R.layout.item_home_menu, null, false, bindingComponent);
    }
    @NonNull
    public static ItemHomeMenuBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binds an already-inflated view by layout id, and the cast assumes that id resolves to a
        // subclass of this type.
        return (ItemHomeMenuBinding) bind(bindingComponent, view, R.layout.item_home_menu);
    }

    /**
     * Receives the two views already found by the subclass and stores them as public fields.
     * localFieldCount is forwarded to ViewDataBinding to size its observed-field slots.
     */
    protected ItemHomeMenuBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable View root_, int localFieldCount
        , android.support.v7.widget.AppCompatImageButton ibMenu
        , android.widget.TextView tvMenuNum
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.ibMenu = ibMenu;
        this.tvMenuNum = tvMenuNum;
    }
}
