/*
 * Shows a paged two-column grid of activities loaded from the server. Pull-to-refresh resets the
 * adapter to page 1, and the adapter's load-more callback asks for further pages. Both paths go
 * through loadData, which sends the adapter's current page and, on success, either replaces or
 * extends the shared mDatas list that the adapter displays. Tapping an item opens its detail by
 * id.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelActivity;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>描述：活动中心界面</p>
 */

public class ActivityActivityCenter extends BaseActivity {

    //recycler
    private CommonAutoLoadMoreAdapter mAdapter;
    /**
     * Backing list handed to the adapter by reference; loadData changes it in place and then
     * notifies the adapter, and item clicks index into it by adapter position.
     */
    private final ArrayList<ModelActivity> mDatas = new ArrayList<>();
    //refresh
    private PullToRefreshLayout refreshLayout;

    @Override
    protected void initTitle() {
        setTitleCenterText("专题活动");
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
                // Resetting to page 1 first makes the success handler clear mDatas, so a refresh
                // replaces the list instead of appending to it.
                mAdapter.setCurrentPage(1);
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //not used to load data
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        // Two spans per row, matching the span sizes of 1 or 2 assigned to each item in loadData.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2,GridLayoutManager.VERTICAL,false));
        mAdapter = new CommonAutoLoadMoreAdapter(mContext, recyclerView, mDatas, R.layout.item_activity, 1);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                loadData();
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CommonMethod.openActivityInfo(mContext, mDatas.get(position).getId());
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        // The first request goes out as soon as the views and listeners are wired, using the
        // adapter's starting page.
        loadData();
    }

    private void loadData() {
        mAdapter.showLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "three_Six_Activity/activitylist");
        params.put("page", mAdapter.getCurrentPage() + "");
        new SimpleTextRequest().get(params, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The refresh indicator is stopped before parsing, so it ends even when the result
                // does not parse into items.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelActivity> items = ModelItems.fromJson(result, ModelActivity.class);
                // A null parse result leaves the list and the adapter untouched.
                if (items != null) {
                    if (mAdapter.getCurrentPage() == 1) {
                        mDatas.clear();
                    }
                    ArrayList<ModelActivity> item = items.getItems();
                    for (int i = 0; i < item.size(); i++) {
                        // put_picture_type 0 gives span 2, filling both columns, and any other
                        // value gives span 1; for example, types 0, 1, 1 lay out as one full-width
                        // item followed by a row of two.
                        item.get(i).setSpanSize(item.get(i).getPut_picture_type() == 0 ? 2 : 1);
                    }
                    mDatas.addAll(item);
                    mAdapter.notifyDataChanged();
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode fail) {
                // Failures go to the shared helper together with the layout, the adapter, the
                // current page and the no-activities text.
                CommonMethod.autoLoadMoreHandleJsonEncode(fail, refreshLayout, mAdapter, mAdapter.getCurrentPage(), "暂无活动");
            }
        });
    }

}
