/*
 * Registers a new account or changes a password by phone number, with the mode taken from the
 * "type" intent extra once in initView. Tapping the code link validates the phone, starts a
 * one-second countdown that a background Timer drives by posting messages to mHandler on the main
 * thread, and asks the server to send a verification code. Tapping the main button runs
 * checkEditText, which caches the trimmed inputs in the s_ fields; only when it passes does
 * submitData post them, and the screen closes once the server accepts. onDestroy stops the timer
 * and drops queued messages so no tick reaches the views afterwards.
 */
package com.mivator.jiujiugk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityRegister extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * 0：注册；1：修改密码
     */
    private int mType;
    private EditText met_phone;
    private String s_phone;
    private EditText met_verCode;
    private String s_verCode;
    private EditText met_password;
    private String s_password;
    private EditText met_rePassword;
    private EditText met_yaoqingma;

    /**
     * Static entry point; with type 0, initView shows the invitation row and prefills it from code
     * when code is non-empty, and any other type gets the password-change labels.
     */
    public static void startActivityRegister(Context mContext, int type, String code) {
        Intent intent = new Intent(mContext, ActivityRegister.class);
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * Must run after setContentView because every lookup uses the inflated layout; mType falls
     * back to 0 (register) when the extra is absent.
     */
    private void initView() {
        mContext = this;
        mType = getIntent().getIntExtra("type", 0);

        Button btn_register = (Button) findViewById(R.id.btn_register);
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        LinearLayout mll_yaoqingma = (LinearLayout) findViewById(R.id.ll_yaoqingma);
        met_yaoqingma = (EditText) findViewById(R.id.et_yaoqingma);
        if (mType == 0) {
            btn_register.setText("注册");
            tv_register.setText("注册");
            mll_yaoqingma.setVisibility(View.VISIBLE);
            String invateCode = getIntent().getStringExtra("code");
            if (!TextUtils.isEmpty(invateCode)) {
                met_yaoqingma.setText(invateCode);
            }
        } else {
            btn_register.setText("修改密码");
            tv_register.setText("修改密码");
            mll_yaoqingma.setVisibility(View.GONE);
        }

        met_phone = (EditText) findViewById(R.id.et_phone);
        met_verCode = (EditText) findViewById(R.id.et_verification);
        met_password = (EditText) findViewById(R.id.et_password);
        met_rePassword = (EditText) findViewById(R.id.et_re_password);

        btn_register.setOnClickListener(this);

        mtv_sendVerCode = (TextView) findViewById(R.id.tv_vercode);
        mtv_sendVerCode.setOnClickListener(this);

        findViewById(R.id.imageViewLeft).setOnClickListener(this);

        // In password-change mode the phone field is prefilled from the cached user when one
        // exists.
        if (mType == 1 && CommonField.user != null) {
            met_phone.setText(CommonField.user.getMobile());
        }
    }


    @Override
    public void onClick(View v) {
        // The register button submits only when every field passes checkEditText; the back image
        // closes the screen; the code link requests a verification code.
        switch (v.getId()) {
            case R.id.btn_register:
                if (checkEditText()) {
                    submitData();
                }
                break;
            case R.id.imageViewLeft://返回
                finish();
                break;
            case R.id.tv_vercode:
                getVerCode();
                break;
        }
    }

    /**
     * Message what value posted by the countdown task; handleMessage matches on it to update the
     * code link.
     */
    private static final int MessageSendCode = 256;
    private TextView mtv_sendVerCode;
    private String identifyingCodel = null;

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // Checks run in order (network, non-empty, format), and the first failure shows a toast
        // before any countdown or request starts. Format means exactly 11 characters beginning
        // with 1, so a 10-character number starting with 1 fails the length test.
        String phone = met_phone.getText().toString().trim();
        if (!CommonMethod.isNetworkConnections(mContext)) {
            CommonMethod.showToast(mContext, "网络连接不可用");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext, "请先输入手机号码");
            return;
        }

        if (!phone.startsWith("1") || 11 != phone.length()) {
            CommonMethod.showToast(mContext, "手机号码格式不正确");
            return;
        }

        //开始倒计时
        if (!mtv_sendVerCode.isEnabled()) {
            return;
        }
        mtv_sendVerCode.setEnabled(false);
        // The task runs at once and then every 1000 ms. ticksLeft starts at 60 and each run posts
        // one message, including the run where it reaches 0 and cancels, so there are 61 messages
        // in all. mHandler shows 60 (s) down to 1 (s) for the first 60 and re-enables the link on
        // the 61st.
        sendcodeTimer.schedule(new TimerTask() {
            private int ticksLeft = SendTimeCount;
            @Override
            public void run() {
                if (ticksLeft-- == 0) {
                    cancel();
                }
                mHandler.sendEmptyMessage(MessageSendCode);
            }
        }, 0, 1000);

        // The countdown has already started, so it runs its full length whether this request
        // succeeds or fails.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        new SimpleTextRequest().execute("invitation/getregisterconfirmation", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? "获取验证失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                ModelDecodeConfirmation model = new Gson().fromJson(result, ModelDecodeConfirmation.class);
                identifyingCodel = model.getConfirmation();
            }
        });
    }

    /**
     * 验证EditText
     */
    private boolean checkEditText() {
        // Validates in screen order and stops at the first failing field with a toast. It stores
        // the trimmed phone, code and password in the fields that submitData reads, so submitData
        // must only run after this returns true.
        s_phone = met_phone.getText().toString().trim();
        if (TextUtils.isEmpty(s_phone)) {
            CommonMethod.showToast(mContext, "手机号码不能为空");
            return false;
        }

        if (!s_phone.startsWith("1") || 11 != s_phone.length()) {
            CommonMethod.showToast(mContext, "请输入正确的手机号码");
            return false;
        }

        s_verCode = met_verCode.getText().toString().trim();
        if (TextUtils.isEmpty(s_verCode)) {
            CommonMethod.showToast(mContext, "验证码不能为空");
            return false;
        }

        s_password = met_password.getText().toString().trim();
        if (TextUtils.isEmpty(s_password)) {
            CommonMethod.showToast(mContext, "密码不能为空");
            return false;
        }

        // Password rule: at least 6 characters with at least one ASCII letter and one digit. For
        // example abc123 passes, abcdef fails the digit test, and ab12 fails on length first.
        // Spaces at either end are already trimmed.
        String regexLetter = ".*[a-zA-Z]+.*";
        String regexNum = ".*[0-9]+.*";
        if (s_password.length() < 6) {
            CommonMethod.showToast(mContext, "密码长度不能小于6位");
            return false;
        }
        if (!s_password.matches(regexLetter) || !s_password.matches(regexNum)) {
            CommonMethod.showToast(mContext, "密码必须包含字母和数字");
            return false;
        }

        // The confirmation is trimmed the same way, so spaces at either end of either field never
        // cause a mismatch.
        String s_rePassword = met_rePassword.getText().toString().trim();
        if (TextUtils.isEmpty(s_rePassword)) {
            CommonMethod.showToast(mContext, "确认密码不能为空");
            return false;
        }

        if (!s_rePassword.equals(s_password)) {
            CommonMethod.showToast(mContext, "两次输入的密码不一致");
            return false;
        }

        return true;
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Both callbacks dismiss this dialog before showing their toast.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在注册，请等待...");
        progressDialog.show();

        HashMap<String, String> codeMap = new HashMap<>();
        codeMap.put("mobile", s_phone);
        codeMap.put("confirmation", s_verCode);
        codeMap.put("pw", s_password);
        // The invitation code is sent only in register mode, even when it is empty; password
        // change posts to the same endpoint without it.
        if (mType == 0) {
            codeMap.put("rand", met_yaoqingma.getText().toString().trim());
        }
        new SimpleTextRequest().execute("invitation/checkregisterconfirmation", codeMap, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, encode == null ? "提交数据失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                progressDialog.dismiss();
                if(mType == 0) {
                    CommonMethod.showToast(mContext, "注册成功，请登录");
                } else {
                    CommonMethod.showToast(mContext, "密码修改成功，请登录");
                }
                // On success the screen closes and returns to whatever started it, and the toast
                // tells the user to log in.
                finish();
            }
        });
    }

    /**
     * Countdown length in seconds; it is the timer task's start value and the handler's reset
     * value.
     */
    private final int SendTimeCount = 60;
    /**
     * Display counter for the handler, kept apart from the task's own ticksLeft. It is reset to
     * SendTimeCount on the final tick, so the next countdown starts from 60 again.
     */
    private int timeLeft = SendTimeCount;
    /**
     * Timer runs its tasks on its own background thread, so the ticks go through mHandler instead
     * of touching views directly. Once it is cancelled it accepts no new tasks.
     */
    private final Timer sendcodeTimer = new Timer("sendcode");

    @Override
    protected void onDestroy() {
        // Cancelling the timer first stops new ticks. Removing every queued message then keeps
        // ticks that were already posted from updating the views of a destroyed activity.
        sendcodeTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 计时器
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor while the activity is being
            // created, so it is bound to the main thread's looper and updates views there.
            switch (msg.what) {
                case MessageSendCode:
                    if (timeLeft == 0) {
                        mtv_sendVerCode.setText("获取验证码");
                        mtv_sendVerCode.setEnabled(true);
                        timeLeft = SendTimeCount;
                    } else {
                        mtv_sendVerCode.setEnabled(false);
                        mtv_sendVerCode.setText(timeLeft + " (s)");
                        timeLeft--;
                    }
                    break;
            }
        }
    };

    /**
     * 解析数据
     */
    private class ModelDecodeConfirmation {
        /**
         * Gson fills this from the JSON field named confirmation by reflection, so no setter is
         * needed.
         */
        private String confirmation;

        public String getConfirmation() {
            return confirmation;
        }
    }
}
