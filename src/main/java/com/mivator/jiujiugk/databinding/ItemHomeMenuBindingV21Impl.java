package com.mivator.jiujiugk.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of layout-v21/item_home_menu, the API 21+ variant of the home menu item. Its views and
 * bindings are those of layout/item_home_menu, so it binds as ItemHomeMenuBindingImpl does;
 * DataBinderMapper picks this class for a root tagged "layout-v21/item_home_menu_0".
 */
public class ItemHomeMenuBindingV21Impl extends ItemHomeMenuBindingImpl {

    public ItemHomeMenuBindingV21Impl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
