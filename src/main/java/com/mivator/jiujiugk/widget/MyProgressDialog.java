/*
 * Builds an animated loading dialog and keeps a static handle to its message label so
 * setProgressText can change the text from anywhere. createDialog inflates view_progress_dialog,
 * starts the frame animation, sets the message and returns a plain AlertDialog from a builder, not
 * an instance of this class. An attach-state listener keeps the static label pointing at whichever
 * dialog was last created or attached.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

/**
 * 加载进度框
 */
public class MyProgressDialog extends AlertDialog {
    private Context                mContext;
    private static TextView mTextView;

    protected MyProgressDialog(@NonNull Context context) {
        super(context);
    }

    protected MyProgressDialog(@NonNull Context context,
                               @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected MyProgressDialog(
            @NonNull Context context,
            boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @NonNull
    public static AlertDialog createDialog(Context context, String msg) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout
                                                                       .view_progress_dialog, null);
        // The background is set from the loading_anim resource and then cast back to
        // AnimationDrawable, so that resource must be an animation list; the animation starts
        // before the dialog is shown.
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_progress);
        imageView.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable animationDrawable =
                (AnimationDrawable) imageView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        // Static, so it points at the label of the most recently created or shown dialog, and is
        // cleared once that dialog's window goes away.
        final TextView textView = (TextView) dialogView.findViewById(R.id.tv_progress);
        mTextView = textView;
        mTextView.setText(msg);
        // Reattaching an older dialog makes its label the target again. Detaching clears the
        // handle only if it still points at this dialog's label, so closing an old dialog never
        // drops a newer one's label.
        dialogView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mTextView = textView;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mTextView == textView) {
                    mTextView = null;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not close it; only the dialog's own cancel and dismiss
        // paths end it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Changes only the newest dialog's label. Does nothing when no dialog label is held, for
     * example before createDialog or after the dialog is dismissed.
     */
    public static void setProgressText(String s) {
        if (mTextView != null) {
            mTextView.setText(s);
        }
    }

}
