/*
 * Lists the user's points-exchange records from jfgoods/record with pull-to-refresh only, no
 * paging. loadData runs once from initView and again on each pull, and the reply's items array
 * replaces mRecordList, which the adapter displays.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelScoreRecord;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换  兑换记录
 */
public class ActivityScoreExchangeRecord extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private AdapterScoreRecord mAdapter;
    private ArrayList<ModelScoreRecord> mRecordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_record);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        //不需要加载更多，下拉刷新
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        mRecordList = new ArrayList<>();
        mAdapter = new AdapterScoreRecord(mContext, mRecordList);
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        String url = "jfgoods/record";
        new SimpleTextRequest().execute(url, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (refreshLayout != null) {
                    // A null encode finishes the refresh as failed; any other failure finishes it
                    // as succeeded.
                    refreshLayout.refreshFinish(encode == null ? PullToRefreshLayout.FAIL : PullToRefreshLayout.SUCCEED);
                }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                try {
                    // The first item decides how the reply is read: if it has a user_id key, the
                    // reply is taken as holding no records and the list is cleared; otherwise Gson
                    // maps items into ModelScoreRecord rows. An empty items array makes
                    // getJSONObject(0) throw, which the catch absorbs, leaving the list unchanged.
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("items");
                    JSONObject jsonObject = array.getJSONObject(0);
                    if (jsonObject.has("user_id")) {
                        mRecordList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ModelListRecord listRecord = new Gson().fromJson(result, ModelListRecord.class);
                        // A missing or empty items list keeps the rows already shown.
                        if (listRecord != null && listRecord.getItems() != null && listRecord.getItems().size() > 0) {
                            mRecordList.clear();
                            mRecordList.addAll(listRecord.getItems());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    //解析失败时保留原有列表
                }

            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("积分兑换记录");
        setTitleLeftDefaultReturn();
    }

    /**
     * Gson target whose items field maps to the reply's items array.
     */
    private class ModelListRecord {
        ArrayList<ModelScoreRecord> items;

        public ArrayList<ModelScoreRecord> getItems() {
            return items;
        }
    }
}
