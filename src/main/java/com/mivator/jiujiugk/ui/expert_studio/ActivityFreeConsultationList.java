/*
 * Lists the free consultation requests of one expert studio, page by page, with pull-to-refresh
 * and automatic load-more. The studio id, name and share image arrive as intent extras set by
 * startFreeConsultationList. The id goes into every request, while the name and image are used by
 * the share button of the empty-state view. loadData serves first load, refresh and load-more, and
 * ignores any response overtaken by a newer request.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 免费会诊列表
 */
public class ActivityFreeConsultationList extends BaseActivity implements View.OnClickListener {
    private PullToRefreshLayout refreshLayout;

    private ArrayList<ModelMedicalDiscuss> mDiscusses;
    private AdapterMedicalDiscuss mAdapter;
    private int mPage;
    private int mRequestId;
    /**
     * Studio id taken from the intent; it is -1 when the extra is missing.
     */
    private int mRoomId;
    /**
     * Empty-state view handed to the list helper on failure; its message and share button are set
     * up in initView.
     */
    private View nullView;
    private TextView mtvNullMsg;

    /**
     * Entry point for callers; its extra keys must match those read in initView and onClick.
     */
    public static void startFreeConsultationList(Context context, int roomId, String roomName, String shareImg) {
        Intent intent = new Intent(context, ActivityFreeConsultationList.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_name", roomName);
        intent.putExtra("share_img", shareImg);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("免费会诊");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra("room_id", -1);
        // -1 is the default when the extra is absent, so it marks a missing studio id.
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家工作室信息失败，请返回重试");
        }
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mDiscusses = new ArrayList<>();
        mAdapter = new AdapterMedicalDiscuss(mContext, recyclerView, mDiscusses);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Inflated once and reused for every failed or empty result, which is why its message text
        // is reset before each use.
        nullView = LayoutInflater.from(mContext).inflate(R.layout.view_null_free_con, null);
        mtvNullMsg = (TextView) nullView.findViewById(R.id.tv_msg);
        nullView.findViewById(R.id.ll_share).setOnClickListener(this);

        mPage = 1;
        loadData();
    }

    @OnNetworkConnected
    private void loadData() {
        mAdapter.showLoading(true);
        // Each call takes a new number, and callbacks from any earlier call see a mismatch and
        // return without touching the list. For example, request 2 still pending when refresh
        // sends request 3 is dropped.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/freelist");
        urlParams.put("page", mPage + "");
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // Sets the empty-state message before handing nullView over: the server message
                // when a result exists, otherwise a fixed fallback text.
                mtvNullMsg.setText(encode != null ? encode.getMsg() : "工作室暂无会诊请求");
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullView);
                // Undoes the load-more increment so the same page is requested next time; page 1
                // is never lowered.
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
                ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                // Null items leave the list as it was; otherwise page 1 replaces the items and
                // later pages append to them.
                if (modelResult != null && modelResult.getItems() != null) {
                    if (mPage == 1) {
                        mDiscusses.clear();
                    }
                    mDiscusses.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
                // Runs on every accepted success, whether or not items came back.
                mAdapter.hideState();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                String roomName = getIntent().getStringExtra("room_name");
                String shareImg = getIntent().getStringExtra("share_img");
                // Sharing runs only when both the studio name and share image extras are
                // non-empty; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(shareImg)) {
                    CommonMethod.shareExpertStudio(this, mRoomId, roomName, shareImg);
                }
                break;
        }
    }

}
