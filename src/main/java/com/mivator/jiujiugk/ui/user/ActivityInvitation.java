/*
 * Builds an invitation link and shares it through one of five targets using the Umeng social SDK.
 * initView builds the share URL from the user id encrypted with ThreeDESUtil. getInvitationCode
 * loads the code, share title, image and message from route invitation/generate. onClick shares
 * only once mShareUrl and mShareTitle are both set: it turns the clicked view into a type index,
 * and doUmengShare turns that index into a SHARE_MEDIA platform.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInvitation extends BaseActivity implements View.OnClickListener {
    private String mShareUrl;
    private TextView mtv_code;
    /**
     * Null until the generate response has been parsed this far; onClick treats it as the sign
     * that sharing is ready.
     */
    private String mShareTitle;
    /**
     * May be empty, in which case doUmengShare uses the launcher icon as the thumbnail.
     */
    private String mShareImg;
    private TextView mtv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        initView();
        getInvitationCode();
    }

    private void initView() {
        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_pengyouquan).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.ll_qq_kongjian).setOnClickListener(this);
        findViewById(R.id.ll_weibo).setOnClickListener(this);
        TextView tv_from = (TextView) findViewById(R.id.tv_from);
        tv_from.setText(CommonField.user.getRealname());
        mtv_msg = (TextView) findViewById(R.id.tv_msg);
        mtv_code = (TextView) findViewById(R.id.tv_invitation_code);
        HashMap<String, String> map = new HashMap<>();
        map.put("r", "invitation/share");
        // The same IV is used for the encryption and also put in the URL, so the link carries
        // both.
        String iv = CommonMethod.getKeyIV();
        // The plaintext is JSON such as {"user_id":42}.
        String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
        map.put("iv", iv);
        map.put("code", code);
        // Built synchronously in onCreate, so the URL exists before any click; readiness then
        // depends only on the title.
        mShareUrl = HttpUtils.getURL(map);
    }

    private void doUmengShare(String title, String img, String url, int type) {
        // Without a network, nothing happens and no message is shown.
        if (CommonMethod.checkNetwork(mContext)) {
            UMImage image = null;
            if (!TextUtils.isEmpty(img)) {
                image = new UMImage(mContext, img);
            } else {
                image = new UMImage(mContext, R.mipmap.ic_launcher);
            }

            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(getString(R.string.slogan));

            ShareAction action = new ShareAction(this)
                    .withMedia(web);

            // Index 0 to 4 matches the mapping in onClick.
            switch (type) {
                case 0:
                    action.setPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case 1:
                    action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case 2:
                    action.setPlatform(SHARE_MEDIA.QQ);
                    break;
                case 3:
                    action.setPlatform(SHARE_MEDIA.QZONE);
                    break;
                case 4:
                    action.setPlatform(SHARE_MEDIA.SINA);
                    break;
            }
            action.share();
        }

    }

    private void getInvitationCode() {
        new SimpleTextRequest().execute("invitation/generate", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // encode may be null, and then a fixed message is shown; otherwise the server's
                // own message is shown.
                mtv_msg.setText(encode == null ? "获取邀请码失败,请返回重试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException for a missing key, which the catch below
                    // handles. Fields already read stay set, so a missing img after title still
                    // enables sharing.
                    String code = object.getString("rand");
                    mShareTitle = object.getString("title");
                    mShareImg = object.getString("img");
                    // The message is rendered as HTML.
                    mtv_msg.setText(Html.fromHtml(object.getString("msg")));
                    // An empty code replaces the message just shown with the failure text, but
                    // title and image remain stored.
                    if (!TextUtils.isEmpty(code)) {
                        mtv_code.setText(code);
                    } else {
                        mtv_msg.setText("获取邀请码失败,请返回重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mtv_msg.setText("获取邀请码失败,请返回重试");
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("邀请函");
    }

    @Override
    public void onClick(View v) {
        // Until the title has arrived, every click only shows a toast.
        if (!TextUtils.isEmpty(mShareUrl) && mShareTitle != null) {
            // Defaults to 0, the same value as ll_weixin.
            int type = 0;
            switch (v.getId()) {
                case R.id.ll_pengyouquan:
                    type = 1;
                    break;
                case R.id.ll_qq:
                    type = 2;
                    break;
                case R.id.ll_qq_kongjian:
                    type = 3;
                    break;
                case R.id.ll_weibo:
                    type = 4;
                    break;
                case R.id.ll_weixin:
                    type = 0;
                    break;
            }
            doUmengShare(mShareTitle, mShareImg, mShareUrl, type);
        } else {
            CommonMethod.showToast(mContext, "获取分享信息失败，请稍后再试");
        }
    }
}
