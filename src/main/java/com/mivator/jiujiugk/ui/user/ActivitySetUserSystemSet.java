/*
 * Renders and edits the signed-in user's account and notification settings, and handles
 * account-level actions from a single screen. On start, the activity shows the last cached
 * account-link state at once, then refreshes it from the server and caches the new response.
 * Linking WeChat or QQ runs in two steps: the UMShareAPI OAuth flow yields an openid and token,
 * and a bind request sends them to the server. Unlinking runs the server request first and only
 * then removes the SDK-held authorization. Four notification toggles live in a private preferences
 * file. The remaining rows edit email, phone and password, send feedback, check for a forced
 * update, or sign out.
 */
package com.mivator.jiujiugk.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUpdate;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.login.ActivityLogin;
import com.mivator.jiujiugk.ui.login.ActivityRegister;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row, so onClick dispatches on the view id.
 */
public class ActivitySetUserSystemSet extends BaseActivity implements View.OnClickListener {
    /**
     * Status and action views for the linked-account rows. Every state update shows either the
     * unbind text or the bind arrow of a platform and hides the other.
     */
    private TextView mtvStateWeixin, mtvStateQQ, mtvPhone, mtvStatePassword;
    private TextView mtvUnbundlingWeixin, mtvUnbundlingQQ;
    private ImageView mivBundlingWeixin, mivBundlingQQ;
    /**
     * Private preferences holding the four notification toggles. mEditor is created once in
     * onCreate and reused for every commit in onClick.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    /**
     * True only after the last applied state says the account is not linked. While false,
     * ll_weixin taps do nothing; this includes the time before any cached or fetched state has
     * arrived.
     */
    private boolean mCanBundlingWeixin;
    private boolean mCanBundlingQQ;
    /**
     * Each dialog is created lazily on first use and then shared by the bind and unbind flows of
     * its platform.
     */
    private AlertDialog mBundlingWxProgressDialog;//绑定微信等待框
    private AlertDialog mBundlingQqProgressDialog;//绑定QQ等待框
    /**
     * Picks the mode passed to ActivityRegister from the password row: 1 when a password exists, 0
     * otherwise. It stays false until a state has been applied.
     */
    private boolean mHasPassword;
    private TextView textView1;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    /**
     * Container shown only while the receive-message toggle (imageView1) is on.
     */
    private View linearLayout1;
    private View llForceUpdate;//强制更新
    private TextView mtvEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_systemset);
        // The preferences must be opened before findViews, which reads the stored toggles from
        // mShared.
        mShared = getSharedPreferences("jiujiugk_shared", MODE_PRIVATE);
        mEditor = mShared.edit();
        findViews();
    }

    private void findViews() {
        mtvStateWeixin = (TextView) findViewById(R.id.tv_state_weixin);
        mtvStateQQ = (TextView) findViewById(R.id.tv_state_qq);
        mtvPhone = (TextView) findViewById(R.id.tv_phone);
        mtvStatePassword = (TextView) findViewById(R.id.tv_state_password);
        mtvUnbundlingWeixin = (TextView) findViewById(R.id.tv_unbundling_weixin);
        mtvUnbundlingQQ = (TextView) findViewById(R.id.tv_unbundling_qq);

        mivBundlingWeixin = (ImageView) findViewById(R.id.iv_bundling_weixin);
        mivBundlingQQ = (ImageView) findViewById(R.id.iv_bundling_qq);

        String phone = CommonField.user.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three characters and everything from index 7 on, so "13800001234" is
            // shown as "138****1234".
            mtvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }

        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_set_password).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        mtvUnbundlingWeixin.setOnClickListener(this);
        mtvUnbundlingQQ.setOnClickListener(this);

        // Cached state is applied before any network call, so the rows reflect the last known
        // links immediately. This must come after the status views above are found, because the
        // handler writes to them.
        handlerStateResult(null);

        // The fetch result, or the cache again on failure, goes through the same handler.
        getState();

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        linearLayout1 = findViewById(R.id.linearLayout1);
        findViewById(R.id.ll_quick_reply).setOnClickListener(this);
        findViewById(R.id.ll_force_update).setOnClickListener(this);
        findViewById(R.id.ll_law_agree).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        mtvEmail = (TextView) findViewById(R.id.tv_email);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        // Each toggle defaults to true when nothing has been stored. An image's selected state
        // mirrors its stored flag, and onClick flips both together.
        boolean receiveMessage = mShared.getBoolean("set_receive_message", true);
        imageView1.setSelected(receiveMessage);
        // The sub-options are hidden whenever receiving messages is turned off.
        linearLayout1.setVisibility(receiveMessage ? View.VISIBLE : View.GONE);
        imageView2.setSelected(mShared.getBoolean("set_message_voice", true));
        imageView3.setSelected(mShared.getBoolean("set_message_vibrate", true));
        imageView4.setSelected(mShared.getBoolean("set_message_light", true));

        textView1 = (TextView) findViewById(R.id.textView1);
        // If the package lookup fails, the label keeps whatever text the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textView1.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The email request's callback writes to mtvEmail, which is assigned earlier in this
        // method.
        getUserEmail();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("设置");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityChangeMobile saved a new mobile: the row shows it, masked as above.
        String phone = CommonField.user.getMobile();
        // Other request codes, a cancelled result or an empty mobile leave the row unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && !TextUtils.isEmpty(phone)) {
            mtvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }
    }

    @Override
    public void onClick(View v) {
        // The new value for the four toggle cases, the inverse of the current selection. For
        // example, if imageView2 is selected, flag is false, so set_message_voice is stored as
        // false and the image is deselected. It is computed for every view but read only by the
        // toggles.
        boolean flag = !v.isSelected();
        switch (v.getId()) {
            case R.id.btn_exit:
                logoutUser();
                break;
            case R.id.imageView1:
                if (flag) {
                    linearLayout1.setVisibility(View.VISIBLE);
                } else {
                    linearLayout1.setVisibility(View.GONE);
                }
                // commit writes synchronously, so the stored flag is saved before the view's
                // selected state changes.
                mEditor.putBoolean("set_receive_message", flag).commit();
                v.setSelected(flag);
                break;
            case R.id.imageView2:
                mEditor.putBoolean("set_message_voice", flag).commit();
                v.setSelected(flag);
                break;
            case R.id.imageView3:
                mEditor.putBoolean("set_message_vibrate", flag).commit();
                v.setSelected(flag);
                break;
            case R.id.imageView4:
                mEditor.putBoolean("set_message_light", flag).commit();
                v.setSelected(flag);
                break;
            case R.id.ll_email:
                changeEmail();
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(mContext, ActivityFeedback.class));
                break;
            case R.id.ll_force_update:
                checkUpdate();
                break;
            case R.id.ll_law_agree:
                CommonMethod.openAgreement(mContext, 3);
                break;
            case R.id.ll_quick_reply:
                Intent intentQuickreply = new Intent(mContext, ActivityQuickReply.class);
                intentQuickreply.putExtra("no_select", 1);
                startActivity(intentQuickreply);
                break;
            case R.id.ll_weixin:
                // Taps on an already linked account are ignored here; unlinking is reached through
                // tv_unbundling_weixin instead.
                if (mCanBundlingWeixin) {
                    bundlingWeixin();
                }
                break;
            case R.id.ll_qq:
                if (mCanBundlingQQ) {
                    bundlingQQ();
                }
                break;
            case R.id.ll_phone:
                // Request code 0 is the one onActivityResult checks before redrawing the masked
                // number.
                startActivityForResult(new Intent(mContext, ActivityChangeMobile.class), 0);
                break;
            case R.id.ll_set_password:
                // The password row opens ActivityRegister in mode 1 when a password exists and
                // mode 0 when none is set.
                if (mHasPassword) {
                    ActivityRegister.startActivityRegister(mContext, 1, null);
                } else {
                    ActivityRegister.startActivityRegister(mContext, 0, null);
                }
                break;
            case R.id.tv_unbundling_weixin:
                // Unlinking needs confirmation first. Code 2 is sent for WeChat and 1 for QQ,
                // which matches how unbundling branches on the code.
                CommonMethod.getAlertDialog(mContext, "提示", "确定解绑微信吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbundling(2);
                    }
                }, "取消", null).show();
                break;
            case R.id.tv_unbundling_qq:
                CommonMethod.getAlertDialog(mContext, "提示", "确定解绑QQ吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbundling(1);
                    }
                }, "取消", null).show();
                break;
        }
    }

    /**
     * Opens an input dialog prefilled with the email currently shown. On confirm, empty input only
     * shows a toast, and the dialog still closes because AlertDialog buttons dismiss it. Non-empty
     * input is posted to three_Four_My/email.
     */
    private void changeEmail() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_dialog_edittext, null);
        final EditText etEmail = (EditText) view.findViewById(R.id.et_al);
        etEmail.setText(mtvEmail.getText().toString());
        new AlertDialog.Builder(mContext).setTitle("邮箱").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String email = etEmail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    CommonMethod.showToast(mContext, "不能为空");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", email);
                    new SimpleTextRequest().execute("three_Four_My/email", params, new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultFail(ModelJsonEncode encode) {
                            // The server's message is shown when a decoded response is present;
                            // otherwise a fixed fallback is shown.
                            CommonMethod.showToast(mContext, encode == null ? "邮箱保存失败，请稍后再试" : encode.getMsg());
                        }

                        @Override
                        public void onResultSuccess(String result) {
                            // The row changes only after the server accepts the address; on
                            // failure it keeps the previous one.
                            mtvEmail.setText(email);
                        }
                    });
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }

    /**
     * On confirm, this activity finishes, the in-memory user is dropped, and the preferences
     * returned by SPUtils are cleared. Login then starts with CLEAR_TASK plus NEW_TASK, so it
     * becomes the only activity in a fresh task and Back cannot return to screens of the old
     * session.
     */
    private void logoutUser() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("提示").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                CommonField.user = null;
                SPUtils.getSP(mContext).edit().clear().apply();
                Intent intent = new Intent(mContext, ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).setNegativeButton("取消", null);
        alertDialog.create().dismiss();
        alertDialog.create().show();
    }

    /**
     * Only the success path is handled here. Birthday and email are both stored on
     * CommonField.user, and the email is also shown.
     */
    private void getUserEmail() {
        new SimpleTextRequest().execute("three_Four_My/request", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when a key is absent. Birthday is read first, so a response
                    // without it also leaves the email unset; the exception is caught and nothing
                    // changes.
                    String birthday = jsonObject.getString("birthday");
                    String email = jsonObject.getString("email");
                    CommonField.user.setEmail(email);
                    CommonField.user.setBirthday(birthday);
                    mtvEmail.setText(email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //处理网络获取结果
    private void handlerStateResult(String result) {
        // A null or empty result falls back to the cached copy of the last successful response.
        // That copy is stored under the request path as its key. If the cache is empty too,
        // nothing changes.
        if (TextUtils.isEmpty(result)) {
            result = CacheUtil.getCachedData(mContext, "tencent/registertype");
        }
        boolean empty = TextUtils.isEmpty(result);
        try {
            if (!empty) {
                // All three values are read before any view is touched. A response missing any key
                // throws JSONException, which leaves every row and flag as it was.
                JSONObject jsonObject = new JSONObject(result);
                //是否绑定QQ 整数  1绑定，其他不绑定。
                int stateQQ = jsonObject.getInt("qq");
                //是否绑定微信 整数  1绑定，其他不绑定。
                int stateWX = jsonObject.getInt("wx");
                //是否设置密码 整数 ,1有密码，其他没密码。
                int statePW = jsonObject.getInt("pw");

                // For example, {"qq":0,"wx":1,"pw":1} marks WeChat as linked with its unbind text
                // visible, shows QQ with the bind arrow, and sets the password row to "修改密码".
                if (stateWX == 1) {
                    mCanBundlingWeixin = false;
                    mtvStateWeixin.setText("已绑定");
                    mtvUnbundlingWeixin.setVisibility(View.VISIBLE);
                    mivBundlingWeixin.setVisibility(View.GONE);
                } else {
                    mCanBundlingWeixin = true;
                    mtvStateWeixin.setText("去绑定");
                    mtvUnbundlingWeixin.setVisibility(View.GONE);
                    mivBundlingWeixin.setVisibility(View.VISIBLE);
                }

                if (stateQQ == 1) {
                    mCanBundlingQQ = false;
                    mtvStateQQ.setText("已绑定");
                    mtvUnbundlingQQ.setVisibility(View.VISIBLE);
                    mivBundlingQQ.setVisibility(View.GONE);
                } else {
                    mCanBundlingQQ = true;
                    mtvStateQQ.setText("去绑定");
                    mtvUnbundlingQQ.setVisibility(View.GONE);
                    mivBundlingQQ.setVisibility(View.VISIBLE);
                }
                //是否已设置密码
                if (statePW == 1) {//有密码
                    mHasPassword = true;
                    mtvStatePassword.setText("修改密码");
                } else {//未设置密码
                    mHasPassword = false;
                    mtvStatePassword.setText("未设置");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取绑定状态
    private void getState() {
        // On success, the raw response is cached before it is handled, so the next onCreate can
        // show it even without a network connection. On failure, the cached state is re-applied.
        new SimpleTextRequest().execute("tencent/registertype", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                handlerStateResult(null);
            }

            @Override
            public void onResultSuccess(String result) {
                CacheUtil.saveCacheFile(mContext, "tencent/registertype", result);
                handlerStateResult(result);
            }
        });
    }

    /**
     * Runs only when WeChat is installed; otherwise a toast asks the user to install it. The
     * progress dialog appears when OAuth starts and is dismissed on each outcome. Only completion
     * continues to the server bind, using the openid and access_token from the result map.
     */
    private void bundlingWeixin() {
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);

        if (umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            umShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingWxProgressDialog == null) {
                        mBundlingWxProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingWxProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    mBundlingWxProgressDialog.dismiss();
                    String openid = map.get("openid");
                    String access_token = map.get("access_token");
                    wxLogin(openid, access_token);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    mBundlingWxProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    mBundlingWxProgressDialog.dismiss();
                }
            });
        } else {
            CommonMethod.showToast(mContext, "请确认是否已安装微信");
        }
    }

    /**
     * Uses its own progress dialog, separate from the OAuth one. On success the row is updated
     * locally, without fetching the state again. On failure the server's message or a fallback is
     * shown and the row stays unlinked.
     */
    private void wxLogin(String openId, String access_token) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(ActivitySetUserSystemSet.this, "正在绑定...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("access_token", access_token);
        new SimpleTextRequest().execute("tencent/boundwx", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, encode == null ? "微信绑定失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "微信绑定成功");
                mtvStateWeixin.setText("已绑定");
                mivBundlingWeixin.setVisibility(View.GONE);
                mCanBundlingWeixin = false;
                mtvUnbundlingWeixin.setVisibility(View.VISIBLE);
            }
        });
    }

    //绑定QQ
    private void bundlingQQ() {
        // Follows the WeChat flow above, but takes the QQ result map's token from "accessToken".
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        if (umShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
            umShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingQqProgressDialog == null) {
                        mBundlingQqProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingQqProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    mBundlingQqProgressDialog.dismiss();
                    String openid = map.get("openid");
                    // The token is read under "accessToken" here, yet qqLogin still sends it as
                    // the access_token parameter.
                    String access_token = map.get("accessToken");
                    qqLogin(openid, access_token);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    mBundlingQqProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    mBundlingQqProgressDialog.dismiss();
                }
            });
        } else {
            CommonMethod.showToast(mContext, "请确认是否已安装QQ");
        }
    }

    /**
     * Mirrors wxLogin, but targets tencent/boundqq and updates the QQ row.
     */
    private void qqLogin(String openid, String access_token) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(ActivitySetUserSystemSet.this, "正在绑定...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("access_token", access_token);
        new SimpleTextRequest().execute("tencent/boundqq", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, encode == null ? "QQ绑定失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "qq绑定成功");
                mtvStateQQ.setText("已绑定");
                mivBundlingQQ.setVisibility(View.GONE);
                mCanBundlingQQ = false;
                mtvUnbundlingQQ.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the platform code as a decimal string in platform_type. The SDK-held authorization is
     * removed and the row reset only after the server confirms; a failure leaves the row shown as
     * linked.
     */
    private void unbundling(final int i) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform_type", i + "");
        new SimpleTextRequest().execute("tencent/unbind", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? "解绑失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // Any code other than 1 is treated as WeChat.
                if (i == 1) {
                    // The row is reset right after the SDK revoke is requested, not from that
                    // call's callbacks.
                    unbundlingQQ();
                    mtvStateQQ.setText("去绑定");
                    mivBundlingQQ.setVisibility(View.VISIBLE);
                    mCanBundlingQQ = true;
                    mtvUnbundlingQQ.setVisibility(View.GONE);
                } else {
                    unbundlingWX();
                    mtvStateWeixin.setText("去绑定");
                    mivBundlingWeixin.setVisibility(View.VISIBLE);
                    mCanBundlingWeixin = true;
                    mtvUnbundlingWeixin.setVisibility(View.GONE);
                }
                CommonMethod.showToast(mContext, "解除绑定成功");
            }
        });
    }

    /**
     * Removes the WeChat authorization held by the SDK. When WeChat is not installed this step is
     * skipped, and only the server-side unlink has taken effect. It reuses the WeChat progress
     * dialog, creating it if needed.
     */
    private void unbundlingWX() {
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        if (umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            umShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingWxProgressDialog == null) {
                        mBundlingWxProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingWxProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    if (mBundlingWxProgressDialog != null) {
                        mBundlingWxProgressDialog.dismiss();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    if (mBundlingWxProgressDialog != null) {
                        mBundlingWxProgressDialog.dismiss();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    if (mBundlingWxProgressDialog != null) {
                        mBundlingWxProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * QQ counterpart of unbundlingWX, using the shared QQ progress dialog.
     */
    private void unbundlingQQ() {
        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        if (umShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
            umShareAPI.deleteOauth(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingQqProgressDialog == null) {
                        mBundlingQqProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    if (mBundlingQqProgressDialog != null) {
                        mBundlingQqProgressDialog.show();
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    if (mBundlingQqProgressDialog != null) {
                        mBundlingQqProgressDialog.dismiss();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    if (mBundlingQqProgressDialog != null) {
                        mBundlingQqProgressDialog.dismiss();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    if (mBundlingQqProgressDialog != null) {
                        mBundlingQqProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sends the user id plus the version code and name to user/mustupdate. An empty response is
     * ignored. The update URL is stored in CommonField.updateUrl whenever a response parses, even
     * when no update is needed.
     */
    private void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", CommonField.user.getUser_id() + "");
        params.put("version_code", CommonField.VersionCode + "");
        params.put("version_name", CommonField.VersionName);
        new SimpleTextRequest().execute("user/mustupdate", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (TextUtils.isEmpty(result)) return;
                final ModelUpdate update = new Gson().fromJson(result, ModelUpdate.class);
                if (update != null) {
                    CommonField.updateUrl = update.getUrl();
                    // Status 0 only shows a "latest version" toast. Any other status opens the
                    // update dialog.
                    if (update.getStatus() != 0) {//需要
                        AlertDialog dialog = CommonMethod.getAlertDialog(mContext, update.getTitle(), update.getContent(),
                                "立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without storage write permission, this tap only requests
                                        // it with request code 0 and starts no download. The user
                                        // has to run the check again after granting it.
                                        if (ContextCompat.checkSelfPermission(mContext,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions((Activity) mContext,  //上下文
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    0);
                                        } else {
                                            // The substring starts at the last slash, so a URL
                                            // ending in "/files/app.apk" gives "/app.apk", with
                                            // the leading slash kept.
                                            String saveFileName = update.getUrl().substring(update.getUrl().lastIndexOf("/"));
                                            //开始下载应用
                                            CommonMethod.downloadFile(mContext, update.getUrl(), saveFileName);
                                        }
                                    }
                                },
                                "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With status 2, cancelling ends the whole process. For
                                        // any other non-zero status, cancel just closes the
                                        // dialog.
                                        if (update.getStatus() == 2) {//强制更新
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                                });
                        // Back cannot dismiss the dialog, so the user has to pick one of the two
                        // buttons.
                        dialog.setCancelable(false);
                        if (dialog.getWindow() != null) {
                            dialog.show();
                        }
                    } else {//不需要
                        CommonMethod.showToast(mContext, "已是最新版本");
                    }
                }
            }
        });
    }
}
