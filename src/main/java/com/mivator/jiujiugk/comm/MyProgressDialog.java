/*
 * Builds a progress dialog from a layout with a spinning image and a message line, through the
 * static factory createDialog. The factory keeps the most recent dialog and its message TextView
 * in static fields, so setProgressText always changes the text of whichever dialog was created
 * last. createDialog must run before setProgressText, since mTextView is null until then.
 */
package com.mivator.jiujiugk.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

public class MyProgressDialog extends Dialog {

    private Context context = null;
    private static MyProgressDialog myProgressDialog = null;

    /**
     * Overwritten by every createDialog call; it is the only link setProgressText has to a dialog.
     */
    private static TextView mTextView;

    public MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected MyProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);


    }

    public static MyProgressDialog createDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_progress_dialog, null);// 得到加载view
        ImageView mProgress = (ImageView) v.findViewById(R.id.iv_progress);// 旋转的progress
        Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim); //加载动画资源文件
        // The animation is attached here, before the dialog exists, so no further call is needed
        // to start it once the dialog is shown.
        mProgress.startAnimation(mAnim); //给imageview添加动画资源
        mTextView = (TextView) v.findViewById(R.id.tv_progress);// 提示文本
        mTextView.setText(msg);// 设置加载信息

        myProgressDialog = new MyProgressDialog(context, R.style.progress_dialog);// 创建自定义样式dialog
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        WindowManager.LayoutParams lp = myProgressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        return myProgressDialog;

    }

    /**
     * 给Dialog设置提示信息
     *
     * @param str
     */
    public static void setProgressText(String str) {
        // Changes the text of the last dialog built by createDialog, whether or not that dialog is
        // still showing.
        mTextView.setText(str);
    }
}
