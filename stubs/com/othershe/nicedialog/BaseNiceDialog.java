/*
 * Stand-in for nicedialog, which no registry serves: the DialogFragment base behind NiceDialog.
 * It inflates the layout given by the subclass, hands it to convertView, and lays the window
 * out: full width, wrapped height, dimmed behind, centred or (after setShowBottom(true)) at the
 * bottom of the screen. Members the app calls: setShowBottom(boolean), show(FragmentManager),
 * and dismiss() inherited from DialogFragment.
 */
package com.othershe.nicedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseNiceDialog extends DialogFragment {
    private static final String KEY_SHOW_BOTTOM = "nicedialog_show_bottom";
    private static final float DIM_AMOUNT = 0.5f;

    private boolean mShowBottom;
    /** True when the fragment was recreated by the system and its convert callback was lost. */
    private boolean mRestoredWithoutContent;

    /** The layout to inflate; 0 when none has been set. */
    abstract int intLayoutId();

    /** Fills in the inflated layout; returns false when no ViewConvertListener is set. */
    abstract boolean convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            mShowBottom = savedInstanceState.getBoolean(KEY_SHOW_BOTTOM, mShowBottom);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = intLayoutId();
        if (layoutId == 0) {
            mRestoredWithoutContent = true;
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        if (!convertView(new ViewHolder(view), this) && savedInstanceState != null) {
            // Recreated after a configuration change or process death: the listener (an
            // anonymous class of the caller) could not be kept, so the dialog cannot be
            // rebuilt and is closed in onStart.
            mRestoredWithoutContent = true;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mRestoredWithoutContent) {
            dismissAllowingStateLoss();
            return;
        }
        initWindow();
    }

    private void initWindow() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent background drops the theme's inset frame so the layout draws edge to
        // edge, as the caller's layout provides its own background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = DIM_AMOUNT;
        lp.gravity = mShowBottom ? Gravity.BOTTOM : Gravity.CENTER;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOW_BOTTOM, mShowBottom);
    }

    /** Places the dialog at the bottom of the screen instead of the centre. */
    public BaseNiceDialog setShowBottom(boolean showBottom) {
        mShowBottom = showBottom;
        return this;
    }

    /** Adds this dialog to the given manager and shows it. Does nothing if already shown. */
    public BaseNiceDialog show(FragmentManager manager) {
        if (isAdded()) {
            return this;
        }
        show(manager, getClass().getName());
        return this;
    }
}
