/*
 * Shows the follow-up home screen: a header with a promotional image carousel and two counters
 * (all and today), above a paged list of medical records loaded from the server. initView builds
 * the header, the pull-to-refresh layout and the adapter, then calls loadData for page 1. loadData
 * is the single path for every reload (refresh, load-more, delete, return from child screens), and
 * it uses the shared field mPage. It drops responses whose page no longer matches mPage. Header
 * buttons open child screens for result, and onActivityResult reloads page 1 when they report a
 * change.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelBanner;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityFollowUpMain extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout refreshLayout;
    private MyPullableRecyclerView recyclerView;

    private AdapterFollowUpMedical mAdapter;
    /**
     * mMedicalList is the same list object handed to the adapter, so each change to it must be
     * followed by mAdapter.notifyDataChanged(); mDatalList is filled and cleared in step with it.
     */
    private ArrayList<ModelFollowUpMedical> mDatalList, mMedicalList;

    /**
     * One-based page number of the newest request: reset to 1 by refresh, raised by load-more, and
     * lowered again when a later page fails.
     */
    private int mPage;

    private TextView mtv_all, mtv_today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        initView();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    private void initView() {

        // Inflated with no parent because the header is attached later through
        // recyclerView.addHeaderView.
        View headerView = getLayoutInflater().inflate(R.layout.header_follow_up_main, null);
        initHeaderView(headerView);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts from page 1, and loadData then replaces the list
                // instead of appending to it.
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        mMedicalList = new ArrayList<>();
        mDatalList = new ArrayList<>();

        // The adapter keeps this list reference, so loadData's clear and addAll calls change what
        // is displayed directly.
        mAdapter = new AdapterFollowUpMedical(mContext, recyclerView, mMedicalList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Auto load-more asks for the next page; if that request fails, onResultFail moves
                // mPage back so the same page is asked for again.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addHeaderView(headerView);
        mAdapter.notifyDataChanged();

        mAdapter.setOnFollowUpItemClickListener(new AdapterFollowUpMedical.OnFollowUpItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Guards against positions outside the list, for example a click arriving after
                // the list was cleared by a page-1 reload.
                if (position < mMedicalList.size() && position > -1) {
                    if (position < mMedicalList.size()) {
                        ModelFollowUpMedical medical = mMedicalList.get(position);
                        // 有标题，就是已经添加了病历
                        if (!TextUtils.isEmpty(medical.getZl_title())) {
                            Intent intent = new Intent(mContext, ActivityFollowUpInfo.class);
                            intent.putExtra("medical", medical);
                            startActivity(intent);
                        }
                        // 无标题，需要去添加病历
                        else {
                            Intent intent = new Intent(mContext, ActivityPatientInfo.class);
                            intent.putExtra("medical", medical);
                            intent.putExtra("canedit", true);
                            intent.putExtra("isCreate", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        mAdapter.setOnMedicalDeletedListener(new AdapterFollowUpMedical.OnMedicalDeletedListener() {
            @Override
            public void onDeleted(int position) {
                // The row is removed locally for immediate feedback, and then page 1 is reloaded
                // so the list and the header counters match the server again.
                if (position > -1 && position < mMedicalList.size()) {
                    mMedicalList.remove(position);
                    mAdapter.notifyDataChanged();

                    mPage = 1;
                    loadData();
                }
            }
        });
        // An incoming "title" extra overrides the default heading; a null or empty extra falls
        // back to the fixed text.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleCenterText(title);
        } else {
            setTitleCenterText("随访");
        }
        mPage = 1;
        loadData();
    }

    /**
     * 初始化顶部视图
     */
    private void initHeaderView(View headerView) {
        Banner carouselView = (Banner) headerView.findViewById(R.id.bn_followup);
        loadRecommendImage(carouselView);
        mtv_all = (TextView) headerView.findViewById(R.id.tv_all);
        mtv_today = (TextView) headerView.findViewById(R.id.tv_today);

        headerView.findViewById(R.id.btn_add_follow).setOnClickListener(this);
        headerView.findViewById(R.id.ll_follow_up_all).setOnClickListener(this);
        headerView.findViewById(R.id.ll_follow_up_today).setOnClickListener(this);
    }

    /**
     * 轮播图片回调解析封装类
     */
    private class ModelImgResult {
        private ArrayList<ModelBanner> info;
    }

    /**
     * 加载轮播图片
     */
    private void loadRecommendImage(final Banner banner) {
        // Auto-play state 0 re-enables pull-down refresh, and any other state disables it, so
        // pulling down while the carousel is in those states starts no refresh.
        banner.setOnAutoPlayStateChangeListener(new Banner.OnAutoPlayStateChangeListener() {
            @Override
            public void onAutoPlayStateChange(int state) {
                if (state == 0) {
                    refreshLayout.setPullDownEnable(true);
                } else {
                    refreshLayout.setPullDownEnable(false);
                }
            }
        });
        // Only success is handled, so a failed carousel request leaves the banner empty without
        // notice.
        new SimpleTextRequest().execute("wcremind/imgs", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    final ModelImgResult imgResult = new Gson().fromJson(result, ModelImgResult.class);
                    if (imgResult != null && imgResult.info != null) {
                        List<String> imgs = new ArrayList<>();
                        // URLs are collected in the same order as imgResult.info, which lets the
                        // click handler index info by the banner position directly.
                        for (ModelBanner item : imgResult.info) {
                            imgs.add(item.getImg());
                        }
                        banner.setImages(imgs)
                                .setIndicatorGravity(0)
                                .setImageLoader(GlideImageLoader.getInstance())
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        ModelBanner modelBanner = imgResult.info.get(position);
                                        if (!TextUtils.isEmpty(modelBanner.getUrl())) {
                                            ActivityWebView.startActivityWebView(mContext, modelBanner.getUrl());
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
     * 随访列表的回调
     */
    private class ModelRemindResult {
        private ModelData info_counts;
        private ArrayList<ModelFollowUpMedical> info;
    }

    /**
     * 随访数量（全部、今日）
     */
    private class ModelData {
        int today, all;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shows the adapter's loading footer before the request; the success and failure branches
        // below settle it through notifyDataChanged, onNothing, noMore or CommonMethod.
        mAdapter.showLoading(true);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "wcremind/remind");
        urlParams.put("page", "" + mPage);
        // Captures the page this request was for. If the user loads page 3 and then pulls to
        // refresh (mPage becomes 1), the late page-3 response sees 3 != 1 and is ignored.
        final int page = mPage;
        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (page != mPage) {
                    return;
                }
                // Lets CommonMethod update the refresh layout and adapter for the failure, then
                // lowers mPage on later pages: a failed page 4 leaves mPage at 3, and the next
                // load-more asks for 4 again. Page 1 stays at 1.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                if (page > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (page != mPage) {
                    return;
                }
                refreshLayout.refreshFinish(0);

                // Gson fills the private fields by name (info_counts, info), so these field names
                // must match the server's JSON keys.
                ModelRemindResult remindResult = new Gson().fromJson(result, ModelRemindResult.class);
                if (remindResult != null) {
                    if (remindResult.info_counts != null) {
                        mtv_all.setText(remindResult.info_counts.all + "");
                        mtv_today.setText(remindResult.info_counts.today + "");
                    }
                    // There are three cases: data on page 1 replaces the list and later pages
                    // append; an empty page 1 clears everything and shows the empty state; an
                    // empty later page marks the end without changing mPage.
                    if (remindResult.info != null && remindResult.info.size() > 0) {
                        if (mPage == 1) {
                            mDatalList.clear();
                            mMedicalList.clear();
                        }
                        mMedicalList.addAll(remindResult.info);
                        mDatalList.addAll(remindResult.info);
                        mAdapter.notifyDataChanged();
                    } else if (mPage == 1) {
                        mDatalList.clear();
                        mMedicalList.clear();
                        mAdapter.notifyDataChanged();
                        mAdapter.onNothing();
                    } else {
                        mAdapter.noMore();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_follow:
                // Request code 2 is matched in onActivityResult only together with result code 2,
                // not RESULT_OK.
                startActivityForResult(new Intent(mContext, ActivityAddMedical.class), 2);
                break;
            case R.id.ll_follow_up_all: {
                Intent intent = new Intent(mContext, ActivityFollowUpList.class);
                intent.putExtra("list_type", 0);
                // Both counters open the same list screen, with list_type 0 for all and 1 for
                // today, under one request code 8.
                startActivityForResult(intent, 8);
            }
            break;
            case R.id.ll_follow_up_today: {
                Intent intent = new Intent(mContext, ActivityFollowUpList.class);
                intent.putExtra("list_type", 1);
                startActivityForResult(intent, 8);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child screen reporting success reloads from page 1, which also refreshes the
        // header counters.
        if (requestCode == 2 && resultCode == 2) {
            mPage = 1;
            loadData();
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            mPage = 1;
            loadData();
        }
    }
}
