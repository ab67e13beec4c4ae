/*
 * Builds a Toast whose view is the toast layout, with the given message in its textView; the
 * caller still sets the duration and calls show.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivator.jiujiugk.R;

/**
 * 自定义Toast
 */

public class MyToast {

    public static Toast getToast(Context context, CharSequence message) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView messageView = (TextView) toastRoot.findViewById(R.id.textView);
        messageView.setText(message);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        return toast;
    }
}
