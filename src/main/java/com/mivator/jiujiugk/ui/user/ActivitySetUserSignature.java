/*
 * Edits the user's personal signature. The static starter passes the current text as the "sign"
 * extra and asks for a result. The screen shows that text, and the "提交" title button calls submit,
 * which rejects text over 30 characters and posts the rest to "newuserinfo/signature". On success
 * the new text goes back under the same "sign" key with RESULT_OK. Unlike the other edit screens
 * it does not touch CommonField.user, so the caller has to take the value from the result intent.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

public class ActivitySetUserSignature extends BaseActivity {
    private EditText metContent;

    /**
     * context is cast to Activity, so it must be one. requestCode comes back to that activity's
     * onActivityResult.
     */
    public static void startActivitySetUserSignature(Context context, String content, int requestCode) {
        Intent intent = new Intent(context, ActivitySetUserSignature.class);
        intent.putExtra("sign", content);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("个性签名");
        setTitleRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_signature);

        initView();
    }

    private void initView() {
        metContent = (EditText) findViewById(R.id.et_sign);

        String content = getIntent().getStringExtra("sign");
        metContent.setText(content);
    }

    private void submit() {
        final String content = metContent.getText().toString();
        // length counts UTF-16 chars, so 31 characters are rejected. Empty text passes and is sent
        // as an empty signature.
        if(!TextUtils.isEmpty(content) && content.length() > 30) {
            CommonMethod.showToast(mContext, "内容不能超过30个字");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("signature_gx", content);
            // This screen uses post, not execute like the other update screens.
            new SimpleTextRequest().post("newuserinfo/signature", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode model) {
                    // A null model gets a fixed failure message; otherwise the server's message is
                    // shown.
                    CommonMethod.showToast(mContext, model == null ? "提交失败，请稍后再试" : model.getMsg());
                }

                @Override
                public void onResultSuccess(String text) {
                    Intent intent = new Intent();
                    // The result uses the same "sign" key as the starter, so the caller reads it
                    // back the same way.
                    intent.putExtra("sign", content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
