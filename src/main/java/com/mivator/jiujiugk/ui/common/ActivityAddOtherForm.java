/*
 * Edits one custom title and content pair and returns it to the calling activity through the
 * result intent. startActivityAddOtherForm launches the screen for a result and passes a position:
 * -1 for a new entry, or an existing index whose text onCreate prefills. The title-bar done button
 * validates both fields through checkData. Only when both are non-empty does it send back the same
 * position with the trimmed texts.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;

/**
 * <p>描述：自定义的form item</p>
 */

public class ActivityAddOtherForm extends BaseActivity {
    public static final String ExtraPosition = "position";
    public static final String ExtraTitle = "title";
    public static final String ExtraContent = "content";
    private int mPosition;
    private EditText etTitle;
    private EditText etContent;

    /**
     * The context must be an Activity, because the result returns to its onActivityResult under
     * request code 262; any other context fails the cast.
     */
    public static void startActivityAddOtherForm(Context context, int position, String title, String content) {
        Intent intent = new Intent(context, ActivityAddOtherForm.class);
        intent.putExtra(ExtraPosition, position);
        intent.putExtra(ExtraTitle, title);
        intent.putExtra(ExtraContent, content);
        ((Activity) context).startActivityForResult(intent, 262);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("自定义内容");
        setTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.hideInputMethod(mContext, v);
                if (checkData()) {
                    Intent intent = new Intent();
                    // Returning the position unchanged lets the caller tell a new entry (-1) from
                    // an edit of an existing one.
                    intent.putExtra(ExtraPosition, mPosition);
                    intent.putExtra(ExtraTitle, mTitle);
                    intent.putExtra(ExtraContent, mContent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_other_form);
        // A missing position extra defaults to -1, which is treated as a new entry and leaves both
        // fields empty.
        mPosition = getIntent().getIntExtra(ExtraPosition, -1);
        etTitle = (EditText) findViewById(R.id.et_other_title);
        etContent = (EditText) findViewById(R.id.et_other_content);
        if (mPosition != -1) {
            String title = getIntent().getStringExtra(ExtraTitle);
            String content = getIntent().getStringExtra(ExtraContent);
            etTitle.setText(title);
            etContent.setText(content);
        }
    }

    /**
     * Filled by checkData and read by the done button only after checkData has returned true.
     */
    private String mTitle;
    private String mContent;

    private boolean checkData() {
        boolean result = false;
        mTitle = etTitle.getText().toString().trim();
        mContent = etContent.getText().toString().trim();
        // The title is checked before the content, so when both are blank only the title error and
        // toast are shown.
        if (TextUtils.isEmpty(mTitle)) {
            etTitle.setError("自定义标题不能为空！");
            CommonMethod.showToast(mContext, "自定义标题不能为空！");
        } else if (TextUtils.isEmpty(mContent)) {
            etContent.setError("自定义内容不能为空！");
            CommonMethod.showToast(mContext, "自定义内容不能为空！");
        } else {
            result = true;
        }
        return result;
    }
}
