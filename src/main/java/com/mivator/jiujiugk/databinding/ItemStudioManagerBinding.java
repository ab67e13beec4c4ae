/*
 * Binds a card for one ModelStudioManager: the card forwards clicks to the model, an image is
 * loaded from the avatar string, and a text view shows the extra string only when it is non-empty.
 * The binding reacts only to the item being replaced or to a whole-item (_all) notification, which
 * both set 0x1, and to invalidateAll's 0x2. A single mask 0x3 covers every view, so each rebind
 * rewrites all three together. Other property notifications from the model are ignored, so
 * field-level changes appear only after the item is set again or _all fires.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelStudioManager;

public class ItemStudioManagerBinding extends ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.v7.widget.CardView mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private ModelStudioManager mItemManager;
    /**
     * Created on the first pass with a non-null item and repointed on later passes instead of
     * being replaced.
     */
    private OnClickListenerImpl mItemManagerClickListener;
    private long mDirtyFlags = -1L;

    public ItemStudioManagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Three views are mapped: the card at 0, the image at 1 and the extra text at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2, which lies inside the single mask 0x3, forces the next pass to
            // rewrite the whole card.
            mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any id but itemManager so callers can tell the variable was not
        // accepted.
        if (com.mivator.jiujiugk.BR.itemManager == variableId) {
            setItemManager((ModelStudioManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItemManager(@Nullable ModelStudioManager ItemManager) {
        // Registers the new model in slot 0 so its _all notifications reach onChangeItemManager.
        updateRegistration(0, ItemManager);
        this.mItemManager = ItemManager;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.itemManager);
        super.requestRebind();
    }

    @Nullable
    public ModelStudioManager getItemManager() {
        return mItemManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemManager((ModelStudioManager) object, fieldId);
        }
        return false;
    }
    /**
     * Only _all counts as a change; every other field id returns false, which leaves the views as
     * they are until the item is set again.
     */
    private boolean onChangeItemManager(ModelStudioManager ItemManager, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the bits under the lock keeps changes that arrive during the pass
            // for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        com.mivator.jiujiugk.bean.ModelStudioManager itemManager = mItemManager;
        android.view.View.OnClickListener modelStudioManagerOnClickListener = null;
        java.lang.String itemManagerGetAvatar = null;
        java.lang.String itemManagerGetExtra = null;
        int itemManagerExtraVisibility = 0;


        if ((dirtyFlags & 0x3L) != 0) {
            // With a null item the listener, avatar and extra stay null, so the card loses its
            // click handler and the text is cleared and hidden.
            if (itemManager != null) {
                // read ModelStudioManager.onClick(view)
                modelStudioManagerOnClickListener = (((mItemManagerClickListener == null) ? (mItemManagerClickListener = new OnClickListenerImpl()) : mItemManagerClickListener).setValue(itemManager));
                // read ItemManager.getAvatar()
                itemManagerGetAvatar = itemManager.getAvatar();
                // read ItemManager.getExtra()
                itemManagerGetExtra = itemManager.getExtra();
            }
            // Example: extra null or "" gives true and GONE; extra "abc" gives false and VISIBLE.
            boolean androidTextTextUtilsIsEmptyItemManagerGetExtra = android.text.TextUtils.isEmpty(itemManagerGetExtra);
            if ((dirtyFlags & 0x3L) != 0) {
                // These branch bits are recorded only in the local copy and do not select which
                // views are written.
                dirtyFlags |= androidTextTextUtilsIsEmptyItemManagerGetExtra ? 0x8L : 0x4L;
            }

                // read TextUtils.isEmpty(ItemManager.getExtra()) ? View.GONE : View.VISIBLE
                itemManagerExtraVisibility = androidTextTextUtilsIsEmptyItemManagerGetExtra ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView0.setOnClickListener(modelStudioManagerOnClickListener);
            // Image loading goes through the static showImg on ModelHomeMenu with the avatar
            // string, which is null when there is no item.
            com.mivator.jiujiugk.bean.ModelHomeMenu.showImg(mboundView1, itemManagerGetAvatar);
            android.databinding.adapters.TextViewBindingAdapter.setText(mboundView2, itemManagerGetExtra);
            this.mboundView2.setVisibility(itemManagerExtraVisibility);
        }
    }
    @NonNull
    public static ItemStudioManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemStudioManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemStudioManagerBinding>inflate(inflater, com.mivator.jiujiugk.R.layout.item_studio_manager, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemStudioManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemStudioManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root element's layout parameters are not resolved
        // against a container.
        return bind(inflater.inflate(com.mivator.jiujiugk.R.layout.item_studio_manager, null, false), bindingComponent);
    }
    @NonNull
    public static ItemStudioManagerBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemStudioManagerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag is accepted; any other view throws a
        // RuntimeException.
        if (!"layout/item_studio_manager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemStudioManagerBinding(bindingComponent, view);
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ModelStudioManager value;
        public OnClickListenerImpl setValue(ModelStudioManager value) {
            this.value = value;
            // A null model yields null, so no listener is installed for it.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and the clicked view to the model held from the last setValue
            // call.
            this.value.onClick(arg0); 
        }
    }
}
