/*
 * Base for screens that edit a multi-line text field. A tap on the submit text checks that the
 * field is not empty, and only then runs the subclass's submit; the title bar gets only a back
 * button.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;

/**
 * 多行编辑更新页面的父类
 */
public abstract class ActivityCommonUpdateMultiEdit extends ActivityBase {

    protected EditText editText1;
    protected TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_update_multiedit);
        editText1 = (EditText) findViewById(R.id.editText1);
        textView1 = (TextView) findViewById(R.id.textView1);
        // 点击后校验内容，通过则提交
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkData returns true when the content is valid, so submit runs only for
                // non-empty text.
                boolean error = checkData();
                if (error) {
                    submit();
                }
            }
        });
    }

    /**
     * Empty text shows a toast and returns false; any other text, even if it is only spaces,
     * returns true.
     */
    private boolean checkData() {
        boolean correct = true;
        if (TextUtils.isEmpty(editText1.getText().toString())) {
            CommonMethod.showToast(this, "提交内容不能为空");
            correct = false;
        }
        return correct;
    }

    protected abstract void submit();

    @Override
    protected void initTitle() {

        setTitleLeftDefaultReturn();
    }

}
