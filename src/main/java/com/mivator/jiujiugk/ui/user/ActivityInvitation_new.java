/*
 * Builds the invite screen: it shows the user's invite code and message, an HTML rules panel, and
 * a paged list of invited friends, and it shares an invite link through the Umeng share SDK.
 * onCreate sets up the views and starts the invite-code and rules requests, and the friend list is
 * only fetched once the friends tab is opened. The share URL is built locally, but the share title
 * and image only arrive with the invitation/generate response, so a share tapped before that
 * reaches the failure toast. mPage is shared by showFriend, the load-more listener and the
 * friend-list callback, which steps it back when a later page fails.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInvitation_new extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to AdapterFriend; getFriends changes it in place and then notifies the
     * adapter, so the field must keep pointing at the same instance.
     */
    private ArrayList<ModelFriend> mFriends;
    private AdapterFriend mAdapter;
    private TextView mtv_code;
    private TextView mtvRule;
    private TextView mtvMsg;
    private View item1, item2;
    private View menu1,menu2;
    private String mShareUrl; // 分享链接
    private String mShareTitle;
    private String mShareImg;
    /**
     * One-based page of the friend list: reset to 1 by showFriend, raised by the load-more click,
     * and lowered again when a page after the first fails, so the next click asks for the same
     * page.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_new);
        initView();
        // Runs after initView so that its callback can write into mtv_code and mtvMsg.
        getInvitationCode();
    }

    private void initView() {

        findViewById(R.id.ll_share_wx).setOnClickListener(this);
        findViewById(R.id.ll_share_pyq).setOnClickListener(this);
        findViewById(R.id.ll_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_share_more).setOnClickListener(this);
        mtv_code = (TextView) findViewById(R.id.tv_invitation_code);
        mtvRule = (TextView) findViewById(R.id.tv_activity_rule);
        mtvMsg = (TextView) findViewById(R.id.tv_msg);

        // The share URL carries the user id as JSON, 3DES-CBC encrypted under a fresh IV from
        // getKeyIV, and both IV and ciphertext go out as query parameters; CommonField.user must
        // already be set when this screen is created.
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "invitation/share");// 分享链接
        String iv = CommonMethod.getKeyIV();
        String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
        urlParams.put("iv",iv);
        urlParams.put("code", code);
        mShareUrl = HttpUtils.getURL(urlParams);

        menu1 = findViewById(R.id.menu1);
        menu2 = findViewById(R.id.menu2);

        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT>=21){
            item1.setElevation(20);
            item2.setElevation(20);
        }
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);

        initFriendList();

        // The rules request starts at once and the rules tab is the first selection; friends load
        // only when menu1 is tapped.
        getRule();
        showRule();
    }

    /**
     * Selects menu2 and lifts it above menu1 (elevation 30 against 0) while showing the rules
     * panel item2.
     */
    private void showRule() {
        menu1.setSelected(false);
        menu2.setSelected(true);
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT>=21){
            menu1.setElevation(0);
            menu2.setElevation(30);
        }
    }

    private void showFriend() {
        menu1.setSelected(true);
        menu2.setSelected(false);
        item1.setVisibility(View.VISIBLE);
        item2.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT>=21){
            menu1.setElevation(30);
            menu2.setElevation(0);
        }
        // Each visit to the tab starts again at page 1, and the success callback clears the old
        // rows when the page is 1.
        mPage = 1;
        getFriends();
    }

    private void initFriendList() {
        MyWrapRecyclerView rvFriend = (MyWrapRecyclerView) findViewById(R.id.rv_friend);
        RecyclerView.LayoutManager manager = new ForbidScrollLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvFriend.setLayoutManager(manager);
        mFriends = new ArrayList<>();
        mAdapter = new AdapterFriend(mContext, rvFriend, mFriends);
        // Load-more here is driven by a tap: getFriends shows the tap target through
        // showClickToLoadmore, and this callback moves to the next page.
        mAdapter.setOnClickLoadmoreListener(new BaseAutoLoadMoreAdapter.OnClickLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                getFriends();
            }
        });
        rvFriend.setAdapter(mAdapter);
    }


    /**
     * type picks the target: 0 sends to SHARE_MEDIA.WEIXIN, 1 to WEIXIN_CIRCLE, 2 to QQ, and 3
     * hands off to CommonMethod.share; any other value builds the share but sends nothing. Without
     * a network it returns before any check or toast.
     */
    private void doUmengShare(String shareTitle,String shareImage,String shareUrl,int type) {
        if (!CommonMethod.checkNetwork(mContext)) {
            return;
        }

        // Only the URL and the title are checked; the title stays null until getInvitationCode
        // succeeds.
        if (!TextUtils.isEmpty(shareUrl) && shareTitle != null) {
            UMImage image = new UMImage(mContext, shareImage);
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);
            web.setThumb(image);
            web.setDescription(getString(R.string.slogan));
            ShareAction s = new ShareAction(this).withMedia(web);
            switch (type) {
                case 0:
                    s.setPlatform(SHARE_MEDIA.WEIXIN);
                    s.share();
                    break;
                case 1:
                    s.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    s.share();
                    break;
                case 2:
                    s.setPlatform(SHARE_MEDIA.QQ);
                    s.share();
                    break;
                case 3:
                    CommonMethod.share(this, shareTitle, shareUrl, shareImage);
                    break;
            }
        } else {
            CommonMethod.showToast(mContext, "获取分享信息失败，请返回重试");
        }
    }

    /**
     * Expects JSON with rand, title, img and msg; a missing key throws JSONException and the
     * generic failure text is shown. Title and image are stored before rand is checked, so an
     * empty rand still allows sharing but the msg text is replaced with the failure text.
     */
    private void getInvitationCode() {
        SimpleTextRequest requestHelper = new SimpleTextRequest();
        requestHelper.execute("invitation/generate", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mtvMsg.setText(modelJsonEncode == null ? "获取信息失败" : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String rand = jsonObject.getString("rand");
                    mShareTitle = jsonObject.getString("title");
                    mShareImg = jsonObject.getString("img");
                    // msg is rendered as HTML, so the server may send markup.
                    mtvMsg.setText(Html.fromHtml(jsonObject.getString("msg")));
                    if (!TextUtils.isEmpty(rand)) {
                        mtv_code.setText("邀请码: " + rand);
                    }else{
                        mtvMsg.setText("获取信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mtvMsg.setText("获取信息失败");
                }
            }
        });
    }

    /**
     * Fills the rules panel with the HTML content field, or with the server message or a fallback
     * text on failure.
     */
    private void getRule() {
        SimpleTextRequest requestHelper = new SimpleTextRequest();
        requestHelper.execute("notices/activity", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mtvRule.setText(modelJsonEncode == null ? "获取活动规则失败" : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String content = jsonObject.getString("content");
                    mtvRule.setText(Html.fromHtml(content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mtvRule.setText("获取活动规则失败");
                }
            }
        });
    }

    /**
     * Shows the adapter's loading state, then asks for page mPage of invitation/invitelist as a
     * GET request.
     */
    private void getFriends() {
        mAdapter.showLoading(true);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "invitation/invitelist");
        urlParams.put("page", mPage + "");
        SimpleTextRequest requestHelper = new SimpleTextRequest();
        requestHelper.get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // Error 2001 is treated as no invitations at all (list cleared, empty message);
                // 2000 ends paging; any other error on page 1 replaces the list with a failure
                // view, and on later pages undoes the page increment.
                if (modelJsonEncode != null) {
                    if (modelJsonEncode.getError()==2001){
                        mAdapter.clearData();
                        mAdapter.onNothing("您还没有邀请过好友");
                    }else if (modelJsonEncode.getError()==2000){
                        mAdapter.noMore();
                    } else if (mPage == 1) {
                        mAdapter.clearData();
                        mAdapter.onLoadFailed(modelJsonEncode.getMsg());
                    } else {
                        mPage--;
                        mAdapter.onLoadMoreFailed(modelJsonEncode.getMsg());
                    }
                } else {
                    // With no parsed response the same first-page / later-page split applies,
                    // without a server message.
                    if (mPage == 1) {
                        mAdapter.onLoadFailed();
                    } else {
                        mPage--;
                        mAdapter.onLoadMoreFailed();
                    }
                }
            }

            @Override
            public void onResultSuccess(String s) {
                ModelItems<ModelFriend> modelResult = ModelItems.fromJson(s, ModelFriend.class);
                if (modelResult != null) {
                    // An empty page shows the empty view on page 1, and on later pages it only
                    // ends paging.
                    if (modelResult.getItems() == null || modelResult.getItems().size() == 0) {
                        if (mPage == 1) {
                            mAdapter.clearData();
                            mAdapter.onNothing();
                        } else {
                            mAdapter.noMore();
                        }
                        return;
                    }
                    if (mPage == 1) {
                        mFriends.clear();
                    }
                    mFriends.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();

                    // getCount is the server total: for example, with a count of 25 and 20 rows
                    // loaded the tap-to-load control appears, and once the next page brings the
                    // list to 25 noMore is shown.
                    if (mFriends.size() < modelResult.getCount()) {
                        mAdapter.showClickToLoadmore();
                    } else {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("邀请好友");
    }

    @Override
    public void onClick(View v) {
        // The four share rows map to types 0 to 3 of doUmengShare, and the two menus switch tabs.
        switch (v.getId()) {
            case R.id.ll_share_wx:
                doUmengShare(mShareTitle,mShareImg,mShareUrl, 0);
                break;
            case R.id.ll_share_pyq:
                doUmengShare(mShareTitle,mShareImg,mShareUrl, 1);
                break;
            case R.id.ll_share_qq:
                doUmengShare(mShareTitle,mShareImg,mShareUrl, 2);
                break;
            case R.id.ll_share_more:
                doUmengShare(mShareTitle,mShareImg,mShareUrl, 3);
                break;
            case R.id.menu1:
                showFriend();
                break;
            case R.id.menu2:
                showRule();
                break;
        }
    }

    /**
     * Filled only through ModelItems.fromJson; the adapter reads avatar, realname, created_at and
     * integral.
     */
    private class ModelFriend {
        int id;
        String realname;
        String avatar;
        String created_at;
        String integral;
    }

    /**
     * Binds ModelFriend rows into item_friend views, with load-more states handled by
     * BaseAutoLoadMoreAdapter.
     */
    private class AdapterFriend extends BaseAutoLoadMoreAdapter<ModelFriend> {
        public AdapterFriend(Context context, WrapRecyclerView recyclerView, ArrayList<ModelFriend> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseAutoLoadMoreAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false);
            return new FriendViewHolder(root);
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseAutoLoadMoreAdapter.BaseViewHolder baseHolder, int position) {
            FriendViewHolder holder = (FriendViewHolder) baseHolder;
            ModelFriend item = mData.get(position);
            if (item != null) {
                // The avatar is drawn cropped to a circle through the shared GlideImageLoader
                // instance.
                GlideImageLoader.getInstance().displayCircleImage(mContext, item.avatar, holder.ivAvatar);
                holder.tvName.setText(item.realname);
                holder.tvTime.setText(item.created_at);
                holder.tvPoints.setText(item.integral);
            }
        }

        class FriendViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
            ImageView ivAvatar;
            TextView tvName, tvTime, tvPoints;

            public FriendViewHolder(View v) {
                super(v);
                ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvTime = (TextView) v.findViewById(R.id.tv_time);
                tvPoints = (TextView) v.findViewById(R.id.tv_points);
            }
        }
    }


}
