/*
 * Lets a user edit a chat room's group notice and returns the saved text to the screen that opened
 * it. The static starter launches it for a result with the room id and current notice as extras,
 * and initView prefills the edit box from them. Submitting checks the network, asks for
 * confirmation and then posts the trimmed text with the room id. Only a successful reply sets
 * RESULT_OK with the new notice and finishes.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * 修改群公告
 */

public class ActivityGroupNotice extends BaseActivity implements View.OnClickListener {

    private EditText metNotice;
    private int mRoomId;

    /**
     * The context is cast to Activity so the result comes back to it, and a non-Activity context
     * throws ClassCastException. The extra keys must match the ones initView reads.
     */
    public static void startActivityGroupNotice(Context context, int roomId, String notice, int requestCode) {
        Intent intent = new Intent(context, ActivityGroupNotice.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("notice", notice);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("群公告");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra("room_id", 0);
        // A missing room id (default 0) skips wiring the editor and the button, so metNotice stays
        // null and nothing can be submitted from this screen.
        if (mRoomId == 0) {
            CommonMethod.showTransferParameterError(this, "获取聊天室信息失败，请返回重试");
        } else {
            metNotice = (EditText) findViewById(R.id.et_notice);
            findViewById(R.id.btn_submit).setOnClickListener(this);
            String notice = getIntent().getStringExtra("notice");
            if (! TextUtils.isEmpty(notice)) {
                metNotice.setText(notice);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (CommonMethod.checkNetwork(mContext)) {
                    CommonMethod.getAlertDialog(mContext,
                            "提示",
                            "确定修改群公告吗?",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitData();
                                }
                            }, "取消", null).show();
                }
                break;
        }
    }

    private void submitData() {
        // The notice is captured as final before the request, so the success callback returns
        // exactly the text that was sent; an empty string is still posted.
        final String notice = metNotice.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("notice", notice);
        params.put("room_id", mRoomId + "");
        new SimpleTextRequest().post("expertstudio/updatenotice", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // A null reply falls back to the submit_error string, and the screen stays open
                // either way.
                CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.submit_error) : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                Intent intent = new Intent();
                intent.putExtra("notice", notice);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
