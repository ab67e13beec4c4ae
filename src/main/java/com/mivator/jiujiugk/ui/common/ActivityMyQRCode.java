/*
 * Shows the signed-in doctor's avatar, name and QR business card, or, when the doctor is not
 * certified, a status message and a button leading to certification. initQRView reads certi_id
 * from CommonField.user: value 1 shows the QR view, fetches share/card, encodes its url into the
 * image and adds a share icon, and any other value shows the prompt. onResume runs
 * checkAuthEnterCode. Online and uncertified, it asks certi/return, stores the new status in the
 * user object and in shared preferences, and then redraws. In every other case it redraws at once.
 * initQRView can therefore run several times, and each run resets the visibility of all three
 * views.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.user.ActivityPhysicianAuthenticate;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人二维码页面
 */
public class ActivityMyQRCode extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        // The avatar and name are read only here, so onResume does not refresh them.
        ImageView iv_avatar = (ImageView) findViewById(R.id.imageView1);
        GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), iv_avatar);
        TextView tv_name = (TextView) findViewById(R.id.textView1);
        tv_name.setText(CommonField.user.getRealname());

        // This first pass shows the cached status before onResume's check.
        initQRView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkAuthEnterCode();
    }

    private void initQRView() {
        final ImageView iv_qr = (ImageView) findViewById(R.id.imageView2);
        Button btn_auth = (Button) findViewById(R.id.btn_to_auth);
        TextView tv_notAuth = (TextView) findViewById(R.id.tv_not_auth);

        // Only 0, 2 and 3 set a message. Any other value except 1 still shows the button and the
        // prompt, but leaves the text unchanged.
        int certiId = CommonField.user.getCerti_id();
        if (certiId != 1) {
            //未认证
            iv_qr.setVisibility(View.GONE);
            btn_auth.setVisibility(View.VISIBLE);
            tv_notAuth.setVisibility(View.VISIBLE);
            btn_auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user comes back, onResume checks the status again.
                    startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                }
            });
            if (certiId == 0) {
                tv_notAuth.setText("您未进行资格认证");
            } else if (certiId == 2) {
                tv_notAuth.setText("您认证失败，请重新认证");
            } else if (certiId == 3) {
                tv_notAuth.setText("认证中...");
            }
        } else {
            iv_qr.setVisibility(View.VISIBLE);
            btn_auth.setVisibility(View.GONE);
            tv_notAuth.setVisibility(View.GONE);
            // The card (url, title, img) is both what the QR code holds and what the share sends.
            new SimpleTextRequest().execute("share/card", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    final ModelShare share = new Gson().fromJson(result, ModelShare.class);
                    // Encodes share.url into a 400 by 400 pixel bitmap, with null for the logo
                    // argument.
                    Bitmap qr = CodeUtils.createImage(share.url, 400, 400, null);
                    iv_qr.setImageBitmap(qr);
                    // The share icon is added only after the card has loaded.
                    setTitleRightIcon0(R.mipmap.ic_share_green, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonMethod.share(ActivityMyQRCode.this, share.title, share.url, share.img);
                        }
                    });
                }
            });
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
        // When offline, the screen is redrawn from the stored status without asking the server.
        if (!CommonMethod.isNetworkConnections(mContext)) {
            initQRView();
            return;
        }
        if (CommonField.user.getCerti_id() != 1) {
            new SimpleTextRequest().execute("certi/return", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    //{"certi":1}
                    try {
                        JSONObject obj = new JSONObject(result);
                        // If "certi" is missing, getInt throws. The exception is only printed, and
                        // the view is not redrawn.
                        int certiId = obj.getInt("certi");
                        CommonField.user.setCerti_id(certiId);
                        //保存到本地文件
                        SPUtils.getSP(mContext).edit().putInt("user_cerit_id", certiId).apply();
                        initQRView();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } else {
            //已经认证
            initQRView();
        }
    }

    /**
     * The card of share/card: its address, title and image.
     */
    private class ModelShare {
        /**
         * Gson fills these fields by name from the card's url, title and img keys.
         */
        private String url;
        private String title;
        private String img;
    }
}
