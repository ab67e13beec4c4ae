/*
 * Binds one ModelActivity to the seven views of the item_activity layout: an image, a type label
 * with a coloured background, a title row and a time. Changes are tracked as bits in mDirtyFlags,
 * where 0x1 means the item was replaced or changed wholesale, 0x2 means only its url changed, and
 * 0x4 means everything is invalid. setActivityItem and onChangeActivityItem set these bits, and
 * executeBindings takes and clears them under the object's lock, then updates only the affected
 * views. Instances come from the static inflate and bind factories, and bind rejects a view whose
 * tag is not this layout's root tag.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelActivity;

public class ItemActivityBinding extends ViewDataBinding {
    /**
     * No layouts are included and no views have IDs, so mapBindings finds all seven views by their
     * binding tags, indices 0 to 6.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * The root view. Index 1 is the image fed by url, index 2 the container hidden when type is
     * empty, index 3 the coloured type text, indices 4 and 5 the title and its row, and index 6
     * the time.
     */
    @NonNull
    private final com.mivator.jiujiugk.widget.ItemLinearLayoutView mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final com.mivator.jiujiugk.widget.FreeStyleLinearLayout mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    // variables
    @Nullable
    private ModelActivity mActivityItem;

    /**
     * Assigns 0x4 instead of OR-ing it in. That bit falls inside both the 0x7 and 0x5 masks, so
     * the next pass rebinds every view.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    /**
     * The 1 passed to super is the number of observed local fields, which is the single
     * ActivityItem in slot 0. Clearing each view tag after mapping removes the binding markers,
     * and invalidateAll schedules the first bind.
     */
    public ItemActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (com.mivator.jiujiugk.widget.ItemLinearLayoutView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.mivator.jiujiugk.widget.FreeStyleLinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Its all-ones initial value is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any other variable id, so callers can tell that this layout does not
        // declare that variable.
        boolean variableSet = true;
        if (com.mivator.jiujiugk.BR.activityItem == variableId) {
            setActivityItem((ModelActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivityItem(@Nullable ModelActivity ActivityItem) {
        // Slot 0 begins observing the new item, so its property changes arrive in onFieldChange.
        // The 0x1 bit then forces a full rebind.
        updateRegistration(0, ActivityItem);
        this.mActivityItem = ActivityItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.activityItem);
        super.requestRebind();
    }
    @Nullable
    public ModelActivity getActivityItem() {
        return mActivityItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeActivityItem((ModelActivity) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object notification (BR._all) marks everything dirty. A url notification sets only
     * 0x2, which refreshes the image alone. Returning true asks for a rebind, and any other
     * property is ignored.
     */
    private boolean onChangeActivityItem(ModelActivity ActivityItem, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.url) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshotting and clearing under the lock means that changes arriving while views update
        // set new bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int typeColorViewParseColorTypeColorInt = 0;
        java.lang.String timeString = null;
        int titleViewVISIBLEViewGONE = 0;
        java.lang.String titleString = null;
        int typeViewVISIBLEViewGONE = 0;
        com.mivator.jiujiugk.bean.ModelActivity activityItem = mActivityItem;
        java.lang.String urlString = null;
        java.lang.String typeColorString = null;
        java.lang.String typeString = null;
        boolean typeIsEmpty = false;
        boolean titleIsEmpty = false;

        // 0x7 means any change at all. The inner 0x5 test skips the text, colour and visibility
        // work when only url changed (0x2).
        if ((dirtyFlags & 0x7L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                // With a null item every string stays null. Empty checks then hide the title and
                // type views, and the setters receive null.
                if (activityItem != null) {
                    // read activityItem.type_color
                    typeColorString = activityItem.getType_color();
                    // read activityItem.title
                    titleString = activityItem.getTitle();
                    // read activityItem.type
                    typeString = activityItem.getType();
                    // read activityItem.time
                    timeString = activityItem.getTime();
                }

                // read Color.parseColor(activityItem.type_color)
                typeColorViewParseColorTypeColorInt = android.graphics.Color.parseColor(typeColorString);
                // read android.text.TextUtils.isEmpty(activityItem.title)
                titleIsEmpty = android.text.TextUtils.isEmpty(titleString);
                // read android.text.TextUtils.isEmpty(activityItem.type)
                typeIsEmpty = android.text.TextUtils.isEmpty(typeString);
                if((dirtyFlags & 0x5L) != 0) {
                    if(titleIsEmpty) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(typeIsEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read android.text.TextUtils.isEmpty(activityItem.title) ? View.GONE : View.VISIBLE
                    titleViewVISIBLEViewGONE = titleIsEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
                    // read android.text.TextUtils.isEmpty(activityItem.type) ? View.GONE : View.VISIBLE
                    typeViewVISIBLEViewGONE = typeIsEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
            }
            // url is read on any change, including a url-only change, because the image refreshes
            // in every case.
            if (activityItem != null) {
                // read activityItem.url
                urlString = activityItem.getUrl();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The static ModelActivity.showImg loads urlString into the ImageView, and is also
            // passed null when the item is null.
            com.mivator.jiujiugk.bean.ModelActivity.showImg(this.mboundView1, urlString);
        }
        // Example: title "" with type "Hot" hides views 4 and 5 but shows view 2, with "Hot" drawn
        // on the parsed type_color background.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView2.setVisibility(typeViewVISIBLEViewGONE);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, android.databinding.adapters.Converters.convertColorToDrawable(typeColorViewParseColorTypeColorInt));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, typeString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, titleString);
            this.mboundView4.setVisibility(titleViewVISIBLEViewGONE);
            this.mboundView5.setVisibility(titleViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, timeString);
        }
    }

    @NonNull
    public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. The four-argument overload inflates through
        // DataBindingUtil with the item_activity layout id.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemActivityBinding>inflate(inflater, R.layout.item_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then binds directly, which runs the tag check in bind.
        return bind(inflater.inflate(R.layout.item_activity, null, false), bindingComponent);
    }
    @NonNull
    public static ItemActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of item_activity must carry the tag "layout/item_activity_0". Any other view
        // throws instead of being bound to the wrong layout.
        if (!"layout/item_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemActivityBinding(bindingComponent, view);
    }
}
