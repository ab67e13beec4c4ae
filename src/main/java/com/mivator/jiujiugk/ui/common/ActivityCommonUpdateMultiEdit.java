/*
 * Base screen for submitting multi-line text. onCreate inflates the layout and binds the edit box
 * and the submit view. A tap on the submit view runs checkData, then calls the subclass's submit
 * only when the box is not empty.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;

/**
 * 多行编辑 提交
 */
public abstract class ActivityCommonUpdateMultiEdit extends BaseActivity {
    protected EditText editText1;
    protected TextView textView1;

    @Override
    protected void initTitle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_update_multiedit);
        editText1 = (EditText) findViewById(R.id.editText1);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkData()) {
                    submit();
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when the box has no text. Whitespace alone still passes,
     * since TextUtils.isEmpty only checks length.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(editText1.getText().toString())) {
            CommonMethod.showToast(this, "提交内容不能为空");
            return false;
        }
        return true;
    }

    protected abstract void submit();
}
