/*
 * Shows a points mall home screen: a two-column grid of goods under a header with a banner, the
 * current point total, a sign-in button, four category menus, an exchange-record entry and an
 * optional lucky-draw row. onCreate builds the views first and then starts separate async requests
 * for the sign-in state, the banner items and the first goods category. onResume refreshes the
 * point total each time the screen returns. Each callback writes to the header views or replaces
 * mGoodList and notifies the adapter. mCurType decides which category a pull-to-refresh reloads
 * and which menu click is ignored; mCurScore is the baseline for the sign-in gain shown.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.RecyclerWrapAdapter;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelGoods;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMallRecommend;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ItemLinearLayoutView;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城首页
 */

public class ActivityIntegralMall extends BaseActivity implements View.OnClickListener {
    private PullToRefreshLayout refreshLayout;
    private AdapterIntegralMall mAdapter;
    /**
     * Backing list shared with the adapter by reference, so loadGoods clears and refills this same
     * instance rather than replacing it, then notifies the adapter.
     */
    private ArrayList<ModelGoods> mGoodList;
    private Banner mBanner;
    private TextView mtv_currentScore;  //当前积分
    private TextView mtv_signIn;
    private ImageView miv_sign;
    private ItemLinearLayoutView mill_signIn;
    private TextView mtv_signInResult;
    /**
     * Last known point total, set by loadCurrentScore and updated by signIn; signIn subtracts it
     * from the new total to show the points just earned.
     */
    private int mCurScore;
    /**
     * Category currently shown, sent as category_id; it is 0 until the first loadGoods call in
     * onCreate sets it to TYPE_00.
     */
    private int mCurType;
    private RelativeLayout mll_luckDraw;

    /**
     * The four category ids 1 to 4, one per header menu item, passed to the server as the
     * category_id parameter.
     */
    private final static int TYPE_00 = 1;
    private final static int TYPE_01 = 2;
    private final static int TYPE_02 = 3;
    private final static int TYPE_03 = 4;

    @Override
    protected void initTitle() {
        setTitleCenterText("积分商城");
        setTitleRightText("积分规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.openAgreement(mContext, 4);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
        checkSignIn();
        loadRecommendImage();
        loadGoods(TYPE_00);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCurrentScore();
    }

    /**
     * Builds the refreshable two-column grid, attaches the inflated header as a header view, wires
     * item clicks to the goods detail screen and adds spacing around items.
     */
    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_score_mall", null);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadGoods(mCurType);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        refreshLayout.setBackgroundColor(Color.WHITE);
        final MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(manager);
        mGoodList = new ArrayList<>();
        mAdapter = new AdapterIntegralMall(mContext, recyclerView, mGoodList);
        recyclerView.setAdapter(mAdapter);
        //添加头部
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_integral_mall_header, null);
        initHeaderView(headerView);
        recyclerView.addHeaderView(headerView);
        //添加item点击事件
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used as given as an index into mGoodList, and that goods
                // id opens the detail screen under the "id" extra.
                ModelGoods modelGoods = mGoodList.get(position);
                Intent intent = new Intent(mContext, ActivityGoodInfo.class);
                intent.putExtra("id", modelGoods.getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) recyclerView.getAdapter();
                int postion = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if(adapter.isHeaderViewPos(postion) || adapter.isFooterViewPos(postion)) {
                    outRect.set(0,0,0,20);
                } else {
                    outRect.set(20, 20, 20, 20);
                }
            }
        });
    }

    /**
     * Looks up the header views kept in fields and routes the sign-in, record, four menu and
     * lucky-draw clicks to this activity's onClick.
     */
    private void initHeaderView(View headerView) {
        mBanner = (Banner) headerView.findViewById(R.id.bn_score_mall);
        mtv_currentScore = (TextView) headerView.findViewById(R.id.tv_current_score);
        mtv_signIn = (TextView) headerView.findViewById(R.id.tv_sign_in);
        miv_sign = (ImageView) headerView.findViewById(R.id.iv_sign_in);
        mill_signIn = (ItemLinearLayoutView) headerView.findViewById(R.id.ill_sign_in);
        mill_signIn.setOnClickListener(this);
        mtv_signInResult = (TextView) headerView.findViewById(R.id.tv_sign_in_result);
        //兑换记录
        headerView.findViewById(R.id.ill_record).setOnClickListener(this);
        //四个菜单项
        headerView.findViewById(R.id.menu_score_00).setOnClickListener(this);
        headerView.findViewById(R.id.menu_score_01).setOnClickListener(this);
        headerView.findViewById(R.id.menu_score_02).setOnClickListener(this);
        headerView.findViewById(R.id.menu_score_03).setOnClickListener(this);
        //幸运抽奖
        mll_luckDraw = (RelativeLayout) headerView.findViewById(R.id.ll_luckdraw);
        mll_luckDraw.setOnClickListener(this);
        // The lucky-draw row starts hidden and is shown only if the switch request below says so;
        // a failed request keeps it hidden.
        mll_luckDraw.setVisibility(View.GONE);
        isShowLuckDraw();
    }

    /**
     * Asks the function-switch endpoint whether to show the lucky-draw row. A switch value of 1
     * hides it; any other value shows it. With a non-empty img_url the text label is swapped for
     * an image loaded by Glide, and a failed image load swaps the text back.
     */
    private void isShowLuckDraw() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "3");
        new SimpleTextRequest().execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorModel) {
                mll_luckDraw.setVisibility(View.GONE);
            }
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int isShow = object.getInt("switch");//显示开关，1关闭
                    String img_url = object.getString("img_url");
                    if (isShow == 1) {
                        mll_luckDraw.setVisibility(View.GONE);
                    } else {
                        mll_luckDraw.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(img_url)) {
                            // The text label lookup is null-checked before it is hidden, so a
                            // layout without it still shows the image.
                            if(findViewById(R.id.ll_luckdraw_text) != null) {
                                findViewById(R.id.ll_luckdraw_text).setVisibility(View.GONE);
                            }
                            final ImageView iv_luckDraw = (ImageView) findViewById(R.id.iv_luckDraw);
                            iv_luckDraw.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(img_url)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            // On a failed image load the image is hidden and the
                                            // text label shown again, so the row never ends up
                                            // empty.
                                            iv_luckDraw.setVisibility(View.GONE);
                                            if(findViewById(R.id.ll_luckdraw_text) != null) {
                                                findViewById(R.id.ll_luckdraw_text).setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onResourceReady(
                                                Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                                            //展示到ImageView上
                                            setLuckDrawImg(iv_luckDraw, resource);
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stretches the lucky-draw image to the full window width and keeps the bitmap's aspect ratio.
     * For example, a 1080 px window and a 750 x 300 bitmap give a height of 1080 * 300 / 750 = 432
     * px.
     */
    private void setLuckDrawImg(ImageView iv_luckDraw, Bitmap bitmap) {
        if (bitmap != null) {
            int winW = getWindowManager().getDefaultDisplay().getWidth();//生成动态宽度
            ViewGroup.LayoutParams ivParams = iv_luckDraw.getLayoutParams();
            ivParams.width = winW;
            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // the ratio to 0 for any bitmap wider than it is tall.
            ivParams.height = winW * bitmap.getHeight() / bitmap.getWidth(); //生成动态高度
            iv_luckDraw.setLayoutParams(ivParams);

            // The parent is cast to RelativeLayout and its params to LinearLayout.LayoutParams; if
            // either cast throws, the exception is swallowed and the bitmap is never set, although
            // the size above was already applied.
            try {
                RelativeLayout relativeLayout = (RelativeLayout) iv_luckDraw.getParent();
                LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                relativeLayoutParams.setMargins(0, 20, 0, 20);
                relativeLayout.setLayoutParams(relativeLayoutParams);
                iv_luckDraw.setImageBitmap(bitmap);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each menu case marks only its own menu as selected and loads that category. A click on the
     * menu already shown does nothing, because loadGoods sets mCurType before the request returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ill_record:
                startActivity(new Intent(this, ActivityScoreExchangeRecord.class));
                break;
            case R.id.menu_score_00:
                if (mCurType != TYPE_00) {
                    findViewById(R.id.menu_score_00).setSelected(true);
                    findViewById(R.id.menu_score_01).setSelected(false);
                    findViewById(R.id.menu_score_02).setSelected(false);
                    findViewById(R.id.menu_score_03).setSelected(false);
                    loadGoods(TYPE_00);
                }
                break;
            case R.id.menu_score_01:
                if (mCurType != TYPE_01) {
                    findViewById(R.id.menu_score_00).setSelected(false);
                    findViewById(R.id.menu_score_01).setSelected(true);
                    findViewById(R.id.menu_score_02).setSelected(false);
                    findViewById(R.id.menu_score_03).setSelected(false);
                    loadGoods(TYPE_01);
                }
                break;
            case R.id.menu_score_02:
                if (mCurType != TYPE_02) {
                    findViewById(R.id.menu_score_00).setSelected(false);
                    findViewById(R.id.menu_score_01).setSelected(false);
                    findViewById(R.id.menu_score_02).setSelected(true);
                    findViewById(R.id.menu_score_03).setSelected(false);
                    loadGoods(TYPE_02);
                }
                break;
            case R.id.menu_score_03:
                if (mCurType != TYPE_03) {
                    findViewById(R.id.menu_score_00).setSelected(false);
                    findViewById(R.id.menu_score_01).setSelected(false);
                    findViewById(R.id.menu_score_02).setSelected(false);
                    findViewById(R.id.menu_score_03).setSelected(true);
                    loadGoods(TYPE_03);
                }
                break;
            // Sign-in clicks only arrive while the row is enabled; checkSignIn and signIn disable
            // it once the server reports a sign-in.
            case R.id.ill_sign_in:
                signIn();
                break;
            case R.id.ll_luckdraw:
                CommonMethod.umengStatistics(mContext, "click_luckdraw", null);
                startActivity(new Intent(mContext, ActivityLuckDraw.class));
                break;
        }
    }

    /**
     * Fills the banner from the recommend endpoint with one image per item, in server order. A
     * banner click on an item with type_id 1 opens the lucky draw. Otherwise the item opens the
     * goods detail with its rec_id, unless rec_id is -1 or 0, in which case the click does
     * nothing.
     */
    private void loadRecommendImage() {
        HashMap<String, String> params = new HashMap<>();
        new SimpleTextRequest().execute("jfgoods/return", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    final ModelListRec modelResult = new Gson().fromJson(result, ModelListRec.class);
                    // An empty body, a null parse result or a missing items list leaves the banner
                    // untouched, without images and without a click listener.
                    if (modelResult != null &&
                            modelResult.getItems() != null) {
                        List<String> imgs = new ArrayList<>();
                        for (ModelMallRecommend item : modelResult.getItems()) {
                            imgs.add(item.getImg_url());
                        }
                        mBanner.setImages(imgs)
                                .setIndicatorGravity(0)
                                .setImageLoader(GlideImageLoader.getInstance())
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        // The click position indexes modelResult's items, the same
                                        // list the images were built from, so image and item stay
                                        // matched.
                                        ModelMallRecommend recommend = modelResult.getItems().get(position);
                                        if (recommend.getType_id() == 1) {
                                            Intent intent = new Intent(mContext, ActivityLuckDraw.class);
                                            mContext.startActivity(intent);
                                        } else if (recommend.getRec_id() != -1&& recommend.getRec_id()!= 0) {
                                            Intent intent = new Intent(mContext, ActivityGoodInfo.class);
                                            intent.putExtra("id", recommend.getRec_id());
                                            mContext.startActivity(intent);
                                        }
                                    }
                                })
                                .start();
                    }
                }
            }
        });
    }

    /**
     * mCurScore is reset to 0 before the request, so until it returns, a sign-in delta is measured
     * against 0.
     */
    private void loadCurrentScore() {
        mCurScore = 0;
        new SimpleTextRequest().execute("jfgoods/current", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorModel) {
                mtv_currentScore.setText("获取积分信息失败");
            }

            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String curStore = jsonObject.getString("integral");
                    // The response also carries a "text" value; when it is non-empty it is saved
                    // in shared preferences under receipt_address for other screens to read. An
                    // empty value leaves any saved address in place.
                    String addressText = jsonObject.getString("text");
                    if(!TextUtils.isEmpty(addressText)){
                        SPUtils.getSP(mContext).edit().putString("receipt_address" ,addressText).apply();
                    }
                    // Integer.decode parses the score string used for later delta math, while the
                    // label shows the raw string unchanged.
                    mCurScore = Integer.decode(curStore);
                    mtv_currentScore.setText(curStore);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCurScore = 0;
                    mtv_currentScore.setText("获取积分信息失败");
                }
            }
        });
    }

    /**
     * Reads only the server's sign-in state: 0 means not signed in today and leaves the row
     * clickable, any other value disables it and shows the signed state. A parse error leaves the
     * header as it was.
     */
    private void checkSignIn() {
        new SimpleTextRequest().execute("jfgoods/sign", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    int sign = (new JSONObject(result)).getInt("sign");
                    if (sign == 0) {
                        //未签到
                        mill_signIn.setEnabled(true);
                        mtv_signIn.setText("签到");
                        miv_sign.setImageResource(R.mipmap.ic_unsign);
                    } else {
                        //已签到
                        mill_signIn.setEnabled(false);
                        mtv_signIn.setText("已签到");
                        miv_sign.setImageResource(R.mipmap.ic_signed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs only when a network connection is detected. On success the server returns the sign
     * state and, once signed, the new total.
     */
    private void signIn() {
        if (CommonMethod.isNetworkConnections(mContext)) {
            new SimpleTextRequest().execute("jfgoods/whatsign", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode errorModel) {
                    CommonMethod.showToast(mContext, "签到失败");
                }

                @Override
                public void onResultSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int sign = jsonObject.getInt("sign");
                        // A sign value of 0 in the response means the sign-in did not take, so the
                        // row stays enabled for another try and a failure toast is shown.
                        if (sign == 0) {
                            //未签到
                            mill_signIn.setEnabled(true);
                            mtv_signIn.setText("签到");
                            miv_sign.setImageResource(R.mipmap.ic_unsign);

                            CommonMethod.showToast(mContext, "签到失败");
                        } else {
                            //已签到
                            mill_signIn.setEnabled(false);
                            mtv_signIn.setText("已签到");
                            miv_sign.setImageResource(R.mipmap.ic_signed);

                            // The gain shown is the new total minus mCurScore. For example, 120
                            // before and 125 returned shows "+5". Then mCurScore moves to 125, so
                            // a later delta starts from there.
                            String curStore = jsonObject.getString("integral");
                            mtv_currentScore.setText(curStore);
                            int newScore = Integer.decode(curStore);
                            mtv_signInResult.setText("+" + (newScore - mCurScore));
                            mCurScore = newScore;
                            mtv_signInResult.setVisibility(View.VISIBLE);
                            // The gain label floats up once; the listener hides it at the end so
                            // it does not stay over the header.
                            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.move_to_top_disappear);
                            mtv_signInResult.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mtv_signInResult.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error resets only the button text, leaving the enabled state and
                        // icon as they were.
                        mtv_signIn.setText("签到");
                        CommonMethod.showToast(mContext, "签到失败");
                    }

                }
            });
        } else {
            CommonMethod.showToast(mContext, "未检测到网络连接，请检查网络设置");
        }
    }

    /**
     * mCurType is updated and the loading state shown before the request, so a fast second click
     * on the same menu is already ignored.
     */
    private void loadGoods(int type) {
        mCurType = type;
        mAdapter.showLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", "" + type);
        new SimpleTextRequest().execute("jfgoods/details", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorModel) {
                // A null error model ends the refresh as FAIL with the adapter's generic failure
                // view. A server error model ends it as SUCCEED and passes the server message to
                // the adapter instead.
                if (errorModel == null) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    mAdapter.onLoadFailed();
                } else {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    mAdapter.onLoadFailed(errorModel.getMsg());
                }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // An empty body keeps the current list but still clears the loading state below. A
                // body Gson cannot parse empties the list, so a failed category switch does not
                // leave the previous category's goods on screen.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ModelListGood mlg = new Gson().fromJson(result, ModelListGood.class);
                        if (mlg != null && mlg.getItems() != null) {
                            mGoodList.clear();
                            mGoodList.addAll(mlg.getItems());
                            mAdapter.notifyDataChanged();
                        }
                    } catch (Exception e) {
                        mGoodList.clear();
                        mAdapter.notifyDataChanged();
                    }
                }
                mAdapter.hideState();
            }
        });
    }

    /**
     * Gson target for the goods response; only its "items" array is read.
     */
    private class ModelListGood {
        private ArrayList<ModelGoods> items;

        public ArrayList<ModelGoods> getItems() {
            return items;
        }
    }

    /**
     * Gson target for the banner response; only its "items" array is read.
     */
    private class ModelListRec {
        private ArrayList<ModelMallRecommend> items;

        public ArrayList<ModelMallRecommend> getItems() {
            return items;
        }
    }
}
