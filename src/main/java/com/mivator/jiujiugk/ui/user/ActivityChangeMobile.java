/*
 * Lets the user change the account's mobile number. The field starts with the current number, and
 * the code row appears only when the entered number is non-empty and differs from it. Requesting a
 * code starts a Timer task that posts to mHandler once per second; the handler, on the main
 * thread, shows the seconds left and re-enables the button when the count reaches 0. Submitting
 * sends the number and code, and on success stores the number in shared preferences and
 * CommonField.user before finishing with RESULT_OK.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityChangeMobile extends BaseActivity implements View.OnClickListener {
    private EditText metMobile;
    private EditText metCode;
    private TextView mtvGetCode;
    private LinearLayout mllGetCode;

    private final int MessageSendCode = 0x100;
    private final int SendTimeCount = 60;
    /**
     * timeLeft also marks the idle state: it equals SendTimeCount only when no countdown is
     * running, which the text watcher checks before enabling the button.
     */
    private int timeLeft = SendTimeCount;
    final Timer getCodeTimer = new Timer("sendcode");
    private TimerTask mCountdownTask;
    /**
     * The Handler is bound to the thread that creates the activity, so handleMessage updates views
     * on the main thread even though the TimerTask runs on the timer's own thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageSendCode:
                    // With timeLeft at 60 the first message shows "60 (s)", the sixtieth shows "1
                    // (s)" and leaves timeLeft at 0, and the sixty-first restores the button and
                    // resets timeLeft to 60.
                    if (timeLeft == 0) {
                        mtvGetCode.setText("获取验证码");
                        mtvGetCode.setEnabled(true);
                        timeLeft = SendTimeCount;
                    } else {
                        mtvGetCode.setEnabled(false);
                        mtvGetCode.setText(timeLeft + " (s)");
                        timeLeft--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void initTitle() {
        setTitleCenterText("修改手机号");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks, and clearing the handler queue keeps messages
        // already posted from touching views after destruction.
        getCodeTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mtvGetCode = (TextView) findViewById(R.id.tv_get_code);
        metMobile = (EditText) findViewById(R.id.et_mobile);
        metCode = (EditText) findViewById(R.id.et_code);
        mllGetCode = (LinearLayout) findViewById(R.id.ll_get_code);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);

        if (CommonField.user != null) {
            metMobile.setText(CommonField.user.getMobile());
        }

        metMobile.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String mobile = metMobile.getText().toString().trim();
                // The button is enabled only if no countdown is running; otherwise the countdown
                // messages keep it disabled.
                if (TextUtils.isEmpty(mobile) || (CommonField.user != null && mobile.equals(CommonField.user.getMobile()))) {
                    mllGetCode.setVisibility(View.GONE);
                    mtvGetCode.setEnabled(false);
                } else {
                    mllGetCode.setVisibility(View.VISIBLE);
                    mtvGetCode.setEnabled(timeLeft == SendTimeCount);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:// 获取验证码
                getCode();
                break;
            case R.id.tv_submit:// 提交
                submitMobile();
                break;
        }
    }

    // 获取验证码
    private void getCode() {
        String phone = metMobile.getText().toString().trim();

        if (!CommonMethod.isNetworkConnections(mContext)) {
            CommonMethod.showToast(mContext, "网络连接不可用");
        } else if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext, "请先输入手机号码");
        } else if (phone.startsWith("1") && 11 == phone.length()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            // The old task is cancelled and its queued messages removed so two tasks never
            // decrement timeLeft together; the new task starts from the current timeLeft, so a
            // running countdown continues rather than restarting at 60.
            if (mCountdownTask != null) {
                mCountdownTask.cancel();
            }
            mHandler.removeMessages(MessageSendCode);
            // Delay 0 and period 1000 ms give a first tick at once and then one tick per second,
            // 61 ticks in all from a full count.
            getCodeTimer.schedule(mCountdownTask = new TimerTask() {
                private int ticksLeft = timeLeft;
                @Override
                public void run() {
                    // The task counts its own ticks from timeLeft and stops itself at 0 but still
                    // posts one last message, and that message restores the button.
                    if (ticksLeft-- == 0) {
                        cancel();
                    }
                    mHandler.sendEmptyMessage(MessageSendCode);
                }
            }, 0, 1000);
            // The countdown starts before the request and keeps running if the request fails; only
            // a toast reports the failure.
            new SimpleTextRequest().execute("account/getRegisterConfirmation", params,
                    new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                        }

                        @Override
                        public void onResultFail(ModelJsonEncode encode) {
                            CommonMethod.showToast(mContext, ((encode == null) ? "获取验证码失败" : encode.getMsg()));
                        }
                    });
        } else {
            CommonMethod.showToast(mContext, "手机号码格式不正确");
        }
    }

    // 提交新手机号码
    private void submitMobile() {
        final String mobile = metMobile.getText().toString().trim();
        String code = metCode.getText().toString().trim();
        // Only emptiness is checked here; the number's format is not checked on submit the way
        // getCode checks it.
        if (TextUtils.isEmpty(mobile)) {
            CommonMethod.showToast(mContext, "手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            CommonMethod.showToast(mContext, "验证码不能为空");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("confirmation", code);
            new SimpleTextRequest().execute("amendmobile/amend", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    // Storing the number under "user_mobile" and in CommonField.user means the
                    // text watcher and later screens compare against the new number.
                    SPUtils.getSP(mContext).edit().putString("user_mobile", mobile).apply();
                    CommonField.user.setMobile(mobile);
                    CommonMethod.showToast(mContext, "修改手机号成功");
                    // No data is attached to the result, so the caller has to read the new number
                    // from CommonField.user or the preferences.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    CommonMethod.showToast(mContext, (encode == null) ? getString(R.string.submit_error) : encode.getMsg());
                }
            });
        }
    }
}
