/*
 * Takes free-text feedback and posts it as "content" to route feedbacker/index, showing a progress
 * dialog while the request runs. The submit button is enabled only while the text field holds
 * something. On success a toast is shown and the activity closes; on failure a toast is shown and
 * the text stays in place so it can be sent again. The title bar's right icon opens the dialer
 * with the service phone number from CommonField.user.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

public class ActivityFeedback extends BaseActivity implements View.OnClickListener {

    private final int DialogCall = 0x1235;
    private EditText met_feedback;
    private TextView mbtn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        met_feedback = (EditText) findViewById(R.id.et_feedback);
        mbtn_submit = (TextView) findViewById(R.id.tv_feedback);
        // Disabled until the watcher below sees text, so the button can't submit an empty message.
        mbtn_submit.setEnabled(false);
        mbtn_submit.setOnClickListener(this);
        met_feedback.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, so text made only of spaces still enables submit.
                if (met_feedback.getText().toString().length() > 0) {
                    mbtn_submit.setEnabled(true);
                } else {
                    mbtn_submit.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("意见反馈");
        setTitleLeftDefaultReturn();
        setTitleRightIcon0(R.mipmap.ic_phone_b, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so it needs no call permission.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonField.user.getService_phone_no()));
                startActivity(dialIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback:
                // Both callbacks below dismiss this dialog, whichever way the request ends.
                showProgressDialog(getString(R.string.submiting));
                String str_feedback = met_feedback.getText().toString();

                HashMap<String, String> params = new HashMap<>();
                params.put("content", str_feedback);
                new SimpleTextRequest().execute("feedbacker/index", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext, "提交失败，请稍后再试");
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext, "您的反馈已提交到后台，感谢您提出的宝贵意见");
                        // The activity closes only after a successful submit.
                        finish();
                    }
                });

                break;
        }
    }
}
