/*
 * Shows a paged list of room members fetched from the expertstudio/memberpasslist endpoint for the
 * studio id passed in the launching intent. A pull-to-refresh resets mPage to 1, and the adapter's
 * load-more callback advances it. Both paths go through loadData, which tags each request with an
 * increasing id so that only the newest response is applied. Page 1 results replace mMembers and
 * later pages append to it; the adapter holds the same list instance, so its notify calls see
 * these changes.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 申请列表
 */

public class ActivityApplyList extends BaseActivity {

    /**
     * Key that startActivityApplyList writes the studio id under; initView reads it back with -1
     * as the missing-value default.
     */
    private static final String extraId = "room_id";

    /**
     * Passed to the adapter by reference, so it must be mutated in place rather than reassigned.
     */
    private ArrayList<ModelMember> mMembers;
    private AdapterApplyList mAdapter;

    private PullToRefreshLayout refreshLayout;

    public static void startActivityApplyList(Context context, int expertStudioId) {
        Intent intent = new Intent(context, ActivityApplyList.class);
        intent.putExtra(extraId, expertStudioId);
        context.startActivity(intent);
    }

    private int mRoomId;
    private int mPage;
    /**
     * Incremented by every loadData call. A callback whose captured id no longer matches is
     * dropped: if page 3 is in flight as id 3 and a refresh sends id 4, the page 3 response is
     * ignored.
     */
    private int mRequestId;

    @Override
    protected void initTitle() {
        setTitleCenterText("申请列表");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra(extraId, -1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this,
                    "获取专家工作室信息失败，请返回重试");
        }

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Restarting at page 1 makes the success handler clear the old rows before adding
                // new ones.
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        mMembers = new ArrayList<>();
        mAdapter = new AdapterApplyList(mContext, recyclerView, mMembers);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page advances before the request is sent; onResultFail rolls it back if the
                // request fails.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mPage = 1;
        loadData();
    }

    private void loadData() {
        mAdapter.showLoading(true);
        // Copied into a final local so each callback compares its own id against the current
        // counter.
        final int requestId = ++mRequestId;

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/memberpasslist");
        // The page number goes into the URL parameters, while room_id goes into the separate
        // request parameter map.
        urlParams.put("page", mPage + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Undoes the load-more increment so the next attempt asks for the same page again.
                // Page 1 is never decremented, so mPage cannot drop to 0. For example, a failure
                // on page 3 leaves mPage at 2, and the next load-more requests page 3 again.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // The refresh indicator is finished on any successful response, even when parsing
                // yields null.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelMember> modelResult = ModelItems.fromJson(result,
                        ModelMember.class);
                if (modelResult != null) {
                    // An empty page after the first leaves the list as it is. An empty first page
                    // clears the list and switches the adapter to its empty state.
                    if (modelResult.getItems() != null && modelResult.getItems().size() > 0) {
                        if (mPage == 1)
                            mMembers.clear();
                        mMembers.addAll(modelResult.getItems());
                        mAdapter.notifyDataChanged();
                    } else {
                        if (mPage == 1) {
                            mMembers.clear();
                            mAdapter.onNothing();
                        }
                    }
                }
            }
        });
    }
}
