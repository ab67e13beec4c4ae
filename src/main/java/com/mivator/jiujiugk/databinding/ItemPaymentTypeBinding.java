/*
 * Binds one payment-option row to a ModelPaymentType: the title, the amount, the row's selected
 * state, and an image shown or hidden by the is_apply flag. Setters and model property
 * notifications OR bits into mDirtyFlags under the instance lock and request a rebind.
 * executeBindings later takes and clears those bits and writes only the views whose mask matches.
 * Each view's mask joins its own property bit with 0x1 (item replaced or whole item changed) and
 * 0x20 (invalidateAll). Instances come from the inflate or bind factories, which require the root
 * view to carry this layout's tag.
 */
package com.mivator.jiujiugk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelPaymentType;

public class ItemPaymentTypeBinding extends ViewDataBinding {
    /**
     * Both are null because the layout has no included layouts and no id-only views, so
     * mapBindings collects just the four tagged views.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    public final android.widget.TextView tvPaymentMoney;
    @NonNull
    public final android.widget.TextView tvPaymentTitle;
    // variables
    @Nullable
    private ModelPaymentType mPaymentType;
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor
     * narrows it to 0x20.
     */
    private long mDirtyFlags = -1L;

    public ItemPaymentTypeBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable local fields; only slot 0, the paymentType model, is
        // ever registered.
        super(bindingComponent, root, 1);
        // Array indices follow the layout's binding tags, which is why the amount view is index 3
        // and the title is index 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings just matched, so the view's tag is free for
        // other uses.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvPaymentMoney = (android.widget.TextView) bindings[3];
        this.tvPaymentMoney.setTag(null);
        this.tvPaymentTitle = (android.widget.TextView) bindings[2];
        this.tvPaymentTitle.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x20 is in all four view masks, so the next pass rewrites
            // every view regardless of earlier bits.
            mDirtyFlags = 0x20L;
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
     * Returns false for any id other than paymentType, which tells a generic caller the variable
     * does not belong to this layout.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (com.mivator.jiujiugk.BR.paymentType == variableId) {
            setPaymentType((ModelPaymentType) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPaymentType(@Nullable ModelPaymentType PaymentType) {
        // Attaches the slot-0 property listener to the new model before storing it, so later
        // notifications from it arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, PaymentType);
        this.mPaymentType = PaymentType;
        synchronized (this) {
            // 0x1 is part of every view mask, so replacing the item, including with null,
            // refreshes all four views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivator.jiujiugk.BR.paymentType);
        super.requestRebind();
    }

    @Nullable
    public ModelPaymentType getPaymentType() {
        return mPaymentType;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        // Slot 0 is the only observed field; any other slot returns false and requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePaymentType((ModelPaymentType) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole item changed and refreshes every view. Each other id sets one bit
     * read by a single view: selected for selected state, is_apply for image visibility,
     * title_name for title and payment_money for amount. Unknown ids return false and cause no
     * rebind.
     */
    private boolean onChangePaymentType(ModelPaymentType PaymentType, int fieldId) {
        if (fieldId == com.mivator.jiujiugk.BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.selected) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.is_apply) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.title_name) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == com.mivator.jiujiugk.BR.payment_money) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a change that arrives mid-pass sets fresh
            // bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        int paymentTypeIsApply = 0;
        int paymentTypeIsApplyVisibility = 0;
        java.lang.String paymentTypePaymentMoney = null;
        java.lang.String paymentTypeTitleName = null;
        com.mivator.jiujiugk.bean.ModelPaymentType paymentType = mPaymentType;
        boolean paymentTypeSelected = false;
        java.lang.String paymentMoneyText = null;

        // 0x3f is the union of the six state bits, so the model is not read at all when none is
        // set.
        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x25 is the full refresh, item replaced or is_apply.
            if ((dirtyFlags & 0x25L) != 0) {
                if (paymentType != null) {
                    // A null item leaves paymentTypeIsApply at 0, so the image ends up VISIBLE.
                    paymentTypeIsApply = paymentType.getIs_apply();
                }
                boolean paymentTypeIsApplied = paymentTypeIsApply == 1;
                if ((dirtyFlags & 0x25L) != 0) {
                    dirtyFlags |= paymentTypeIsApplied ? 0x80L : 0x40L;
                }
                // read IsApply == 1 ? View.INVISIBLE : View.VISIBLE
                paymentTypeIsApplyVisibility = paymentTypeIsApplied ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (paymentType != null) {
                    paymentTypePaymentMoney = paymentType.getPayment_money();
                }
                // String concatenation turns a null amount, or a null item, into the fixed prefix
                // character followed by the text "null".
                paymentMoneyText = "\uffe5" + paymentTypePaymentMoney;
            }
            // With a null item the title stays null, so setText clears the title view.
            if ((dirtyFlags & 0x29L) != 0 && paymentType != null) {
                paymentTypeTitleName = paymentType.getTitle_name();
            }
            if ((dirtyFlags & 0x23L) != 0 && paymentType != null) {
                paymentTypeSelected = paymentType.isSelected();
            }
        }
        // Example: a selected notification alone gives flags 0x2, which matches only mask 0x23, so
        // only the row's selected state is written.
        if ((dirtyFlags & 0x23L) != 0) {
            this.mboundView0.setSelected(paymentTypeSelected);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            this.mboundView1.setVisibility(paymentTypeIsApplyVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(tvPaymentMoney, paymentMoneyText);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(tvPaymentTitle, paymentTypeTitleName);
        }
    }
    @NonNull
    public static ItemPaymentTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPaymentTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with the given parent for layout parameters, attaching only if attachToRoot is
        // true.
        return android.databinding.DataBindingUtil.<ItemPaymentTypeBinding>inflate(inflater, com.mivator.jiujiugk.R.layout.item_payment_type, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemPaymentTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPaymentTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so any layout parameters on the root element are not resolved
        // against a container.
        return bind(inflater.inflate(com.mivator.jiujiugk.R.layout.item_payment_type, null, false), bindingComponent);
    }
    @NonNull
    public static ItemPaymentTypeBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPaymentTypeBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The tag is set on the root during layout inflation; any other view, including one
        // without a tag, is rejected with a RuntimeException.
        if (!"layout/item_payment_type_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPaymentTypeBinding(bindingComponent, view);
    }
}
