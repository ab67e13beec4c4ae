/*
 * Lists a studio's members page by page, with pull-to-refresh, automatic loading of further pages,
 * and a search entry. The room id and member type from the launching intent go with every page
 * request. mPage and mRequestId are shared by the refresh listener, the adapter's load-more
 * listener and the request callbacks. Each reply fills mMembers, replacing its contents for page 1
 * and appending for later pages. Tapping a member opens the management screen for the owner or a
 * manager, and the plain profile screen for anyone else.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工作室成员列表
 */

public class ActivityMemberList extends BaseActivity implements View.OnClickListener {

    private static final String ExtraRoomId = "room_id";
    private static final String ExtraMemberType = "member_type";

    private AdapterMember mAdapter;
    private ArrayList<ModelMember> mMembers;
    /**
     * Page that loadData requests next; 1 means the list is being rebuilt.
     */
    private int mPage;
    /**
     * Counter bumped on every loadData call; callbacks holding an older value are ignored.
     */
    private int mRequestId;
    private PullToRefreshLayout refreshLayout;
    private int mRoomId;
    private int mMemberType;

    public static void startActivityMemberList(Context context, int roomId, int memberType) {
        Intent intent = new Intent(context, ActivityMemberList.class);
        intent.putExtra(ExtraRoomId, roomId);
        intent.putExtra(ExtraMemberType, memberType);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("工作室成员");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra(ExtraRoomId, -1);
        // member_type defaults to 1 and is passed unchanged as the is_all parameter and to the
        // search screen.
        mMemberType = getIntent().getIntExtra(ExtraMemberType, 1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家工作室信息失败，请返回重试");
        }

        findViewById(R.id.ll_search).setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_member);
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

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mMembers = new ArrayList<>();
        // mMembers is handed to the adapter. loadData changes only mMembers and then calls
        // notifyDataChanged.
        mAdapter = new AdapterMember(mContext, recyclerView, mMembers, 0);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        mAdapter.setOnMemberClickListener(new AdapterMember.OnMemberClickListener() {
            @Override
            public void onMemberClick(int position) {
                ModelMember member = mMembers.get(position);
                if (member != null ) {
                    // This uses the same owner check and manager flag as ActivityMemberInfo, and
                    // only a viewer who is neither goes to the read-only profile.
                    if ((CommonField.CurrentExpertStudioExpertId != CommonField.user.getUser_id()) && (! CommonField.UserIsEsManager)) {//不是群主或管理员, 不能进行其他操作
                        ActivityUserInfo.startActivityUserInfo(mContext, new ModelOtherUser(member.getMember_id()), null);
                    } else {
                        ActivityMemberInfo.startActivityMemberInfo(mContext, member.getMember_id());
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        mPage = 1;
        loadData();
    }

    @OnNetworkConnected
    private void loadData() {
        mAdapter.showLoading(true);
        // Example: a load-more request gets id 3, then a pull-to-refresh gets id 4. When the id-3
        // reply arrives it no longer matches mRequestId and is dropped, so stale page 2 items
        // never reach the refreshed list.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/membersearch");
        HashMap<String, String> params = new HashMap<>();
        params.put("is_all", mMemberType + "");
        params.put("room_id", mRoomId + "");
        params.put("where_name", "");
        params.put("page", mPage + "");
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
                // The page is rolled back so the next load-more retries it: if page 3 fails, mPage
                // returns to 2 and the next scroll requests 3 again. Page 1 is never decremented.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String data) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(0);

                ModelItems<ModelMember> modelResult = ModelItems.fromJson(data, ModelMember.class);
                if (modelResult != null) {
                    // A page-1 reply replaces the list, which covers both the first load and
                    // pull-to-refresh. A null parse result leaves the list unchanged.
                    if (mPage == 1) {
                        mMembers.clear();
                    }
                    mMembers.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                ActivityMemberSearch.startSearchActivity(mContext, mRoomId, mMemberType);
                break;
        }
    }
}
