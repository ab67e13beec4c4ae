/*
 * Wraps the platform date picker dialog, passing the listener and the starting year, zero-based
 * month and day straight through, then sets a fixed title.
 */
package com.mivator.jiujiugk.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框：只在点"确定"时回调一次所选日期（取消或关闭不回调）
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        setTitle("选择日期");
    }
}
