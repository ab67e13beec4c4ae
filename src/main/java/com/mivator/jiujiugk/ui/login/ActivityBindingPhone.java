/*
 * Binds a phone number to an account using an SMS code, then signs the user in. Typing a non-blank
 * number enables the get-code button. getCode validates the number, starts a one-second countdown
 * on a Timer thread and requests a code. Each timer tick sends a message to mHandler, which
 * updates the button on the main thread, so timeLeft is only touched there. bindingPhone sends the
 * id, phone, code and invitation code. On success it decrypts the returned user, stores it
 * globally and in shared preferences, broadcasts the binding and opens the guide page.
 */
package com.mivator.jiujiugk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindingPhone extends BaseActivity implements View.OnClickListener {

    private EditText metPhone, metVercode;

    private TextView mtvGetCode;

    /**
     * What value of every countdown message the timer task sends and mHandler handles; both sides
     * must use this same constant.
     */
    private final int MessageSendCode = 0x100;
    /**
     * Only read and written on the main thread inside mHandler, so it needs no synchronization
     * with the timer thread.
     */
    private int timeLeft;//  倒计时 剩余秒数
    private final int SendTimeCount = 60;// 最大时间

    /**
     * The single Timer owns one background thread for every countdown; onDestroy cancels it, after
     * which it cannot schedule tasks again.
     */
    final Timer getCodeTimer = new Timer("sendcode");
    /**
     * Holds the running countdown so a second tap on get-code can cancel it before starting a new
     * one.
     */
    private TimerTask mCountdownTask;

    /**
     * Taken from the launching intent, -1 when absent, and sent to the server as a decimal string
     * in the id parameter.
     */
    private int mId;
    private String mInvitationCode;
    private static final String EXTRA_ID = "id";

    /**
     * Both extras must be set here because initView reads them back by the same keys; the
     * invitation code may be null and is then sent as is.
     */
    public static void startActivityBindingPhone(Context context, int id, String InvitationCode) {
        Intent intent = new Intent(context, ActivityBindingPhone.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra("code",InvitationCode);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("绑定手机号");
        hideLeftReturn();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks, and clearing the handler drops ticks already
        // queued, so no message reaches the views after the activity is gone.
        getCodeTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mId = getIntent().getIntExtra(EXTRA_ID, -1);
        mInvitationCode = getIntent().getStringExtra("code");
        metPhone = (EditText) findViewById(R.id.et_phone);
        metVercode = (EditText)findViewById(R.id.et_vercode);
        mtvGetCode = (TextView)findViewById(R.id.tv_get_code);
        mtvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        // The get-code button follows the field: any non-blank text after trimming enables it, and
        // clearing the field disables it.
        metPhone.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String mobile = metPhone.getText().toString().trim();
                if(!TextUtils.isEmpty(mobile)) {
                    mtvGetCode.setEnabled(true);
                } else {
                    mtvGetCode.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_submit:
                // Only the submit path is checked for connectivity here; getCode does its own
                // check.
                if (CommonMethod.isNetworkConnections(mContext)) {
                    bindingPhone();
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.str_no_network));
                }
                break;
        }
    }

    private void getCode() {
        String phone = metPhone.getText().toString().trim();
        if (!CommonMethod.isNetworkConnections(mContext)) {
            CommonMethod.showToast(mContext, "网络连接不可用");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext, "请先输入手机号码");
            return;
        }
        // A number is accepted only if it has exactly 11 characters and starts with 1; for example
        // 13800000000 passes while 2380000000 or 1380000000 fails. Other characters are not
        // checked.
        if (!phone.startsWith("1") || 11 != phone.length()) {
            CommonMethod.showToast(mContext, "手机号码格式不正确");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);

        // Restarting the countdown means stopping the old task and removing its queued ticks;
        // otherwise two tasks would both decrement timeLeft and the button would count down twice
        // as fast.
        if (mCountdownTask != null) {
            mCountdownTask.cancel();
        }
        mHandler.removeMessages(MessageSendCode);
        timeLeft = SendTimeCount;
        // The task first runs at once and then every 1000 ms. ticksLeft starts at 60 and the task
        // sends a message for 60 down to 0, so 61 ticks reach the handler: the first 60 show 60
        // (s) to 1 (s) and the 61st restores the button.
        getCodeTimer.schedule(mCountdownTask = new TimerTask() {
            private int ticksLeft = SendTimeCount;
            @Override
            public void run() {
                // The check uses the value before decrementing, so the tick that finds 0 cancels
                // the task and still sends its final message.
                if (ticksLeft-- == 0) {// 时间结束的处理
                    cancel(); // 取消定时器
                }
                mHandler.sendEmptyMessage(MessageSendCode);
            }
        }, 0, 1000);

        // The countdown starts before this request returns and is not stopped if it fails; only a
        // toast with the server message, or a generic one when there is none, is shown.
        new SimpleTextRequest().execute("account/getRegisterConfirmation", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? "获取验证码失败" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when the confirmation key is missing, so the
                    // log line is reached only when the response carries it.
                    json.getString("confirmation");
                    MyLog.i("验证码已获取");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindingPhone() {
        final String phone = metPhone.getText().toString().trim();
        String vercode = metVercode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext,"电话不能为空!");
            return;
        } else if (TextUtils.isEmpty(vercode)) {
            CommonMethod.showToast(mContext, "验证码不能为空!");
            return;
        }

        // The dialog is dismissed in both onError and onResponse, so every finished request closes
        // it.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_landing));
        progressDialog.show();
        HashMap<String, String> urlMap = new HashMap<>();
        // The route goes in the separate urlMap under r, while the form values go in params.
        urlMap.put("r","tencent/register");

        HashMap<String, String> params = new HashMap<>();
        params.put("id",""+mId);
        params.put("mobile", phone);
        params.put("confirmation", vercode);
        params.put("code", mInvitationCode);

        HttpUtils.get(urlMap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "绑定手机号失败，请稍再试");
            }

            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                // A null result means the response could not be read as the standard envelope,
                // which shows the generic login error.
                ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                if (jsonEncode != null) {
                    if (jsonEncode.getError() == 0) {//success
                        // On error 0 the user record arrives encrypted; the envelope's iv and code
                        // are passed to the CBC decoder to get JSON that Gson maps onto ModelUser.
                        String user = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                        ModelUser modelUser = new Gson().fromJson(user,ModelUser.class);
                        // The decoded user becomes the global session user and its id, name, token
                        // and mobile are also saved to preferences so they outlast the process.
                        CommonField.user = modelUser;
                        SPUtils.getSP(mContext).edit()
                                .putInt("id", modelUser.getUser_id())
                                .putString("user_name", modelUser.getRealname())
                                .putString("user_token", modelUser.getIm_token())
                                .putString("user_mobile", modelUser.getMobile())
                                .apply();
                        MobclickAgent.onProfileSignIn(modelUser.getMobile());

                        // The broadcast tells any registered receiver that binding succeeded
                        // before this screen opens the guide page and finishes.
                        Intent bindSuccIntent = new Intent("com.mivator.jiujiugk.bingding_phone_succ");
                        sendBroadcast(bindSuccIntent);
                        Intent intent = new Intent(ActivityBindingPhone.this, ActivityGuidePage.class);
                        startActivity(intent);
                        finish();
                    }  else {
                        CommonMethod.showToast(mContext, jsonEncode.getMsg());
                    }
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.str_login_error));
                }
            }
        });

    }


    /**
     * Runs on the main thread of the activity, so the timer thread reaches the button only through
     * messages posted here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageSendCode:
                    // At zero the button text and state are reset and timeLeft is refilled to 60
                    // so the next countdown starts from the full value.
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

}
