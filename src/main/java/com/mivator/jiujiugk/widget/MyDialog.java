/*
 * Builds an AlertDialog subclass styled with R.style.DialogStyle whose body is the view_dialog
 * layout, with an optional caller view placed in that layout's fl_dialog frame. Callers set the
 * content on the Builder and then call create; the constructors only pass their arguments to
 * AlertDialog.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivator.jiujiugk.R;

/**
 * 对话框控件
 */
public class MyDialog extends AlertDialog {
    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context mContext;
        private View    mContentView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;

            return this;
        }

        /**
         * Each call inflates a fresh wrapper and makes a new dialog, added at full width and
         * wrapped height. A set content view replaces everything in the frame; with none set, the
         * frame keeps what the layout gave it. A view can have only one parent, so calling create
         * twice with the same content view makes the second addView throw.
         */
        public MyDialog create() {
            MyDialog dialog = new MyDialog(mContext, R.style.DialogStyle);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null);
            dialog.addContentView(contentView,
                                  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout flContent = (FrameLayout) contentView.findViewById(R.id.fl_dialog);
            if (mContentView != null) {
                flContent.removeAllViews();
                flContent.addView(mContentView);
            }

            return dialog;
        }
    }

}
