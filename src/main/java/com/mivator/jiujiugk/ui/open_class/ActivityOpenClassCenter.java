/*
 * Builds the open-class home screen: a pull-to-refresh page holding a banner, a preview list and a
 * paged two-column grid of all classes. refresh() resets paging, starts the share-switch check,
 * then sends three list requests with typeid 1 (banner), 2 (preview) and 0 (all). Each response
 * that is not discarded posts message 0 to mHandler, which ends the pull-to-refresh once three
 * have arrived. Scrolling the grid to its end raises mPage and requests type 0 again, and
 * mRequestId drops type-0 responses overtaken by a newer request. Item clicks use misShowShare to
 * choose which openOpenClassInfo overload to call.
 */
package com.mivator.jiujiugk.ui.open_class;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.RecyclerWrapAdapter;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;
import com.mivator.jiujiugk.widget.PullableCoordinatorLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公开课首页
 */
public class ActivityOpenClassCenter extends BaseActivity {

    // 控件
    private PullToRefreshLayout refreshLayout;
    private LinearLayout mllPerview;
    private LinearLayout mllAllTitle;
    private Banner mBanner;

    /**
     * Responses counted since the last refresh; refresh() resets it to 0 and mHandler compares it
     * with 3.
     */
    private int mLoadCompleteNum;
    private AdapterOpenClassLinear mAdapterPreview;
    private ArrayList<ModelOpenClass> mListAll;
    private ArrayList<ModelOpenClass> mListPreview;
    /**
     * 1-based grid page. loadData sends it as "page" for every type, so banner and preview
     * requests made from refresh() ask for page 1.
     */
    private int mPage;
    /**
     * Raised for each type-0 request; callbacks compare their captured copy with it to ignore
     * responses that a newer grid request has superseded.
     */
    private int mRequestId;
    private AdapterOpenClassGrid mAdapterAll;
    // 是否以可分享的方式打开公开课详情
    private boolean misShowShare = false;

    @Override
    protected void initTitle() {
        setTitleCenterText("公开课");
        // The right title icon opens the lecture submission screen.
        setTitleRightIcon0(R.mipmap.ic_release, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ActivityPublishOpenClass.class));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_class);
        initView();
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_open_class", null);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_oclass);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refresh();
            }

            // Left empty because paging comes from the grid adapter's load-more listener, not from
            // pulling up.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        mllPerview = (LinearLayout) findViewById(R.id.ll_oclass_preview);
        mllAllTitle = (LinearLayout) findViewById(R.id.ll_all_title);
        initBanner();
        initPreview();
        initAll();
        refresh();
    }

    /**
     * 初始化头部轮播
     */
    private void initBanner() {
        mBanner = (Banner) findViewById(R.id.bn_oclass);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBanner.getLayoutParams();
        // Height is taken from CommonMethod.getCompatImgHeight with argument 2; the cast assumes
        // the banner's parent is a LinearLayout.
        params.height = CommonMethod.getCompatImgHeight(mContext, 2);
        mBanner.setLayoutParams(params);

        final PullableCoordinatorLayout pcl = (PullableCoordinatorLayout) findViewById(R.id.pcl_open_class);
        mBanner.setOnAutoPlayStateChangeListener(new Banner.OnAutoPlayStateChangeListener() {
            @Override
            public void onAutoPlayStateChange(int position) {
                // The coordinator may handle the pull only while the banner reports position 0; at
                // any other position pulling is turned off.
                if (position == 0) {
                    pcl.setViewPagerCanPull(true);
                } else {
                    pcl.setViewPagerCanPull(false);
                }
            }
        });
    }

    /**
     * 初始化预告讲座
     */
    private void initPreview() {
        RecyclerView rvPreview = (RecyclerView) findViewById(R.id.rv_oclass_preview);
        rvPreview.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, LinearLayoutManager
                .VERTICAL, false));

        mListPreview = new ArrayList<>();
        mAdapterPreview = new AdapterOpenClassLinear(mContext, mListPreview);
        rvPreview.setAdapter(mAdapterPreview);

        mAdapterPreview.setOnItemClickListener(new AdapterOpenClassLinear.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes mListPreview, the same list the adapter was built on, so
                // list and adapter stay in step only while updates go through mListPreview.
                ModelOpenClass openClass = mListPreview.get(position);
                if (misShowShare) {
                    CommonMethod.openOpenClassInfo(mContext, openClass.getId(), openClass
                            .getTitle(), openClass.getLitpic());
                } else {
                    CommonMethod.openOpenClassInfo(mContext, openClass.getId());
                }
            }
        });
    }

    /**
     * 初始化全部讲座
     */
    private void initAll() {
        final MyWrapRecyclerView rvAll = (MyWrapRecyclerView) findViewById(R.id.rv_oclass_all);
        final GridLayoutManager manager2 = new GridLayoutManager(mContext, 2);
        rvAll.setLayoutManager(manager2);

        mListAll = new ArrayList<>();
        mAdapterAll = new AdapterOpenClassGrid(mContext, rvAll, mListAll);
        mAdapterAll.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is raised before the request so loadData sends the next page; if that
                // request fails, onResultFail lowers it again.
                ++mPage;
                loadData(0);
            }
        });

        mAdapterAll.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelOpenClass openClass = mListAll.get(position);
                if (misShowShare) {
                    CommonMethod.openOpenClassInfo(mContext, openClass.getId(), openClass
                            .getTitle(), openClass.getLitpic());
                } else {
                    CommonMethod.openOpenClassInfo(mContext, openClass.getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        rvAll.setAdapter(mAdapterAll);

        // The cast expects the view to hold a RecyclerWrapAdapter around mAdapterAll. Header and
        // footer get only a 20 px bottom gap. Each grid cell gets 20 px on every side, so
        // neighbouring cells end up 40 px apart.
        rvAll.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerWrapAdapter adapter = (RecyclerWrapAdapter)rvAll.getAdapter();
                int postion = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

                // 对头部和脚部进行处理
                if (adapter.isHeaderViewPos(postion) || adapter.isFooterViewPos(postion)) {
                    outRect.set(0, 0, 0, 20);
                } else {
                    outRect.set(20, 20, 20, 20);
                }
            }
        });
    }

    /**
     * 刷新全部数据
     */
    private void refresh(){
        // Must be reset before the requests: loadData reads mPage, and callbacks test mPage == 1
        // to decide whether to replace the grid.
        this.mPage = 1;
        this.mLoadCompleteNum = 0;

        // Asynchronous. Item clicks made before it answers use the previous value of misShowShare,
        // and the check can only set the flag to true.
        checkCanShare();
        loadData(1);
        loadData(2);
        loadData(0);
    }

    /**
     * type:   0.全部公开课  1.banner数据  2.预告数据
     */
    private void loadData(final int type){
        // Only the grid shows a loading footer; banner and preview load silently.
        if (type == 0) {
            mAdapterAll.showLoading(true);
        }
        // Banner and preview requests get id 0 and are never filtered. Example: a refresh sends
        // grid request 5, and a load-more then sends 6; when 5 returns it is dropped, so only the
        // response to 6 updates the grid.
        final int requestId = type == 0 ? ++mRequestId : 0;
        HashMap<String, String> urlParam = new HashMap<>();
        urlParam.put("r", "fbgkk/list");
        urlParam.put("page", mPage + "");

        HashMap<String, String> params = new HashMap<>();
        // typeid picks the list kind: 0 all classes, 1 banner, 2 preview.
        params.put("typeid", type + "");

        new SimpleTextRequest().get(urlParam, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // The stale check runs before the handler message, so a dropped response does not
                // count toward the three needed to finish the refresh.
                if (type == 0 && requestId != mRequestId) {
                    return;
                }
                mHandler.sendEmptyMessage(0);
                switch (type) {
                    case 0:
                        // The helper gets the failing page, and then the page is rolled back.
                        // Example: page 3 fails, mPage drops to 2, and the next load-more asks for
                        // page 3 again.
                        CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapterAll, mPage);
                        if (mPage > 1) {
                            mPage--;
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        // A failed preview request hides the preview block; a failed banner
                        // request leaves the banner as it was.
                        mllPerview.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (type == 0 && requestId != mRequestId) {
                    return;
                }
                mHandler.sendEmptyMessage(0);
                // An empty body, an unparsable body or zero items all go to resultIsNull.
                if (!TextUtils.isEmpty(result)) {
                    final ModelItems<ModelOpenClass> modelResult = ModelItems.fromJson(result,
                            ModelOpenClass.class);
                    if (modelResult == null || modelResult.getItems().size() <= 0) {
                        resultIsNull(type);
                        return;
                    }
                    switch (type) {
                        case 0: // 全部讲座数据
                            mllAllTitle.setVisibility(View.VISIBLE);
                            // Page 1 replaces the grid contents; later pages append to it.
                            if (mPage == 1) {
                                mListAll.clear();
                            }
                            mListAll.addAll(modelResult.getItems());
                            mAdapterAll.notifyDataChanged();
                            break;
                        case 1:
                            ArrayList<String> imgs = new ArrayList<>();
                            // The banner shows each item's litpic in order, so banner position i
                            // matches item i.
                            for (ModelOpenClass openClass : modelResult.getItems()) {
                                imgs.add(openClass.getLitpic());
                            }
                            mBanner.setImages(imgs)
                                    .setIndicatorGravity(0)
                                    .setImageLoader(GlideImageLoader.getInstance())
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            // Indexes the modelResult captured by this closure, so
                                            // a click maps to the response that built the banner.
                                            // Banner clicks always use the sharing overload,
                                            // whatever misShowShare holds.
                                            ModelOpenClass openClass = modelResult.getItems().get
                                                    (position);
                                            CommonMethod.openOpenClassInfo(mContext, openClass
                                                    .getId(), openClass.getTitle(), openClass
                                                    .getLitpic());
                                        }
                                    })
                                    .start();
                            break;
                        case 2:
                            mllPerview.setVisibility(View.VISIBLE);
                            mListPreview.clear();
                            mListPreview.addAll(modelResult.getItems());
                            mAdapterPreview.notifyDataSetChanged();
                            break;
                    }
                } else {
                    resultIsNull(type);
                }
            }
        });
    }

    /**
     * 检查是否能够分享
     */
    private void checkCanShare() {
        HashMap<String, String> params = new HashMap<>();
        // Asks the switch endpoint about type_id 9. A "switch" value of 0 turns sharing on; any
        // other value or a parse failure leaves the flag unchanged.
        params.put("type_id", "9");
        new SimpleTextRequest().execute("functionswitch/switch", params, new SimpleTextRequest
        .RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    int isShow = new JSONObject(result).getInt("switch");
                    if (isShow == 0) {
                        misShowShare = true;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 请求结果为空时的处理
     */
    private void resultIsNull(int type) {
        // Empty results: on page 1 the grid is emptied and its title hidden, and on later pages
        // the adapter is told there is no more data. The banner keeps its state, and the preview
        // block is hidden.
        switch (type) {
            case 0:
                if (mPage == 1) {
                    mListAll.clear();
                    mllAllTitle.setVisibility(View.GONE);
                    mAdapterAll.notifyDataChanged();
                } else {
                    mAdapterAll.noMore();
                }
                break;
            case 1:
                break;
            case 2:
                mllPerview.setVisibility(View.GONE);
                break;
        }
    }

    // 三个请求都返回后结束刷新
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ++mLoadCompleteNum;
                // Load-more responses also post here, so once the count passes 3, each later grid
                // response calls refreshFinish again.
                if (mLoadCompleteNum >= 3 && refreshLayout != null) {
                    refreshLayout.refreshFinish(0);
                }
            }
        }
    };

}
