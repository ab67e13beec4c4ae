/*
 * Screen where the user types a code and submits it for confirmation. On a submit tap the text is
 * trimmed and checked for emptiness, then sent as the "verify_id" parameter to
 * "newmeeting/affirmcome" while a progress dialog is shown. Both request callbacks dismiss that
 * dialog and report the outcome in a toast. checkData fills mNumberCode and onClick then reads it,
 * so validation must run before submitResult.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.HashMap;

public class ActivityNumberCode extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the trimmed input from the latest checkData call, and is passed on only after that
     * call returns true.
     */
    private String mNumberCode;

    private EditText metNumberCode;

    @Override
    protected void initTitle() {
        setTitleCenterText("数字码");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_code);
        initView();
    }

    private void initView() {
        metNumberCode = (EditText) findViewById(R.id.et_number_code);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit view is registered with this listener, but the id check keeps other
        // clicks from submitting.
        if (v.getId() == R.id.tv_submit) {
            if (checkData()) {
                submitResult(mNumberCode);
            }
        }
    }

    private boolean checkData() {
        // Trimming first means input made only of spaces, such as "   ", becomes "" and is
        // rejected below.
        mNumberCode = metNumberCode.getText().toString().trim();
        if (TextUtils.isEmpty(mNumberCode)) {
            CommonMethod.showToast(mContext, "数字码不能为空");
            return false;
        }
        return true;
    }

    private void submitResult(String code) {
        // Shown before the request starts; each callback path dismisses it, so it does not stay up
        // after success or failure.
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> map = new HashMap<>();
        map.put("verify_id", code);
        new SimpleTextRequest().execute("newmeeting/affirmcome", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode data) {
                dismissProgressDialog();
                // With no parsed response object there is no server message, so a generic
                // retry-later toast is shown instead.
                if (data == null) {
                    CommonMethod.showToast(mContext, "请求失败,请稍后再试");
                } else {
                    CommonMethod.showToast(mContext, data.getMsg());
                }
            }

            @Override
            public void onResultSuccess(String data) {
                dismissProgressDialog();
                // The screen stays open after success; nothing is cleared or finished here.
                CommonMethod.showToast(mContext, "提交数据成功");
            }
        });
    }
}
