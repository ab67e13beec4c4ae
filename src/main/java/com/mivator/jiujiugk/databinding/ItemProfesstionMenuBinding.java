/*
 * Binds one menu row to a ModelStationOption: the row forwards clicks to the model, the image and
 * title come from it, and a badge shows its unread count. mDirtyFlags has three state bits: 0x1
 * for a new or wholly changed item, 0x2 for an unread_num change, and 0x4 for invalidateAll.
 * executeBindings takes and clears them, then writes the click listener, image and title under
 * mask 0x5 and the badge under mask 0x7. Clicks reach the model through a single
 * OnClickListenerImpl that is created once and repointed at the current item on each rebind.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelStationOption;

public class ItemProfesstionMenuBinding extends ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout llMenuItem;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    public final android.widget.TextView tvMenu;
    @NonNull
    public final android.widget.TextView tvMenuPoint;
    // variables
    @Nullable
    private ModelStationOption mProStationPart;
    /**
     * Created on the first pass with a non-null item and then reused, so rebinding does not
     * allocate a new listener.
     */
    private OnClickListenerImpl mProStationPartClickListener;
    /**
     * All bits set at construction; the constructor's invalidateAll then narrows this to 0x4.
     */
    private long mDirtyFlags = -1L;

    public ItemProfesstionMenuBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Four views are mapped; the badge is index 2 and the title is index 3, following the
        // layout's binding tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.llMenuItem = (android.widget.LinearLayout) bindings[0];
        this.llMenuItem.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvMenu = (android.widget.TextView) bindings[3];
        this.tvMenu.setTag(null);
        this.tvMenuPoint = (android.widget.TextView) bindings[2];
        this.tvMenuPoint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 appears in both view masks, so this forces the listener, image, title and badge
            // to be rewritten.
            mDirtyFlags = 0x4L;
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
        // Returns false for any other id so a generic caller knows the variable was not accepted.
        if (com.mivator.jiujiugk.BR.pro_station_part == variableId) {
            setProStationPart((ModelStationOption) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setProStationPart(@Nullable ModelStationOption ProStationPart) {
        // Registers the new model in slot 0 so its unread_num and _all notifications route to
        // onChangeProStationPart.
        updateRegistration(0, ProStationPart);
        this.mProStationPart = ProStationPart;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.pro_station_part);
        super.requestRebind();
    }

    @Nullable
    public ModelStationOption getProStationPart() {
        return mProStationPart;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        // Only slot 0 exists; other slots return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProStationPart((ModelStationOption) object, fieldId);
        }
        return false;
    }
    /**
     * Field id unread_num sets 0x2, which only the badge mask 0x7 reads. It refreshes the count without
     * touching the click handler, image or title. Id 0 refreshes everything, and other ids are
     * ignored.
     */
    private boolean onChangeProStationPart(ModelStationOption ProStationPart, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.unread_num) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock so bits set during the pass trigger a later pass
            // rather than vanish.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        int proStationPartUnreadNum = 0;
        java.lang.String tvMenuPointJavaLangStringInteger = null;
        int tvMenuPointVisibility = 0;
        android.view.View.OnClickListener proStationPartOnClickListener = null;
        java.lang.String proStationPartGetTitle = null;
        com.mivator.jiujiugk.bean.ModelStationOption proStationPart = mProStationPart;

        if ((dirtyFlags & 0x7L) != 0) {

                    if (proStationPart != null) {
                        // read ModelStationOption.getUnread_num()
                        proStationPartUnreadNum = proStationPart.getUnread_num();
                    }

                    // Example: unread 3 gives text "3" and VISIBLE; unread 0, a negative count or
                    // a null item gives text "0" but GONE, so the text is hidden.
                    tvMenuPointJavaLangStringInteger = java.lang.String.valueOf(proStationPartUnreadNum);
                    // read ModelStationOption.getUnread_num() > 0
                    boolean proStationPartHasUnread = proStationPartUnreadNum > 0;

                    if ((dirtyFlags & 0x7L) != 0) {
                        // These branch bits go only into the local copy and do not affect which
                        // views are written below.
                        dirtyFlags |= proStationPartHasUnread ? 0x10L : 0x8L;
                    }

                        // read ModelStationOption.getUnread_num() > 0 ? View.VISIBLE : View.GONE
                        tvMenuPointVisibility = proStationPartHasUnread ? android.view.View.VISIBLE : android.view.View.GONE;

                    // When the item is null, the listener and title stay null, so the row loses
                    // its click handler and the title is cleared.
                    if ((dirtyFlags & 0x5L) != 0 && proStationPart != null) {
                        proStationPartOnClickListener = (((mProStationPartClickListener == null) ? (mProStationPartClickListener = new OnClickListenerImpl()) : mProStationPartClickListener).setValue(proStationPart));
                        // read ModelStationOption.getTitle()
                        proStationPartGetTitle = proStationPart.getTitle();
                    }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.llMenuItem.setOnClickListener(proStationPartOnClickListener);
            // The static showImg on the model class receives the image view and the current item,
            // which may be null.
            com.mivator.jiujiugk.bean.ModelStationOption.showImg(mboundView1, proStationPart);
            android.databinding.adapters.TextViewBindingAdapter.setText(tvMenu, proStationPartGetTitle);
        }
        // Example: an unread_num notification alone gives 0x2, matching 0x7 but not 0x5, so only
        // the badge text and visibility change.
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(tvMenuPoint, tvMenuPointJavaLangStringInteger);
            this.tvMenuPoint.setVisibility(tvMenuPointVisibility);
        }
    }
    @NonNull
    public static ItemProfesstionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemProfesstionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemProfesstionMenuBinding>inflate(inflater, com.mivator.jiujiugk.R.layout.item_professtion_menu, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemProfesstionMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemProfesstionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so layout parameters on the root element are not resolved
        // against a container.
        return bind(inflater.inflate(com.mivator.jiujiugk.R.layout.item_professtion_menu, null, false), bindingComponent);
    }
    @NonNull
    public static ItemProfesstionMenuBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemProfesstionMenuBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag does not name this layout, including an untagged one,
        // with a RuntimeException.
        if (!"layout/item_professtion_menu_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemProfesstionMenuBinding(bindingComponent, view);
    }
    /**
     * Adapts View.OnClickListener to the model's onClick(View), holding the model to call.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ModelStationOption value;
        public OnClickListenerImpl setValue(ModelStationOption value) {
            this.value = value;
            // Returns null for a null model so the caller installs no listener; otherwise it
            // returns itself for chaining.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
