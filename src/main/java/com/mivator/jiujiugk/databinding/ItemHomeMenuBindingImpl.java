package com.mivator.jiujiugk.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.mivator.jiujiugk.bean.ModelHomeMenu;

/**
 * Binding of layout/item_home_menu: one ModelHomeMenu as an image button (image, size and click),
 * an unread-count badge and a title. DataBinderMapper picks this class for a root tagged
 * "layout/item_home_menu_0"; ItemHomeMenuBindingV21Impl extends it for the layout-v21 variant.
 */
public class ItemHomeMenuBindingImpl extends ItemHomeMenuBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;
    // variables
    private OnClickListenerImpl mHomeMenuOnClickAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set. The invalidateAll call in the constructor then replaces it with
     * 0x10.
     */
    private long mDirtyFlags = -1L;

    public ItemHomeMenuBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are four bound views: 0 the row, 1 the image button, 2 the badge and 3 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemHomeMenuBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.support.v7.widget.AppCompatImageButton) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.ibMenu.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.tvMenuNum.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-refresh bit. It is in every mask in executeBindings.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (com.mivator.jiujiugk.BR.home_menu == variableId) {
            setHomeMenu((ModelHomeMenu) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHomeMenu(@Nullable ModelHomeMenu HomeMenu) {
        // Slot 0 receives the item's callbacks, which reach onFieldChange as localFieldId 0.
        updateRegistration(0, HomeMenu);
        this.mHomeMenu = HomeMenu;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.home_menu);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHomeMenu((ModelHomeMenu) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 refreshes everything. menu_img (5), menu_num (6) and menu_size (7) each set one
     * bit, read only by the view that shows that property. Other ids are ignored.
     */
    private boolean onChangeHomeMenu(ModelHomeMenu HomeMenu, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.menu_img) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.menu_num) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.menu_size) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and clear under the lock, so changes made during binding schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        java.lang.Object homeMenuMenuImg = null;
        int homeMenuMenuNum = 0;
        java.lang.String homeMenuMenuNumString = null;
        int homeMenuMenuNumVisibility = 0;
        int homeMenuMenuSize = 0;
        int homeMenuMenuTitle = 0;
        java.lang.String homeMenuMenuTitleString = null;
        android.view.View.OnClickListener homeMenuOnClickAndroidViewViewOnClickListener = null;
        com.mivator.jiujiugk.bean.ModelHomeMenu homeMenu = mHomeMenu;

        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x13L) != 0) {
                if (homeMenu != null) {
                    // read home_menu.menu_img
                    homeMenuMenuImg = homeMenu.getMenu_img();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (homeMenu != null) {
                    // read home_menu.menu_num
                    homeMenuMenuNum = homeMenu.getMenu_num();
                }
                // read String.valueOf(home_menu.menu_num)
                homeMenuMenuNumString = java.lang.String.valueOf(homeMenuMenuNum);
                // read home_menu.menu_num > 0
                boolean homeMenuHasNum = homeMenuMenuNum > 0;
                if ((dirtyFlags & 0x15L) != 0) {
                    // These bits go only into the local copy and record which branch was taken.
                    dirtyFlags |= homeMenuHasNum ? 0x40L : 0x20L;
                }
                // read home_menu.menu_num > 0 ? View.VISIBLE : View.GONE
                homeMenuMenuNumVisibility = homeMenuHasNum ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (homeMenu != null) {
                    // read home_menu.menu_size
                    homeMenuMenuSize = homeMenu.getMenu_size();
                }
            }
            if ((dirtyFlags & 0x11L) != 0) {
                if (homeMenu != null) {
                    // read home_menu::onClick
                    homeMenuOnClickAndroidViewViewOnClickListener = (((mHomeMenuOnClickAndroidViewViewOnClickListener == null) ? (mHomeMenuOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHomeMenuOnClickAndroidViewViewOnClickListener).setValue(homeMenu));
                    // read home_menu.menu_title
                    homeMenuMenuTitle = homeMenu.getMenu_title();
                }
                // read home_menu.menu_title == 0 ? null : context.getString(home_menu.menu_title)
                // (menu_title is a string resource id, and 0 names none)
                homeMenuMenuTitleString = homeMenuMenuTitle == 0 ? null : getRoot().getContext().getString(homeMenuMenuTitle);
            }
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.ibMenu.setOnClickListener(homeMenuOnClickAndroidViewViewOnClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, homeMenuMenuTitleString);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            com.mivator.jiujiugk.bean.ModelHomeMenu.showImg(this.ibMenu, homeMenuMenuImg);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            com.mivator.jiujiugk.bean.ModelHomeMenu.setSize(this.ibMenu, homeMenuMenuSize);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvMenuNum, homeMenuMenuNumString);
            this.tvMenuNum.setVisibility(homeMenuMenuNumVisibility);
        }
    }
    /**
     * Forwards clicks to the stored item's onClick. The item must be non-null, and the binding
     * installs this listener only after setValue with a non-null item.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ModelHomeMenu value;
        public OnClickListenerImpl setValue(ModelHomeMenu value) {
            this.value = value;
            // Returning null for a null value leaves the view without a click handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
