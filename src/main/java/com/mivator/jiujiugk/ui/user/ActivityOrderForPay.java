/*
 * Shows a paged list of payment orders requested from the server's "newmy/nopayment" route, with
 * pull-to-refresh and automatic load-more. Creation builds the views and adapter, then loads page
 * 1. Pull-down refresh, a RESULT_OK return for request code 0, and the adapter's load-more
 * callback all set mPage and then call loadData. The list mList is shared with the adapter: page 1
 * replaces its contents, later pages append, and item clicks open order details by position in it.
 * A request counter lets only the newest request's callback take effect.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityOrderInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityOrderForPay extends BaseActivity {
    PullToRefreshLayout refreshLayout;
    private ArrayList<ModelPaymentOrder> mList;
    private AdapterOrder mAdapter;
    /**
     * One-based page number. Every path into loadData sets or bumps it first, because loadData
     * reads it both for the request and again inside its callbacks.
     */
    private int mPage;
    /**
     * Incremented once per request. Callbacks compare their captured copy against it to drop
     * replies overtaken by a newer request.
     */
    private int mRequestId;

    @Override
    protected void initTitle() {
        setTitleCenterText("待支付");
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

            // Pull-up does nothing here; paging is driven by the adapter's load-more listener
            // below.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mList = new ArrayList<>();
        mAdapter = new AdapterOrder(mContext, recyclerView, mList);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mList directly, the same list the adapter displays.
                ModelPaymentOrder order = mList.get(position);
                ActivityOrderInfo.startActivityOrderInfo(mContext, order.getOrder_id());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // This runs only after the adapter is created, because loadData calls mAdapter.showLoading
        // before anything else.
        mPage = 1;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                mPage = 1;
                loadData();
            }
        }
    }

    private void loadData() {
        mAdapter.showLoading(true);
        // Example: a load-more with id 4 is still pending when the user pulls to refresh, which
        // gets id 5. The reply for id 4 is then ignored, since 4 != 5.
        final int requestId = ++mRequestId;

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "newmy/nopayment");
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        if (requestId != mRequestId) {
                            return;
                        }
                        CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                        // Rolls back a failed load-more so the next one retries the same page. For
                        // example, page 3 fails, mPage drops to 2, and the next load-more asks for
                        // 3 again. Page 1 is never decremented.
                        if (mPage > 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        if (requestId != mRequestId) {
                            return;
                        }
                        Log.d("test", "onResultSuccess: " + result);
                        refreshLayout.refreshFinish(0);
                        ModelItems<ModelPaymentOrder> modelResult = ModelItems.fromJson(result, ModelPaymentOrder.class);
                        // A null parse result leaves the list and adapter untouched, even though
                        // the refresh indicator has already been finished.
                        if (modelResult != null) {
                            // A page-1 result replaces the list; later pages are appended to it.
                            if (mPage == 1) {
                                mList.clear();
                            }
                            mList.addAll(modelResult.getItems());
                            mAdapter.notifyDataChanged();
                        }
                    }
                }
        );
    }
}
