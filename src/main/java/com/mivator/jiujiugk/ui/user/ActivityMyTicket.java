/*
 * Lists the user's sign-up vouchers page by page and opens the matching event when part of a
 * voucher row is tapped. loadData requests the page held in mPage and fills mTickets, which the
 * adapter shows. Pull-to-refresh restarts at page 1 and auto load-more moves to the next page.
 * mRequestId makes callbacks from superseded requests return without touching the list or the
 * refresh view.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMyTicket extends BaseActivity{

    private AdapterMyTicket mAdapter;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelTicket> mTickets;

    /**
     * Page the next request asks for; initView and each refresh set it to 1.
     */
    private int mPage;
    private int mRequestId;

    @Override
    protected void initTitle() {
        setTitleCenterText("报名凭证");
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);

        initView();
    }

    private void initView(){
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh( PullToRefreshLayout pullToRefreshLayout ) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore( PullToRefreshLayout pullToRefreshLayout ) {

            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mTickets = new ArrayList<>();
        mAdapter = new AdapterMyTicket(mContext, recyclerView, mTickets);
        mAdapter.setOnPartClickListener(new AdapterMyTicket.OnPartClickListener() {
            @Override
            public void onPartClick( int position, View v ) {
                // The position indexes mTickets directly, the same list the adapter was built
                // with.
                ModelTicket ticket = mTickets.get(position);
                if (ticket != null){
                    // type_id 1 opens a training class; every other value, including 0, opens a
                    // meeting, using the same id field.
                    if (ticket.getType_id() == 1){
                        CommonMethod.openTechnologyInfo(mContext, ticket.getId());
                    }else{
                        CommonMethod.openMeetingInfo(mContext, ticket.getId());
                    }
                }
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
        mPage = 1;
        loadData();
    }

    private void loadData(){
        mAdapter.showLoading(true);
        // Each call gets a new id; only the callback whose id is still the latest may change
        // mTickets or mPage.
        final int requestId = ++mRequestId;
        HashMap<String,String> urlParams = new HashMap<>();
        urlParams.put("r", "newmy/prooflist");
        urlParams.put("page",""+mPage);
        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess( String result ) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(0);
                ModelItems<ModelTicket> modelResult = ModelItems.fromJson(result, ModelTicket.class);
                // A null parse result leaves the list as it was; the refresh view has already been
                // finished above.
                if (modelResult != null){
                    // On page 1 the old rows are cleared, so a refresh does not duplicate them.
                    if (mPage == 1){
                        mTickets.clear();
                    }

                    mTickets.addAll(modelResult.getItems());

                    mAdapter.notifyDataChanged();
                }
            }

            @Override
            public void onResultFail( ModelJsonEncode encode ) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // A failed load-more steps mPage back so the next attempt retries that page; page
                // 1 stays at 1.
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }

}
