/*
 * Lets the user edit the work-experience text held on the shared CommonField.user and save it to
 * the server through "user/updateWorkExperience". ActivityCommonUpdateMultiEdit supplies
 * editText1, textView1 and the submit hook that this class overrides. onCreate fills the field
 * from the cached user. A successful request writes the trimmed text back to that cache, returns
 * RESULT_OK with the launching intent and closes the screen.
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

public class ActivitySetUserExperience extends ActivityCommonUpdateMultiEdit {
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleCenterText("执业经历");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The watcher is attached before setText below, so loading the cached value also sets
        // textView1's enabled state.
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

        editText1.setText(CommonField.user.getWork_experience());
    }

    @Override
    public void submit() {
        // The text is trimmed and captured as final so the success callback can store the same
        // value it sent.
        final String content = editText1.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        params.put("work_experience", content);

        new SimpleTextRequest().execute("user/updateWorkExperience", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                // A null model falls back to the generic submit_error string resource.
                if (model != null) {
                    CommonMethod.showToast(mContext, model.getMsg());
                } else {
                    CommonMethod.showToast(mContext, R.string.submit_error);
                }
            }

            @Override
            public void onResultSuccess(String text) {
                // The cache changes only after the server accepts the text, so a caller reading
                // CommonField.user after RESULT_OK sees the new value.
                CommonField.user.setWork_experience(content);
                CommonMethod.showToast(mContext, "数据提交成功");
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
