/*
 * Lets the user edit the speciality text held on the shared CommonField.user and save it through
 * "user/updateSpeciality". ActivityCommonUpdateMultiEdit supplies editText1, textView1 and the
 * submit hook overridden here. onCreate loads the cached value. A successful request stores the
 * trimmed text back in the cache, returns RESULT_OK with the launching intent and finishes.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCommonUpdateMultiEdit;

import java.util.HashMap;

public class ActivitySetUserSpeciality extends ActivityCommonUpdateMultiEdit {
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleCenterText("擅长");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached before setText below, so the loaded value also decides whether textView1 starts
        // enabled.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // textView1 is enabled exactly when the field holds at least one character.
                textView1.setEnabled(s.length() > 0);
            }
        });

        editText1.setText(CommonField.user.getSpeciality());
    }

    @Override
    public void submit() {
        // Trimmed and made final so the callback stores exactly the value that was sent.
        final String content = editText1.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        params.put("speciality", content);

        new SimpleTextRequest().execute("user/updateSpeciality", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                // Shows the server's message when there is one, otherwise the generic submit_error
                // resource.
                if (model != null) {
                    CommonMethod.showToast(mContext, model.getMsg());
                } else {
                    CommonMethod.showToast(mContext, R.string.submit_error);
                }
            }

            @Override
            public void onResultSuccess(String text) {
                // The cache is updated only after success, so a caller reading CommonField.user
                // after RESULT_OK sees the new text.
                CommonField.user.setSpeciality(content);
                CommonMethod.showToast(mContext, "数据提交成功");
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
