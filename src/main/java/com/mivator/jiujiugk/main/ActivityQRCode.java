package com.mivator.jiujiugk.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelShare;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人二维码页面
 */
public class ActivityQRCode extends ActivityBase {

    /**
     * The auth check posts message 0 here to rebuild the QR area; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                initQRView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        // A locally saved avatar file takes priority over the remote URL. wrap() adds the file
        // scheme so ImageLoader can read the path.
        ImageView iv_avatar = (ImageView) findViewById(R.id.imageView1);
        String avatarPath = CommonMethod.getUserAvatarPath(ActivityQRCode.this);
        if(new File(avatarPath).exists()) {
            String avatarPathUri = ImageDownloader.Scheme.FILE.wrap(avatarPath);
            ImageLoader.getInstance().displayImage(avatarPathUri, iv_avatar);
        }else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), iv_avatar);
        }
        TextView tv_name = (TextView) findViewById(R.id.textView1);
        tv_name.setText(CommonField.user.getRealname());

        // This first pass uses the cached certi_id. onResume then checks with the server and may
        // redraw it.
        initQRView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including the return from the authentication page, so a
        // status change shows up without reopening.
        checkAuthEnterCode();
    }

    /**
     * This may run several times, so each branch sets the visibility of all three views. certi_id
     * 1 means authenticated. 0, 2 and 3 get their own text, and any other value leaves the
     * previous text in place.
     */
    private void initQRView() {
        ImageView iv_qr = (ImageView) findViewById(R.id.imageView2);
        Button btn_auth = (Button) findViewById(R.id.btn_to_auth);
        TextView tv_notAuth = (TextView) findViewById(R.id.tv_not_auth);

        int certiId = CommonField.user.getCerti_id();
        if(certiId != 1) {
            //未认证
            iv_qr.setVisibility(View.GONE);
            btn_auth.setVisibility(View.VISIBLE);
            tv_notAuth.setVisibility(View.VISIBLE);
            btn_auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                }
            });
            if(certiId == 0) {
                tv_notAuth.setText("您未进行资格认证");
            }else if(certiId == 2) {
                tv_notAuth.setText("您认证失败，请重新认证");
            }else if(certiId == 3) {
                tv_notAuth.setText("认证中...");
            }
        }else {
            iv_qr.setVisibility(View.VISIBLE);
            btn_auth.setVisibility(View.GONE);
            tv_notAuth.setVisibility(View.GONE);
            setTitleRightImage(R.drawable.ic_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // %d requires an integral user id. The response is read as a ModelShare with
                    // url, title and img.
                    new SimpleTextHttpResponse().excute("share/card",
                            String.format("{\"user_id\":%d}", CommonField.user.getUser_id()),
                            new SimpleTextHttpResponse.ISimpleResponseResult() {
                                @Override
                                public void resultSuceess(String result) {
                                    ModelShare share = new Gson().fromJson(result, ModelShare.class);
                                    CommonMethod.share(ActivityQRCode.this,
                                            share.url, share.title, share.img);
                                }
                            });
                }
            });
            // The local QR file is preferred over the remote QR URL, as with the avatar.
            String qrCodePath = CommonMethod.getUserQRCodePath(ActivityQRCode.this);
            if(new File(qrCodePath).exists()) {
                String qrCodePathUri = ImageDownloader.Scheme.FILE.wrap(qrCodePath);
                ImageLoader.getInstance().displayImage(qrCodePathUri, iv_qr);
            }else {
                ImageLoader.getInstance().displayImage(CommonField.user.getQr_code(), iv_qr);
            }
        }
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("二维码名片");
        setTitleLeftDefaultReturn();
    }

    /**
     * 检测认证的回调
     */
    private void checkAuthEnterCode() {
        // Offline, the page is drawn from the cached status and no request is made.
        if(!CommonMethod.isNetworkConnections(mContext)) {
            initQRView();
            return ;
        }
        // Only an unauthenticated status is re-queried. Once it is 1, the server is no longer
        // asked.
        if(CommonField.user.getCerti_id() != 1) {
            // A fresh key/IV is made for each request and sent in the clear as "iv", next to the
            // encrypted "code".
            String keyIV = CommonMethod.getKeyIV();
            String requestData = ThreeDESUtil.des3EncodeCBC(keyIV,
                    "{\"user_id\":" + CommonField.user.getUser_id() + "}");
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("r", "certi/return");
            parameters.put("iv", keyIV);
            parameters.put("code", requestData);
            HttpUtil.get(parameters, new MyTextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JsonEncode json = CommonMethod.getJsonEncode(responseString);
                    if(json.getError() == 0) {
                        // The reply is decrypted with the IV the server sends back, not the one
                        // sent.
                        String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        //{"certi":1}
                        try {
                            JSONObject obj = new JSONObject(result);
                            int certiId = obj.getInt("certi");
                            CommonField.user.setCerti_id(certiId);
                            //保存到本地文件
                            SharedPreferences preferences = getSharedPreferences("jiujiugk_shared",
                                    Context.MODE_PRIVATE);
                            // The key "user_cerit_id" must match, as written, wherever this status
                            // is read back.
                            preferences.edit().putInt("user_cerit_id", certiId).commit();
                            // The view is redrawn through mHandler rather than by calling
                            // initQRView directly. A JSON error or a non-zero error code leaves
                            // the view as it is.
                            mHandler.sendEmptyMessage(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }else {
            //已经认证
            initQRView();
        }
    }
}
