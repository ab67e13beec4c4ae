/*
 * Shows the user's income summary and a paged list of withdrawal records. loadTopData fills in the
 * total, withdrawn and withdrawable amounts, and stores the withdrawable figure that gates the
 * withdraw row. loadData fetches one page of records into mList, which the adapter displays.
 * Pull-to-refresh resets to page 1 and auto load-more advances the page, while mRequestId lets
 * only the newest request's response touch the list. Returning from a successful withdrawal
 * reloads both the header and page 1.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDrawCashRecord;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.NumAnim;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyIncome extends BaseActivity implements View.OnClickListener {

    private TextView mtvAllCome;
    private TextView mtvYitixian;
    private TextView mtvKetixian;

    /**
     * Page that the next loadData call requests; it is set to 1 before the first load and before
     * each refresh.
     */
    private int mPage;
    /**
     * Incremented by every loadData call; a response whose captured id no longer matches is
     * dropped.
     */
    private int mRequestId;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelDrawCashRecord> mList;
    private AdapterMyIncome mAdapter;

    @Override
    protected void initTitle() {
        setTitleCenterText("我的收入");
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        initView();
    }

    private void initView(){
        mtvAllCome = (TextView) findViewById(R.id.tv_all_income);
        mtvYitixian = (TextView) findViewById(R.id.tv_yitixian);
        mtvKetixian = (TextView) findViewById(R.id.tv_ketixian);

        findViewById(R.id.ll_yitixian).setOnClickListener(this);
        findViewById(R.id.ll_ketixian).setOnClickListener(this);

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
        mList = new ArrayList<>();
        mAdapter = new AdapterMyIncome(mContext, recyclerView, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Advances before loading; onResultFail steps the page back if this load fails.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The header and list requests run independently, and mPage is set before loadData because
        // loadData sends it.
        loadTopData();
        mPage = 1;
        loadData();
    }

    /**
     * Withdrawable amount parsed by loadTopData; it stays 0 until the header loads, so the
     * withdraw row ignores taps until then and whenever the amount is not positive.
     */
    private float mAllCanDrawCash;

    @Override
    public void onClick( View v ) {
        switch (v.getId()){
            case R.id.ll_yitixian:
                startActivity(new Intent(mContext, ActivityDrawCashRecord.class));
                break;
            case R.id.ll_ketixian:
                if (mAllCanDrawCash > 0){
                    ActivityApplyDrawCash.startActivityApplyDrawCash(this, mAllCanDrawCash, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the last argument onClick passes when opening the withdraw
        // screen; on RESULT_OK the amounts have changed, so the header and page 1 are reloaded.
        if (resultCode == RESULT_OK && requestCode == 0){
            mPage = 1;
            loadTopData();
            loadData();
        }
    }

    private void loadTopData(){
        new SimpleTextRequest().execute("withdraw/managehead", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess( String result ) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String allIncome = jsonObject.getString("income_amount");
                    String yitixian = jsonObject.getString("withdraw_amount");
                    String ketixian = jsonObject.getString("can_withdraw_amount");
                    // Only the total is animated, counting up over 500 ms; the other two are shown
                    // as returned, with a yuan sign prefix. All keys are read before any view is
                    // set, so a JSONException leaves all three unchanged.
                    float allCash = Float.parseFloat(allIncome);
                    mAllCanDrawCash = Float.parseFloat(ketixian);
                    NumAnim.startAnim(mtvAllCome, allCash, 500L);
                    mtvYitixian.setText("￥ " + yitixian);
                    mtvKetixian.setText("￥ " + ketixian);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadData(){
        mAdapter.showLoading(true);
        // Example: a refresh with id 5, started while page 3 with id 4 is still loading, makes id
        // 4's response return early, so stale rows are not appended to the freshly cleared list.
        final int requestId = ++mRequestId;
        HashMap<String,String> urlParams = new HashMap<>();
        urlParams.put("r","withdraw/managelist");
        urlParams.put("page","" + mPage);
        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess( String result ) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelDrawCashRecord> modelResult = ModelItems.fromJson(result, ModelDrawCashRecord.class);
                if (modelResult == null){
                    return;
                }
                // Page 1 replaces the list; later pages append to it.
                if (mPage == 1){
                    mList.clear();
                }
                mList.addAll(modelResult.getItems());
                mAdapter.notifyDataChanged();
            }

            @Override
            public void onResultFail( ModelJsonEncode encode ) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Rolls the page back so the next load-more asks for the same page again; for
                // example, a failed page 3 leaves mPage at 2 and the retry increments it back to
                // 3. Page 1 is never lowered to 0.
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }
}
