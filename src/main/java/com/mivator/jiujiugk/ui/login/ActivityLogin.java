/*
 * Signs a user in by one of four routes: phone number plus SMS verification code, phone number
 * plus password, or WEIXIN or QQ authorization through the Umeng share SDK followed by a
 * server-side register call. Each route posts its parameters, parses the reply into a ModelUser,
 * sets CommonField.user, stores the id, name and token in shared preferences, then opens
 * ActivityGuidePage and finishes. A third-party reply without a positive user id sends the user to
 * ActivityBindingPhone instead, and that screen's success broadcast closes this activity. An
 * invitation code found encrypted on the clipboard at startup prefills the invite field and is
 * forwarded to the register and binding screens.
 */
package com.mivator.jiujiugk.ui.login;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.WaveViewLogin;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view itself through onClick, switching on the view id.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener{

    private NestedScrollView mScrollView;
    private LinearLayout mllPhoneLogin;
    private LinearLayout mllZhanghaoLogin;           //账号登录
    /**
     * True while the verification-code panel is visible and the password panel is hidden; onClick
     * flips it together with both panels' visibility.
     */
    private boolean mIsPhoneLogin;
    private TextView mtvLoginType;
    private Context mContext;
    private EditText metZhanghao;       //账号
    private EditText metPassword;       //密码
    private EditText metInvateCode;     //输入邀请码

    private AlertDialog mWxLoginProgressDialog;
    private AlertDialog mQqLoginProgressDialog;
    /**
     * Set only by checkClipboard and stays null when the clipboard holds no decodable code; passed
     * on to the register, reset-password and phone-binding screens.
     */
    private String mInvitationCode;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the whole lifetime
     * of the activity.
     */
    private LoginBroadcastReceiver mReceiver;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        //接受绑定手机号广播
        mReceiver = new LoginBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivator.jiujiugk.bingding_phone_succ");
        // The receiver is registered before initView so a binding-success broadcast can close this
        // screen even while a third-party login is still in progress.
        registerReceiver(mReceiver,filter);

        initView();
    }

    @Override
    protected void onDestroy() {
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
        // Cancelling the timer and dropping queued countdown messages keeps the handler from
        // touching the get-code label after the activity is gone.
        getCodeTimer.cancel();
        mHandler.removeMessages(MessageSendCode);
        super.onDestroy();
    }

    private void initView() {
        // Starts in verification-code mode, matching the layout's initial visibility of the two
        // login panels.
        mIsPhoneLogin = true;
        mllPhoneLogin = findViewById(R.id.ll_phone_login);
        mllZhanghaoLogin = findViewById(R.id.ll_zhanghao_login);        //账号登录
        metZhanghao = findViewById(R.id.et_zhanghao);       //输入账号
        metPassword = findViewById(R.id.et_password);       //输入密码
        metInvateCode = findViewById(R.id.et_invate_code);  //输入邀请码

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_zhanghao_login).setOnClickListener(this);
        findViewById(R.id.tv_wx_login).setOnClickListener(this);
        findViewById(R.id.tv_qq_login).setOnClickListener(this);
        mtvLoginType = findViewById(R.id.tv_login_type);
        mtvLoginType.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etVercode = (EditText) findViewById(R.id.et_vercode);
        mtvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mtvGetCode.setOnClickListener(this);

        WaveViewLogin waveView = (WaveViewLogin) findViewById(R.id.waveview);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) waveView.getLayoutParams();
        // Sizes the wave background to the full display height minus CompatUtils.dp2px(mContext,
        // 50); for example a 1920 px display and a converted value of 150 gives a height of 1770.
        params.height = p.y-CompatUtils.dp2px(mContext, 50);
        waveView.setLayoutParams(params);

        mScrollView = (NestedScrollView) findViewById(R.id.root);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Treats a gap of more than 500 px between the root view and the scroll view as
                // the soft keyboard being open; for example root 1920 and scroll view 1100 gives
                // 820, so it scrolls the phone panel to the top, otherwise it scrolls back to 0.
                if (mScrollView.getRootView().getHeight()-mScrollView.getHeight()>500){
                    //弹出软键盘
                    mScrollView.smoothScrollTo(0, mllPhoneLogin.getTop());
                }else{
                    //隐藏软键盘
                    mScrollView.smoothScrollTo(0, 0);

                }
            }
        });

        // Runs last, after metInvateCode has been looked up, because it writes into that field.
        checkClipboard();
    }
    //剪切板
    private void checkClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Proceeds only when the primary clip is plain text; otherwise the invite field keeps its
        // layout value.
        if (cm != null && cm.getPrimaryClipDescription() != null && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
            if(!TextUtils.isEmpty(item.getText())){
                // Clipboard text that getJsonEncode cannot turn into a model returns null and is
                // ignored.
                ModelJsonEncode model = CommonMethod.getJsonEncode(item.getText().toString());
                if(model!=null){
                    // Decrypts the code with its accompanying iv using 3DES in CBC mode; the plain
                    // result is both shown and remembered for the other screens.
                    mInvitationCode = ThreeDESUtil.des3DecodeCBC(model.getIv(), model.getCode());
                    metInvateCode.setText(mInvitationCode);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any action so toasts and dialogs are not covered.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()){
            case R.id.tv_register:
                ActivityRegister.startActivityRegister(mContext,0,mInvitationCode);
                break;
            case R.id.tv_forgot_password:
                ActivityRegister.startActivityRegister(mContext,1,mInvitationCode);
                break;

            //账号登录
            case R.id.btn_zhanghao_login:
                zhanghaoLogin();
                break;
            case R.id.tv_wx_login:
                handlerWxLogin();
                break;
            case R.id.tv_qq_login:
                handlerQqLogin();
                break;
            //验证码登录
            case R.id.btn_login:
                // Verification-code login checks connectivity first, then that both fields are
                // non-empty, before sending anything.
                if(CommonMethod.isNetworkConnections(mContext)){
                    if(checkInput()){
                        login();
                    }
                }else{
                    CommonMethod.showToast(mContext, getString(R.string.str_no_network));
                }
                break;
            //登录方式
            case R.id.tv_login_type:
                // Toggling swaps the two panels and sets the label to name the mode the user can
                // switch to, not the current one.
                if(mIsPhoneLogin){
                    mIsPhoneLogin=false;
                    mtvLoginType.setText("验证码登录");
                    mllPhoneLogin.setVisibility(View.GONE);
                    mllZhanghaoLogin.setVisibility(View.VISIBLE);
                }else{
                    mIsPhoneLogin=true;
                    mtvLoginType.setText("密码登录");
                    mllPhoneLogin.setVisibility(View.VISIBLE);
                    mllZhanghaoLogin.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_get_code:
                getCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the SDK can complete the authorization and call the
        // UMAuthListener set up in handlerQqLogin or handlerWxLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * qq第三方登录
     */
    private void handlerQqLogin() {
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        // 判断是否已安装QQ
        boolean weixinInstall = umShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        if (weixinInstall) {
            // The progress dialog is created in onStart and dismissed in each of the three end
            // callbacks, so it never outlives the authorization.
            umShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    mQqLoginProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    mQqLoginProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    mQqLoginProgressDialog.dismiss();
                    // The QQ map uses the key accessToken while the WEIXIN map uses access_token;
                    // both are sent to the server as access_token.
                    qqLogin(map.get("openid"), map.get("accessToken"));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    mQqLoginProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    mQqLoginProgressDialog.dismiss();
                }
            });
        } else {
            //没有安装QQ
            CommonMethod.showToast(mContext,"请确认是否已安装QQ");
        }
    }

    /**
     * 微信第三方登录
     */
    private void handlerWxLogin() {
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        // 判断是否已安装微信
        boolean weixinInstall = umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        if (weixinInstall) {
            umShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    mWxLoginProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    mWxLoginProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    mWxLoginProgressDialog.dismiss();
                    // After dismissing the SDK dialog, wxLogin shows its own dialog for the server
                    // call.
                    wxLogin(map.get("openid"), map.get("access_token"));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    mWxLoginProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    mWxLoginProgressDialog.dismiss();
                }
            });
        } else {
            //没有安装微信
            CommonMethod.showToast(mContext,"请确认是否已安装微信");
        }
    }

    private EditText etPhone;
    private EditText etVercode;
    private TextView mtvGetCode;

    /**
     * Only checks emptiness after trimming; phone format is checked in getCode, not here.
     */
    private boolean checkInput(){
        String phone = etPhone.getText().toString().trim();
        String vercode = etVercode.getText().toString().trim();

        boolean isAllReady = false;
        if(TextUtils.isEmpty(phone)){
            CommonMethod.showToast(mContext, "电话不能为空!");
        }else if(TextUtils.isEmpty(vercode)){
            CommonMethod.showToast(mContext, "验证码不能为空!");
        }else{
            isAllReady = true;
        }

        return isAllReady;
    }

    /**
     * Verification-code login; the dialog is dismissed in both callbacks before any toast or
     * navigation.
     */
    private void login(){
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_landing));
        progressDialog.show();

        String phone = etPhone.getText().toString().trim();
        String vercode = etVercode.getText().toString().trim();

        HashMap<String, String> urlMap = new HashMap<>();
        // The code route calls account/register with mobile and confirmation, so the same request
        // both registers and signs in.
        urlMap.put("r", "account/register");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mobile", phone);
        paramsMap.put("confirmation", vercode);
        // The invite code is read from the field at send time, so a user edit overrides the
        // clipboard value.
        if(!TextUtils.isEmpty(metInvateCode.getText()))
        paramsMap.put("code",metInvateCode.getText().toString());

        HttpUtils.get(urlMap, paramsMap, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, getString(R.string.str_login_error));
            }

            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();

                // A null model means the reply could not be parsed and gets the generic
                // login-error toast; a parsed reply with a non-zero error shows the server's
                // message.
                ModelJsonEncode model = CommonMethod.getJsonEncode(response);
                if(model!=null){
                    if(model.getError()==0){
                        // The user record comes back encrypted in the code field and is decrypted
                        // with the reply's iv before Gson parses it.
                        String uinfo = ThreeDESUtil.des3DecodeCBC(model.getIv(), model.getCode());
                        ModelUser user = new Gson().fromJson(uinfo, ModelUser.class);
                        CommonField.user = user;
                        // Unlike the other routes, this one also stores the mobile number and
                        // writes through SPUtils.getSP.
                        SPUtils.getSP(mContext).edit()
                                .putInt("id", user.getUser_id())
                                .putString("user_name", user.getRealname())
                                .putString("user_token", user.getIm_token())
                                .putString("user_mobile", user.getMobile())
                                .apply();

                        // Registers the signed-in account with Umeng analytics under the mobile
                        // number.
                        MobclickAgent.onProfileSignIn(user.getMobile());

                        //登录成功
                        Intent intent = new Intent(ActivityLogin.this, ActivityGuidePage.class);
                        // finish removes the login screen so Back from the guide page does not
                        // return here.
                        startActivity(intent);
                        finish();
                    }else{
                        CommonMethod.showToast(mContext,model.getMsg());
                    }
                }else{
                    CommonMethod.showToast(mContext, getString(R.string.str_login_error));
                }
            }
        });

    }

    //发送倒计时次数
    private int timeLeft;
    /**
     * Message code used only by the countdown between the timer thread and mHandler.
     */
    private final int MessageSendCode = 0x100;
    private final int SendTimeCount=60;
    /**
     * A single timer shared by all countdowns and cancelled in onDestroy.
     */
    final Timer getCodeTimer = new Timer("sendcode");

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = etPhone.getText().toString().trim();
        if(!CommonMethod.isNetworkConnections(mContext)){
            CommonMethod.showToast(mContext, "网络连接不可用");
        }else if(TextUtils.isEmpty(phone)){
            CommonMethod.showToast(mContext, "请先输入手机号码");
        }else if(!phone.startsWith("1") || 11!=phone.length()){
            CommonMethod.showToast(mContext, "手机号码格式不正确");
        }else{
            //获取编辑验证码框焦点
            etVercode.requestFocus();

            HashMap<String, String> params = new HashMap<>();
            params.put("mobile",phone);

            // The countdown starts before the request is sent and runs whatever the request's
            // outcome.
            timeLeft = SendTimeCount;
            // Fires at once and then every 1000 ms; with SendTimeCount 60, runs with ticksLeft 60
            // to 1 just post a message, and the 61st run sees 0, cancels itself and posts one last
            // message.
            getCodeTimer.schedule(new TimerTask() {
                private int ticksLeft = SendTimeCount;
                @Override
                public void run() {
                    // Post-decrement compares the old value, so the task stops only after the run
                    // where ticksLeft was already 0.
                    if(ticksLeft--==0){
                        cancel();
                    }
                    mHandler.sendEmptyMessage(MessageSendCode);
                }
            }, 0, 1000);

            // A failure with no parsed model shows a fixed toast; otherwise the server's own
            // message is shown.
            SimpleTextRequest behavior = new SimpleTextRequest();
            behavior.execute("account/getRegisterConfirmation", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode model) {
                    CommonMethod.showToast(mContext, (model==null?"获取验证码失败":model.getMsg()));
                }

                @Override
                public void onResultSuccess(String result) {
                    try {
                        // Reads confirmation only to check it is present; a missing key throws
                        // JSONException, which is printed and otherwise ignored.
                        new JSONObject(result).getString("confirmation");
                        MyLog.i("验证码已获取");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Runs on the main thread, where the TextView may be updated; the timer thread only posts
     * messages here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageSendCode:
                    // With timeLeft starting at 60, the first 60 messages show 60 (s) down to 1
                    // (s) with the button disabled; the 61st finds 0, restores the label, enables
                    // the button and resets timeLeft to 60.
                    if (timeLeft == 0) {
                        mtvGetCode.setText("获取验证码");
                        mtvGetCode.setEnabled(true);
                        timeLeft = SendTimeCount;
                    } else {
                        mtvGetCode.setEnabled(false);
                        mtvGetCode.setText(timeLeft+" (s)");
                        --timeLeft;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 账号登录
     */
    private void zhanghaoLogin() {
        // Password login does not trim the inputs, unlike the verification-code route.
        String mobile = metZhanghao.getText().toString();
        String password = metPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            CommonMethod.showToast(mContext,"手机号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            CommonMethod.showToast(mContext,"密码不能为空");
        } else {
            final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在登录...");
            progressDialog.show();
            //请求服务器登录
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("pw", password);
            SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
            // Sends mobile and pw to invitation/landing; on success the reply is plain user JSON
            // handed to loginSuccess.
            simpleTextRequest.execute("invitation/landing", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode model) {
                    progressDialog.dismiss();
                    CommonMethod.showToast(mContext,(model==null?"登录失败，请稍后再试":model.getMsg()));
                }

                @Override
                public void onResultSuccess(String result) {
                    progressDialog.dismiss();
                    // The dialog is closed before loginSuccess navigates away.
                    loginSuccess(result);
                }
            });
        }
    }

    /**
     * 微信三方登录
     */
    private void wxLogin(String openid, String access_token) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在登录...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("access_token", access_token);
        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        // Exchanges the WEIXIN openid and token at tencent/wxregister; success is handled by
        // thirdPartyLoginSuccess, which may still route to phone binding.
        simpleTextRequest.execute("tencent/wxregister", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext,(model==null?"微信登录失败，请稍后再试":model.getMsg()));
            }

            @Override
            public void onResultSuccess(final String result) {
                progressDialog.dismiss();
                thirdPartyLoginSuccess(result);
            }
        });
    }

    /**
     * qq第三方登录
     */
    private void qqLogin(String openid, String access_token) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在登录...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("access_token", access_token);
        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        // Same flow as wxLogin but against tencent/qqregister, with a QQ-specific failure message.
        simpleTextRequest.execute("tencent/qqregister", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext,(model==null?"QQ登录失败，请稍后再试":model.getMsg()));
            }

            @Override
            public void onResultSuccess(final String result) {
                progressDialog.dismiss();
                thirdPartyLoginSuccess(result);
            }
        });
    }

    /**
     * Parses the reply straight into ModelUser with no decryption and no id check, then saves id,
     * name and token to jiujiugk_shared.
     */
    private void loginSuccess(String result) {
        ModelUser user = new Gson().fromJson(result, ModelUser.class);
        CommonField.user = user;
        //存储用户信息
        SharedPreferences.Editor edit = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE).edit();
        edit.putInt("id",user.getUser_id());
        edit.putString("user_name", user.getRealname());
        edit.putString("user_token", user.getIm_token());
        edit.apply();
        Intent intent = new Intent(ActivityLogin.this, ActivityGuidePage.class);
        startActivity(intent);
        finish();
    }

    /**
     * 微信和qq第三方登录成功
     */
    private void thirdPartyLoginSuccess(String result) {
        ModelUser user = new Gson().fromJson(result, ModelUser.class);
        // A positive user id means the third-party account is already linked to a user and can
        // sign in directly.
        if(user!=null && user.getUser_id()>0){
            CommonField.user = user;
            //存储用户信息
            SharedPreferences.Editor edit = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE).edit();
            edit.putInt("id",user.getUser_id());
            edit.putString("user_name", user.getRealname());
            edit.putString("user_token", user.getIm_token());
            edit.apply();

            Intent intent = new Intent(ActivityLogin.this, ActivityGuidePage.class);
            startActivity(intent);
            finish();
        }else{
            /*
             * 第三方登录未成功，启动绑定手机界面
             */
            try {
                // Otherwise the reply is expected to carry a top-level id used for binding; a
                // missing id is printed and the user stays on this screen.
                int id = new JSONObject(result).getInt("id");
                // Opens the phone-binding screen, which broadcasts on success so this activity's
                // receiver finishes it.
                if(id>0){
                    //启动绑定手机号页面
                    ActivityBindingPhone.startActivityBindingPhone(mContext, id, mInvitationCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then calls finish.
        super.onBackPressed();
        finish();
    }

    /**
     * Closes the login screen once phone binding reports success.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the binding-success action is registered in onCreate, so it is the only case
            // handled.
            switch (intent.getAction()){
                case "com.mivator.jiujiugk.bingding_phone_succ":
                    finish();
                    break;
            }
        }
    }
}
