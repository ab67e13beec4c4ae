/*
 * Stand-in for nicedialog, which no registry serves: a dialog built from a layout id, whose
 * views are filled in by a ViewConvertListener once inflated. The app calls
 * NiceDialog.init().setLayoutId(id).setConvertListener(listener).setShowBottom(b)
 * .show(fragmentManager).
 */
package com.othershe.nicedialog;

import android.os.Bundle;

public class NiceDialog extends BaseNiceDialog {
    private static final String KEY_LAYOUT_ID = "nicedialog_layout_id";

    private int mLayoutId;
    private ViewConvertListener mConvertListener;

    /** Creates a new, not yet shown dialog. */
    public static NiceDialog init() {
        return new NiceDialog();
    }

    /** The layout inflated as the dialog's content. */
    public NiceDialog setLayoutId(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    /** The callback that fills in the inflated layout. */
    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        mConvertListener = convertListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLayoutId = savedInstanceState.getInt(KEY_LAYOUT_ID, mLayoutId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_ID, mLayoutId);
    }

    @Override
    int intLayoutId() {
        return mLayoutId;
    }

    @Override
    boolean convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (mConvertListener == null) {
            return false;
        }
        mConvertListener.convertView(holder, dialog);
        return true;
    }
}
