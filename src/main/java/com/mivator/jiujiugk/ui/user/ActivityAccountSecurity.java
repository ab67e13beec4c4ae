/*
 * Shows and changes how the signed-in account can log in: it masks the stored mobile number, shows
 * whether WeChat and QQ are bound and whether a password exists, and lets the user bind, unbind,
 * change the phone or set or change the password. Binding state comes from the
 * tencent/registertype endpoint, and handlerStateResult first renders the cached copy, then the
 * fresh response, which is written back to the cache under the same key. Binding runs the Umeng
 * OAuth flow for the platform and then sends the returned openid and token to a bind endpoint.
 * Unbinding calls tencent/unbind and then clears the SDK's stored authorization. The boolean flags
 * set by handlerStateResult and by the request callbacks decide which clicks act.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.login.ActivityRegister;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：安全管理
 */

public class ActivityAccountSecurity extends BaseActivity implements View.OnClickListener {

    /**
     * Status labels and the phone label, filled by initView and handlerStateResult.
     */
    private TextView mtvStateWeixin, mtvStateQQ, mtvStatePassword, mtvPhone;
    /**
     * Unbind links, shown only while the matching platform is bound; each click opens a
     * confirmation dialog first.
     */
    private TextView mtvUnbundlingWeixin, mtvUnbundlingQQ;
    /**
     * Bind arrows, shown only while the matching platform is unbound, so each is always the
     * opposite of the unbind link beside it.
     */
    private ImageView mivBundlingWeixin, mivBundlingQQ;
    /**
     * 是否可以绑定微信或者QQ
     */
    private boolean mCanBundlingWeixin, mCanBundlingQQ;
    /**
     * 是否有密码，默认没有
     */
    private boolean mHasPassword;
    /**
     * Created lazily in the first onStart callback and then reused, both by the WeChat bind flow
     * and by unbundlingWX, so one dialog instance serves both.
     */
    private AlertDialog mBundlingWxProgressDialog;/* 绑定微信对话框 */
    /**
     * The QQ counterpart of mBundlingWxProgressDialog, shared by bundlingQQ and unbundlingQQ in
     * the same way.
     */
    private AlertDialog mBundlingQqProgressDialog;/* 绑定QQ对话框 */

    @Override
    protected void initTitle() {
        setTitleCenterText("账户安全");
    }

    /**
     * The layout must be set before initView, because initView looks up every view by id.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initView();
    }

    private void initView() {
        mtvStateWeixin = (TextView) findViewById(R.id.tv_state_weixin);
        mtvStateQQ = (TextView) findViewById(R.id.tv_state_qq);
        mtvPhone = (TextView) findViewById(R.id.tv_phone);
        mtvStatePassword = (TextView) findViewById(R.id.tv_state_password);
        mtvUnbundlingWeixin = (TextView) findViewById(R.id.tv_unbundling_weixin);
        mtvUnbundlingQQ = (TextView) findViewById(R.id.tv_unbundling_qq);
        mivBundlingWeixin = (ImageView) findViewById(R.id.iv_bundling_weixin);
        mivBundlingQQ = (ImageView) findViewById(R.id.iv_bundling_qq);

        // The mobile comes from the globally held user. For example, "13812345678" becomes
        // "138****5678": the first three characters, four stars, then everything from index 7. The
        // number must therefore have at least seven characters.
        String phone = CommonField.user.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            mtvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }

        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.tv_change_phone).setOnClickListener(this);
        findViewById(R.id.ll_set_password).setOnClickListener(this);
        mtvUnbundlingWeixin.setOnClickListener(this);
        mtvUnbundlingQQ.setOnClickListener(this);

        // Renders the cached state straight away, so the screen is not blank while getState's
        // request is in flight. With no cache, the flags stay false and the WeChat and QQ rows
        // ignore clicks until a response arrives.
        handlerStateResult(null);
        getState();
    }

    /**
     * 获取绑定状态
     */
    private void getState() {
        // A null parameter map means the request carries no extra fields. Both outcomes end in
        // handlerStateResult, so the screen always reflects either the fresh data or the last
        // cached data.
        new SimpleTextRequest().execute("tencent/registertype", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode result) {
                // Passing null makes handlerStateResult fall back to the cached response.
                handlerStateResult(null);
            }

            @Override
            public void onResultSuccess(final String data) {
                // 以接口地址区分缓存，缓存接口返回的数据
                CacheUtil.saveCacheFile(mContext, "tencent/registertype", data);
                handlerStateResult(data);
            }
        });
    }

    /**
     * Parses a JSON object with integer fields qq, wx and pw, where 1 means bound or has a
     * password and any other value means not. A null or empty argument is replaced by the cached
     * response. If that is empty too, nothing changes.
     */
    private void handlerStateResult(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = CacheUtil.getCachedData(mContext, "tencent/registertype");
        }

        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject object = new JSONObject(jsonData);
                // All three values are read before any view is touched. A missing or non-integer
                // key throws here, so the catch leaves the flags and labels as they were rather
                // than half-updated.
                int qq = object.getInt("qq");
                int wx = object.getInt("wx");
                int pw = object.getInt("pw");

                // Each platform branch keeps three things in step: the can-bind flag, the label
                // text, and which of the unbind link and the bind arrow is visible.
                if (wx == 1) {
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
                if (qq == 1) {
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
                // mHasPassword later chooses whether ActivityRegister opens in change mode (1) or
                // set mode (0).
                if (pw == 1) {
                    mHasPassword = true;
                    mtvStatePassword.setText("修改密码");
                } else {
                    mHasPassword = false;
                    mtvStatePassword.setText("设置登陆密码");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Umeng SDK needs the result of the WeChat or QQ authorization screen passed on, so
        // that the UMAuthListener callbacks in bundlingWeixin and bundlingQQ fire.
        UMShareAPI.get(ActivityAccountSecurity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weixin:
                // Tapping a bound row does nothing; unbinding is reached only through the separate
                // unbind link.
                if (mCanBundlingWeixin) {
                    bundlingWeixin();
                }
                break;
            case R.id.ll_qq:
                if (mCanBundlingQQ) {
                    bundlingQQ();
                }
                break;
            case R.id.tv_change_phone:// 换绑手机号码
                // Request code 0 is not checked in onActivityResult, which only forwards results
                // to the SDK.
                startActivityForResult(new Intent(mContext, ActivityChangeMobile.class), 0);
                break;
            case R.id.ll_set_password:// 设置登录密码
                if (mHasPassword) {
                    // 1: 修改密码
                    ActivityRegister.startActivityRegister(mContext, 1, null);
                } else {
                    // 0: 设置密码
                    ActivityRegister.startActivityRegister(mContext, 0, null);
                }
                break;
            case R.id.tv_unbundling_weixin:// 解绑微信
                // The platform code is 2 for WeChat. The server call happens only after the user
                // confirms; the cancel button has no listener and just closes the dialog.
                CommonMethod.getAlertDialog(mContext, "提示", "确定解绑微信吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbundling(2);
                    }
                }, "取消", null).show();
                break;
            case R.id.tv_unbundling_qq:// 解绑QQ
                CommonMethod.getAlertDialog(mContext, "提示", "确定解绑QQ吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The platform code is 1 for QQ, matching the branch in unbundling's
                        // success callback.
                        unbundling(1);
                    }
                }, "取消", null).show();
                break;
        }
    }

    /**
     * 微信绑定
     */
    private void bundlingWeixin() {
        // Authorization is only attempted when the WeChat app is installed; otherwise the user
        // gets a toast and nothing else happens.
        final UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        boolean installed = umShareAPI.isInstall(ActivityAccountSecurity.this, SHARE_MEDIA.WEIXIN);
        if (installed) {
            umShareAPI.doOauthVerify(ActivityAccountSecurity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingWxProgressDialog == null) {
                        mBundlingWxProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingWxProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    // This assumes onStart ran first and created the shared dialog. The auth
                    // result map supplies "openid" and "access_token", which are passed on to the
                    // server.
                    mBundlingWxProgressDialog.dismiss();
                    wxLogin(map.get("openid"), map.get("access_token"));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    // Errors and cancellation only close the dialog, so the bind state and flags
                    // stay unchanged and the user can try again.
                    mBundlingWxProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    mBundlingWxProgressDialog.dismiss();
                }
            });
        } else {
            CommonMethod.showToast(mContext, "请确认是否已安装微信");
        }
    }

    /**
     * 微信绑定
     *
     * @param id
     * @param access_token
     */
    private void wxLogin(String id, String access_token) {
        // Each call creates its own progress dialog, separate from the shared one used during
        // authorization.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在绑定...");
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", id);
        map.put("access_token", access_token);
        // Sends the WeChat openid and token to the server, which records the binding.
        new SimpleTextRequest().execute("tencent/boundwx", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode result) {
                progressDialog.dismiss();
                // The server's message is shown when a result object exists; a null result falls
                // back to a generic failure text.
                CommonMethod.showToast(mContext, result == null ? "微信绑定失败，请稍后再试" : result.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                // The views are updated locally the same way handlerStateResult does for wx == 1,
                // instead of fetching the state again.
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "微信绑定成功");
                // 更改微信显示状态
                mtvStateWeixin.setText("已绑定");
                mivBundlingWeixin.setVisibility(View.GONE);
                mCanBundlingWeixin = false;
                mtvUnbundlingWeixin.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * QQ绑定
     */
    private void bundlingQQ() {
        // This mirrors bundlingWeixin for QQ, with its own shared dialog and install check.
        final UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        boolean installed = umShareAPI.isInstall(ActivityAccountSecurity.this, SHARE_MEDIA.QQ);
        if (installed) {
            umShareAPI.doOauthVerify(ActivityAccountSecurity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingQqProgressDialog == null) {
                        mBundlingQqProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingQqProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    mBundlingQqProgressDialog.dismiss();
                    // The QQ auth map is read under "accessToken", unlike WeChat's "access_token".
                    // qqLogin still sends the value to the server under "access_token".
                    qqLogin(map.get("openid"), map.get("accessToken"));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    mBundlingQqProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    mBundlingQqProgressDialog.dismiss();
                }
            });
        } else {
            CommonMethod.showToast(mContext, "请确认是否已安装QQ");
        }
    }

    /**
     * QQ绑定
     *
     * @param id
     * @param access_token
     */
    private void qqLogin(String id, String access_token) {
        // Same flow as wxLogin, but posting to tencent/boundqq and updating the QQ views.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在绑定...");
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", id);
        map.put("access_token", access_token);
        new SimpleTextRequest().execute("tencent/boundqq", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode result) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, result == null ? "QQ绑定失败，请稍后再试" : result.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                // On success the QQ row is switched to the bound layout, matching
                // handlerStateResult for qq == 1.
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "qq绑定成功");
                // 更改QQ显示状态
                mtvStateQQ.setText("已绑定");
                mivBundlingQQ.setVisibility(View.GONE);
                mCanBundlingQQ = false;
                mtvUnbundlingQQ.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解绑
     *
     * @param platform_type
     */
    private void unbundling(final int platform_type) {
        // The code is sent as a decimal string, so 1 becomes "1". No progress dialog is shown
        // while this request runs.
        HashMap<String, String> map = new HashMap<>();
        map.put("platform_type", platform_type + "");
        new SimpleTextRequest().execute("tencent/unbind", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode result) {
                CommonMethod.showToast(mContext, result == null ? "解绑失败，请稍后再试" : result.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                // Any code other than 1 is handled as WeChat. onClick only ever passes 1 or 2.
                if (platform_type == 1) {
                    // The SDK's local authorization is cleared only after the server has confirmed
                    // the unbind, so a failed request leaves both the SDK and the views as they
                    // were.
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
     * 解绑微信
     */
    private void unbundlingWX() {
        // deleteOauth runs only when the WeChat app is installed. Otherwise the method does
        // nothing, although the server-side unbind has already succeeded.
        final UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        boolean installed = umShareAPI.isInstall(ActivityAccountSecurity.this, SHARE_MEDIA.WEIXIN);
        if (installed) {
            umShareAPI.deleteOauth(ActivityAccountSecurity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingWxProgressDialog == null) {
                        mBundlingWxProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    mBundlingWxProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    // The null check covers a completion arriving without onStart having created
                    // the dialog.
                    if (mBundlingWxProgressDialog != null)
                        mBundlingWxProgressDialog.dismiss();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    if (mBundlingWxProgressDialog != null)
                        mBundlingWxProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    if (mBundlingWxProgressDialog != null)
                        mBundlingWxProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 解绑QQ
     */
    private void unbundlingQQ() {
        // This mirrors unbundlingWX for QQ, using the shared QQ dialog and skipping the SDK call
        // when QQ is not installed.
        final UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        boolean installed = umShareAPI.isInstall(ActivityAccountSecurity.this, SHARE_MEDIA.QQ);
        if (installed) {
            umShareAPI.deleteOauth(ActivityAccountSecurity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (mBundlingQqProgressDialog == null) {
                        mBundlingQqProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
                    }
                    if (mBundlingQqProgressDialog != null)
                        mBundlingQqProgressDialog.show();
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    // The dialog is closed the same way on completion, error and cancellation,
                    // because the caller has already updated the views after the server call.
                    if (mBundlingQqProgressDialog != null)
                        mBundlingQqProgressDialog.dismiss();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    if (mBundlingQqProgressDialog != null)
                        mBundlingQqProgressDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    if (mBundlingQqProgressDialog != null)
                        mBundlingQqProgressDialog.dismiss();
                }
            });
        }
    }

}
