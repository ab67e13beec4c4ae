/*
 * Shows the user's draw history as a paged list. loadData requests one page of prize/userlist for
 * mPage, and the reply is parsed into ModelLuckRecord rows held in mList, which the adapter
 * renders. Pull-to-refresh resets mPage to 1 so the next reply replaces the list, while the
 * adapter's auto load-more raises mPage so the reply is appended. mRequestId tags each request so
 * only the latest request's reply or failure touches the list and the page number.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抽奖记录
 */
public class ActivityLuckDrawRecord extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private AdapterLuckRecord mAdapter;
    private ArrayList<ModelLuckRecord> mList;
    private int mPage;
    /**
     * Incremented for each request; callbacks compare their own id against it and drop replies
     * from superseded requests.
     */
    private int mRequestId;
    private TextView mtv_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_record);
        mPage = 1;
        initView();
        loadData();
    }

    private void initView() {
        mtv_loading = (TextView) findViewById(R.id.tv_loading);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        mList = new ArrayList<>();
        mAdapter = new AdapterLuckRecord(mContext, recyclerView, mList);
        recyclerView.setAdapter(mAdapter);
        // Scrolling to the end asks for the next page; if that load fails, loadData steps mPage
        // back.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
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
    }

    private void loadData() {
        // For example, if a page-3 request took id 1 and a refresh then takes id 2, the page-3
        // reply sees 1 != 2 and is ignored.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("r", "prize/userlist");
        urlParams.put("page", "" + mPage);
        new SimpleTextRequest().get(urlParams, urlParams, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Rolls the page back so the next load-more retries the same page; page 1 never
                // drops below 1.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelListRecord records = new Gson().fromJson(result, ModelListRecord.class);
                // A reply without a date list leaves the rows as they are; page 1 replaces the
                // rows and later pages append to them.
                if (records != null && records.date != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(records.date);
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("抽奖记录");
    }


    private class AdapterLuckRecord extends BaseAutoLoadMoreAdapter<ModelLuckRecord> {

        public AdapterLuckRecord(Context context, WrapRecyclerView recyclerView, ArrayList<ModelLuckRecord> datas) {
            super(context, recyclerView, datas);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new LuckRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_luckdraw_record, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder viewHolder) {
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
            LuckRecordViewHolder holder = (LuckRecordViewHolder) baseViewHolder;
            ModelLuckRecord luckRecord = mList.get(position);
            holder.tv_name.setText(luckRecord.goods_name);
            holder.tv_date.setText(luckRecord.time);
            // Status codes: 0 means no win, 1 means won but not yet delivered, 2 means delivered.
            if (luckRecord.status == 0) {
                holder.tv_state.setText("未中奖");
            } else if (luckRecord.status == 1) {
                holder.tv_state.setText("未发放");
            }else if (luckRecord.status == 2){
                holder.tv_state.setText("已发放");
            }

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public class LuckRecordViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {

            private final TextView tv_name;
            private final TextView tv_date;
            private final TextView tv_state;

            public LuckRecordViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            }
        }
    }

    /**
     * Gson target for the reply; date holds one page of rows.
     */
    private class ModelListRecord {
        private ArrayList<ModelLuckRecord> date;
    }

    private class ModelLuckRecord {
        private String goods_name;
        private String time;
        private int status;
    }

}
