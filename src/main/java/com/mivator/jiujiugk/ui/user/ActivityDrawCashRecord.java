/*
 * Shows a paged list of records from route withdraw/withdrawlist in a RecyclerView.
 * Pull-to-refresh resets mPage to 1, and the adapter's auto-load-more callback raises it; both
 * then call loadData. mList is the one list the adapter shows: it is cleared on page 1 and
 * appended to on later pages. mRequestId lets loadData's callbacks ignore responses from requests
 * that a newer one has replaced.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDrawCashRecord;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现记录
 */
public class ActivityDrawCashRecord extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    /**
     * Page number sent to the server, starting at 1; it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int mPage;
    /**
     * Counts issued requests; a callback whose captured id no longer matches this value belongs to
     * a request that has been replaced.
     */
    private int mRequestId;
    /**
     * The same instance is handed to the adapter, so it must be changed in place and followed by
     * notifyDataChanged, never reassigned.
     */
    private ArrayList<ModelDrawCashRecord> mList;
    private AdapterDrawCashRecord mAdapter;

    @Override
    protected void initTitle() {
        setTitleCenterText("提现记录");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            // Pull-up loading is left empty because paging comes from the adapter's load-more
            // listener instead.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //do nothing
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new AdapterDrawCashRecord(mContext, recyclerView, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // For example, once page 1 has loaded, reaching the end requests page 2; if that
                // fails, mPage drops back to 1.
                mPage ++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        mPage = 1;
        loadData();
    }

    private void loadData() {
        mAdapter.showLoading(true);
        // Example: a refresh issued while page 3 is pending gets id 4, so page 3's callback sees 3
        // != 4 and returns.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "withdraw/withdrawlist");
        urlParams.put("page", mPage + "");
        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // The helper receives the page that failed, before the rollback below.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Page 1 is never decremented, so mPage stays at least 1 and the next load-more
                // retries the failed page.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(0);
                ModelItems<ModelDrawCashRecord> modelResult = ModelItems.fromJson(result, ModelDrawCashRecord.class);
                // A null parse result leaves the list and adapter unchanged.
                if (modelResult != null) {
                    // Page 1 replaces the whole list; later pages append to it.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }
}
