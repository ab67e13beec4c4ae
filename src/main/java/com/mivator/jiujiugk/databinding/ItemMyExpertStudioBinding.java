/*
 * Data-binding class that keeps one tile's click listener, avatar and name in step with a single
 * ModelExpertStudio. setMyStudio (also reached through setVariable) registers the item as observed
 * slot 0, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets 0x2. executeBindings
 * takes and clears the flags under the instance lock and, if either bit is set, reads the
 * listener, image address and room name from the item and writes all three into the views. The
 * static inflate and bind helpers build an instance only for a root tagged for this layout.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelExpertStudio;

/**
 * Binds one ModelExpertStudio to a tile of the "my expert studios" strip: a click that opens the
 * studio, the expert's round avatar and the studio name.
 */
public class ItemMyExpertStudioBinding extends ViewDataBinding {
    /**
     * Both are null: the layout has no included layouts and no id-only views, so mapBindings finds
     * the three views by their binding tags alone.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private ModelExpertStudio mMyStudio;
    /**
     * Created on the first non-null item and then reused, with each later item handed to it
     * through setValue.
     */
    private OnClickListenerImpl mMyStudioOnItemClickAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set, so the binding reports pending work until the constructor's
     * invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemMyExpertStudioBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, index 0, which setMyStudio fills through
        // updateRegistration.
        super(bindingComponent, root, 1);
        // There are three bound views: index 0 is the tile, 1 the avatar and 2 the studio name.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The binding tags have served their purpose once mapBindings has read them, so they are
        // cleared from the views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Full invalidation here makes the first executeBindings write all three views, with nulls
        // if no item has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-refresh bit. Together with 0x1 it forms 0x3, the only mask used.
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings for later instead of running it now.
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
        // Any other id returns false so the caller can tell this binding has no such variable.
        if (com.mivator.jiujiugk.BR.myStudio == variableId) {
            setMyStudio((ModelExpertStudio) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMyStudio(@Nullable ModelExpertStudio MyStudio) {
        // Swaps the object observed in slot 0, so changes to the new item reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, MyStudio);
        this.mMyStudio = MyStudio;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.myStudio);
        super.requestRebind();
    }

    @Nullable
    public ModelExpertStudio getMyStudio() {
        return mMyStudio;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMyStudio((ModelExpertStudio) object, fieldId);
        }
        return false;
    }
    /**
     * ModelExpertStudio has no bindable property, so only field id 0 (the whole item) triggers a
     * rebind.
     */
    private boolean onChangeMyStudio(ModelExpertStudio MyStudio, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the framework that a rebind is needed.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        com.mivator.jiujiugk.bean.ModelExpertStudio myStudio = mMyStudio;
        android.view.View.OnClickListener myStudioOnItemClickAndroidViewViewOnClickListener = null;
        java.lang.String myStudioExpertImg = null;
        java.lang.String myStudioRoomName = null;

        // After setMyStudio alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so the values are
        // read; invalidateAll's 0x2 passes the same test.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null item leaves the listener, avatar and name all null, and the tile then loses
            // its click handler.
            if (myStudio != null) {
                // read myStudio::onItemClick
                myStudioOnItemClickAndroidViewViewOnClickListener = (((mMyStudioOnItemClickAndroidViewViewOnClickListener == null) ? (mMyStudioOnItemClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mMyStudioOnItemClickAndroidViewViewOnClickListener).setValue(myStudio));
                // read myStudio.expert_img
                myStudioExpertImg = myStudio.getExpert_img();
                // read myStudio.room_name
                myStudioRoomName = myStudio.getRoom_name();
            }
        }
        // The views are written whenever either bit is set, including with the nulls left by a
        // null item.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView0.setOnClickListener(myStudioOnItemClickAndroidViewViewOnClickListener);
            // showAvatar is a static method on the item class that fills the ImageView from the
            // address, and it receives null when there is no item.
            com.mivator.jiujiugk.bean.ModelExpertStudio.showAvatar(this.mboundView1, myStudioExpertImg);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, myStudioRoomName);
        }
    }
    @NonNull
    public static ItemMyExpertStudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemMyExpertStudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemMyExpertStudioBinding>inflate(inflater, com.mivator.jiujiugk.R.layout.item_my_expert_studio, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemMyExpertStudioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemMyExpertStudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and not attached, and then the resulting view goes
        // through the tag check in bind.
        return bind(inflater.inflate(com.mivator.jiujiugk.R.layout.item_my_expert_studio, null, false), bindingComponent);
    }
    @NonNull
    public static ItemMyExpertStudioBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemMyExpertStudioBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from item_my_expert_studio is accepted. Any other view throws.
        if (!"layout/item_my_expert_studio_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMyExpertStudioBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the stored item's onItemClick. The item must be non-null, and the
     * listener is attached only after setValue with a non-null item.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ModelExpertStudio value;
        public OnClickListenerImpl setValue(ModelExpertStudio value) {
            this.value = value;
            // Returning null for a null item makes the caller's chained expression yield no
            // listener at all.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Calls the item stored by the most recent setValue.
            this.value.onItemClick(arg0); 
        }
    }
}
