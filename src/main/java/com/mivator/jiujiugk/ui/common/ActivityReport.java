/*
 * Report screen that reuses the comment layout with its image row hidden. The "提交" title button
 * sends the typed text and the "post_id" extra to "expertstudiodiscuss/inform" and shows the
 * outcome in a toast. No progress dialog is shown and the screen stays open after success.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.HashMap;

public class ActivityReport extends BaseActivity {

    private EditText metContent;

    /**
     * The post id travels as an int extra and is sent to the server as text in report().
     */
    public static void startActivityReport(Context context, int post_id) {
        Intent intent = new Intent(context, ActivityReport.class);
        intent.putExtra("post_id", post_id);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("举报");
        setTitleRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        initView();
    }

    private void initView() {
        // The shared layout's image row is hidden because a report carries text only.
        findViewById(R.id.ll_img).setVisibility(View.GONE);
        metContent = (EditText) findViewById(R.id.et_comment);
        metContent.setHint("举报内容");
    }

    private void report() {
        // Without the extra, postId defaults to 0 and "0" is sent as the post id.
        int postId = getIntent().getIntExtra("post_id", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", postId + "");
        // The text is sent as typed, untrimmed, and with no empty check, so a blank report is
        // still submitted.
        params.put("content", metContent.getText().toString() + "");
        new SimpleTextRequest().execute("expertstudiodiscuss/inform", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode data) {
                // A null response object carries no server message, so a generic retry-later text
                // is shown instead.
                CommonMethod.showToast(mContext, data == null ? "提交失败，请稍后再试" : data.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                CommonMethod.showToast(mContext, "感谢您的举报，我们会在第一时间处理");
            }
        });
    }
}
