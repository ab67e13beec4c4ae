/*
 * Shows the case-discussion home screen: a list of posts fetched page by page from the server,
 * topped by a header. The header holds a four-column label grid, a two-column hot-topic grid, a
 * search entry and a link to all hot topics. Both header grids are first filled from cached JSON,
 * then refreshed by requests whose paths double as cache keys; each success overwrites the cache
 * and rebinds its grid. Posts load through getData, which reads the shared page counter mPage;
 * pull-to-refresh resets it to 1 and reloads the header, while the adapter's load-more callback
 * increments it. Each response is matched to the page captured when it was sent, so late or failed
 * pages do not corrupt mPage or the list.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHotDisPart;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterCaseDiscuss;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPublishDiscussPost;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityCaseDiscussCenter extends BaseActivity implements View.OnClickListener {

    // Request paths, also used as cache keys
    private static final String LabelMenu = "expertstudio/label";
    private static final String HotList = "expertstudio/hotlist";

    /**
     * The adapters are built around these list instances and each setter clears and refills them
     * in place before notifying, so replacing a list with a new object would leave its adapter
     * showing the old one.
     */
    private ArrayList<ModelHotDisPart> mHotDiscusses;
    private AdapterHotDiscuss mHotAdapter;
    private ArrayList<ModelMenu> mMenus;
    private AdapterManageMenu mMenuAdapter;
    private ArrayList<ModelMedicalDiscuss> mMedicals;
    private AdapterCaseDiscuss mAdapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * 1-based page of posts last requested: getData sends it, a refresh sets it to 1, load-more
     * adds 1, and a failed later page rolls it back.
     */
    private int mPage;

    @Override
    protected void initTitle() {
        setTitleCenterText("病例研讨");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_discuss_hot_part);
        initView();
    }

    private void initView() {
        // Inflated without a parent because it is attached later as a header row of the posts
        // list.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_case_discuss_center, null);
        initHeaderView(headerView);
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts everything: both header grids are requested again and the
                // posts go back to page 1.
                getHeaderMenu();
                getHeaderHotDis();
                mPage = 1;
                getData();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView)findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mMedicals = new ArrayList<>();
        mAdapter = new AdapterCaseDiscuss(mContext, recyclerView, mMedicals);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before the request so getData sends the next one;
                // onResultFail undoes the step if that page fails.
                mPage++;
                getData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addHeaderView(headerView);
        findViewById(R.id.ll_publish).setOnClickListener(this);
        // First load of posts; the header grids were already read from cache and requested inside
        // initHeaderView.
        mPage = 1;
        getData();
    }

    private void initHeaderView(View headerView) {
        RecyclerView recyclerView = (RecyclerView)headerView.findViewById(R.id.rv_menu);
        recyclerView.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 4));
        mMenus = new ArrayList<>();
        mMenuAdapter = new AdapterManageMenu(mContext, mMenus);
        mMenuAdapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The click position indexes mMenus directly, which matches the rows because the
                // menu adapter was built on this same list.
                ModelMenu modelMenu = mMenus.get(position);
                ActivityCaseDiscussPartCenter.startActivityPartCenter(mContext, modelMenu.getId(),
                        modelMenu.getText());
            }
        });
        recyclerView.setAdapter(mMenuAdapter);

        RecyclerView rvHot = (RecyclerView)headerView.findViewById(R.id.rv_hot_discuss);
        rvHot.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 2));
        mHotDiscusses = new ArrayList<>();
        mHotAdapter = new AdapterHotDiscuss(mContext, mHotDiscusses);
        mHotAdapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ModelHotDisPart modelHotDisPart = mHotDiscusses.get(position);
                ActivityCaseDiscussHotDiscussPart.
                        startActivityHotDiscussPart(mContext, modelHotDisPart.getId(), modelHotDisPart.getHot_name());
            }
        });
        rvHot.setAdapter(mHotAdapter);
        headerView.findViewById(R.id.iv_more_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ActivityCaseDiscussHotDiscussCenter.class));
            }
        });
        headerView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ActivityCaseDiscussSearch.class));
            }
        });

        // Cached responses are applied before the network calls so the header shows the last known
        // content at once. This must follow the creation of both lists and adapters, since the
        // setters clear the lists and notify the adapters.
        String cache = CacheUtil.getCachedData(mContext, LabelMenu);
        setHeaderMenu(cache);
        String cache2 = CacheUtil.getCachedData(mContext, HotList);
        setHeaderHotDis(cache2);

        //	页头请求服务器
        getHeaderMenu();
        getHeaderHotDis();
    }

    /**
     * Requests the label menu with type 1; on success the raw JSON is cached under the same path
     * and then parsed into the grid. Failures are ignored, so whatever the grid already shows
     * stays on screen.
     */
    private void getHeaderMenu() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        new SimpleTextRequest()
                .execute(LabelMenu, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {

                    }
                    @Override
                    public void onResultSuccess(String result) {
                        CacheUtil.saveCacheFile(mContext, LabelMenu, result);
                        setHeaderMenu(result);
                    }
                });
    }

    /**
     * Parses a label response into mMenus. A null or empty string does nothing, a result with null
     * items leaves the list as it is, and any exception while parsing deletes the cached file so
     * the same data is not read again on the next start.
     */
    private void setHeaderMenu(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                ModelItems<ModelMenu> labelList = ModelItems.fromJson(s, ModelMenu.class);
                if (labelList != null && labelList.getItems() != null) {
                    mMenus.clear();
                    mMenus.addAll(labelList.getItems());
                    mMenuAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                CacheUtil.removeCacheFile(mContext, LabelMenu);
            }
        }
    }

    /**
     * Same flow as getHeaderMenu for the hot-topic list: cache the body and rebind on success,
     * ignore failures.
     */
    private void getHeaderHotDis() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        new SimpleTextRequest()
                .execute(HotList, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {

                    }
                    @Override
                    public void onResultSuccess(String result) {
                        CacheUtil.saveCacheFile(mContext, HotList, result);
                        setHeaderHotDis(result);
                    }
                });
    }

    /**
     * Mirrors setHeaderMenu: refills mHotDiscusses in place, or deletes the HotList cache file
     * when parsing throws.
     */
    private void setHeaderHotDis(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                ModelItems<ModelHotDisPart> labelList = ModelItems.fromJson(string, ModelHotDisPart.class);
                if (labelList != null && labelList.getItems() != null) {
                    mHotDiscusses.clear();
                    mHotDiscusses.addAll(labelList.getItems());
                    mHotAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                CacheUtil.removeCacheFile(mContext, HotList);
            }
        }
    }

    /**
     * Loads one page of posts for mPage. The callbacks use the page captured when the request was
     * sent, not mPage when they fire.
     */
    private void getData() {
        mAdapter.showLoading(true);
        // Captured so each callback works with the page this request asked for even if mPage moves
        // before it returns.
        final int page = mPage;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/homepostlist");
        urlParams.put("page", mPage + "");

        new SimpleTextRequest()
                .get(urlParams, null, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {

                        // Only a load-more page is rolled back, and only if no later request has
                        // moved mPage since. For example, page 3 fails while mPage is still 3, so
                        // mPage returns to 2 and the next load-more asks for page 3 again; a
                        // failed page 1 leaves mPage at 1.
                        if (page > 1 && page == mPage) {
                            mPage--;
                        }
                        // The captured page is passed, so the handler sees the page that actually
                        // failed rather than the rolled-back counter.
                        CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode,refreshLayout, mAdapter, page);
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        // Drops responses for a page above the current counter: if page 3 was in
                        // flight when a refresh set mPage to 1, its late result arrives with 3 > 1
                        // and is ignored instead of being appended after the new page 1.
                        if (page > mPage) {
                            return;
                        }
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        if (!TextUtils.isEmpty(result)) {
                            ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                            if (modelResult != null && modelResult.getItems() != null) {
                                // Page 1 replaces the list; any later page appends to it.
                                if (page == 1) {
                                    mMedicals.clear();
                                }
                                mMedicals.addAll(modelResult.getItems());
                                mAdapter.notifyDataChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_publish:
                ActivityPublishDiscussPost.startPublishPost(mContext, 0, 2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter for the header's hot topics; binds each topic's name and, for the first four
     * rows, a coloured one-character badge.
     */
    private class AdapterHotDiscuss extends RecyclerViewBaseAdapter<ModelHotDisPart> {
        AdapterHotDiscuss(Context context, ArrayList<ModelHotDisPart> data) {
            super(context, data);
        }
        @Override
        public RecyclerViewBaseAdapter.BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            return new HotViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hot_discuss, parent, false));
        }
        @Override
        public void onBaseBindViewHolder(RecyclerViewBaseAdapter.BaseViewHolder baseHolder, int position) {
            HotViewHolder holder = (HotViewHolder)baseHolder;
            ModelHotDisPart modelHotDisPart = mData.get(position);
            // A null entry is skipped entirely, leaving that row's views as they were.
            if (modelHotDisPart != null) {
                // Only positions 0 to 3 have a case; later rows skip the badge styling and only
                // get the topic name set below.
                switch (position) {
                    case 0:
                        holder.tvLeft.setBackgroundResource(R.drawable.bg_hot_blue);
                        holder.tvLeft.setTextColor(Color.parseColor("#4F6EB2"));
                        holder.tvLeft.setText("议");
                        break;
                    case 1:
                        holder.tvLeft.setBackgroundResource(R.drawable.bg_hot_green);
                        holder.tvLeft.setTextColor(Color.parseColor("#76C637"));
                        holder.tvLeft.setText("议");
                        break;
                    case 2:
                        holder.tvLeft.setBackgroundResource(R.drawable.bg_hot_red);
                        holder.tvLeft.setTextColor(Color.parseColor("#E98D57"));
                        holder.tvLeft.setText("热");
                        break;
                    case 3:
                        holder.tvLeft.setBackgroundResource(R.drawable.bg_hot_orange);
                        holder.tvLeft.setTextColor(Color.parseColor("#EDC453"));
                        holder.tvLeft.setText("荐");
                        break;
                }
                holder.tvHot.setText(modelHotDisPart.getHot_name());

            }
        }
        private class HotViewHolder extends RecyclerViewBaseAdapter.BaseViewHolder {
            TextView tvHot, tvLeft;
            public HotViewHolder(View itemView) {
                super(itemView);
                tvHot = (TextView)itemView.findViewById(R.id.tv_hot_discuss);
                tvLeft = (TextView)itemView.findViewById(R.id.tv_left);
            }
        }
    }
}
