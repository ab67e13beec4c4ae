/*
 * Lists scan results kept in the local database, ten per page, and uploads them one at a time to
 * newmeeting/affirmcome. The upload is a chain: submit sends the first loaded item, and each
 * callback counts a success or a failure and calls submitFinish, which sends the next item until
 * every item loaded at the start has an answer. Successful rows are set to state 1 and then
 * removed with deleteAllSumitedData, after which submitLoadMore reloads page 1 and starts the
 * chain again while more rows remain. mPage, the counters and mScanResults are shared by every
 * step of that chain.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelScanResult;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.DatabaseHelper;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.adapter.AdapterScanResultList;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityLocalScanResult extends BaseActivity {
    private AdapterScanResultList mAdapter;
    private ArrayList<ModelScanResult> mScanResults;

    private int mAllCount; // 总数，保存点击上传时的数量，本地数据一边上传一边变化
    private int mSubmitSuccessCount;
    private int mSubmitFailCount;
    private int mSubmitPage;
    private int mPage;
    private static final int PAGE_SIZE = 10;
    private static final int mSubmitSize = 20;

    private DatabaseHelper mHelper;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void initTitle() {
        setTitleCenterText("本地扫描结果数据");
        setTitleRightText("提交数据", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts only when at least one row is loaded; otherwise checkData shows a toast.
                if (checkData()) {
                    showProgressDialog(getString(R.string.submiting));
                    submit();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_scan_result);
        initView();
        mHelper = new DatabaseHelper(mContext);
        refresh();
    }

    private void initView() {
        WrapRecyclerView rvScanResult = (WrapRecyclerView) findViewById(R.id.rv_scan_result);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvScanResult.setLayoutManager(manager);
        mScanResults = new ArrayList<>();
        mAdapter = new AdapterScanResultList(mContext, rvScanResult, mScanResults);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                loadMore();
            }
        });
        rvScanResult.setAdapter(mAdapter);
    }

    private void refresh() {
        mPage = 1;
        loadLocalData();
    }

    private void loadMore() {
        mPage++;
        loadLocalData();
    }

    private void loadLocalData() {
        // Page 1 replaces the list, and later pages append to it.
        ArrayList<ModelScanResult> items = mHelper.getScanResult(mPage, PAGE_SIZE);
        if (mPage == 1) {
            mScanResults.clear();
        }
        mScanResults.addAll(items);
        // A short page (for example 7 of 10) marks the end, while a full page of 10 leaves
        // automatic load-more on.
        if (mPage == 1 && items.size() == 0) {
            mAdapter.onNothing();
        }else if (items.size() < PAGE_SIZE) {
            mAdapter.noMore();
        }else{
            mAdapter.notifyDataChanged();
        }
    }

    private boolean checkData() {
        if (mScanResults.size() > 0) {
            return true;
        }
        CommonMethod.showToast(mContext, "没有数据");
        return false;
    }

    private void submit() {
        // Fixes the round's size at the rows loaded now; for example, with 20 rows loaded the
        // chain stops after 20 answers.
        mAllCount = mScanResults.size();
        showProgressDialog(getString(R.string.submiting));
        mSubmitSuccessCount = 0;
        mSubmitFailCount = 0;
        // mScanResults must not be empty here; both callers check it through checkData first.
        submitResult(mScanResults.get(0).getResult_id(), mScanResults.get(0).getOrder_id());
    }

    /**
     * orderId goes out as verify_id; resultId is final so the success callback can set the local
     * row to state 1.
     */
    private void submitResult(final int resultId, String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("verify_id", orderId);
        SimpleTextRequest requestHelper = new SimpleTextRequest();
        requestHelper.execute("newmeeting/affirmcome", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // A failed row is counted but stays in the database, so it comes back when page 1
                // is loaded again.
                mSubmitFailCount++;
                if (modelJsonEncode == null) {
                    CommonMethod.showToast(mContext, "上传失败");
                } else {
                    CommonMethod.showToast(mContext, modelJsonEncode.getMsg());
                }
                submitFinish();
            }

            @Override
            public void onResultSuccess(String s) {
                mSubmitSuccessCount++;
                mHelper.updateState(resultId, 1);
                submitFinish();
            }
        });
    }

    private void submitFinish() {
        // Example: with mAllCount 10, after 3 successes and 1 failure the sum is 4, so the item at
        // index 4 is sent next.
        int mAllSubmitCount = mSubmitSuccessCount + mSubmitFailCount;
        if (mAllSubmitCount >= mAllCount) {
            // the submitted rows leave the local store, so page 1 then holds the rows still to send
            mHelper.deleteAllSumitedData();
            // While the adapter has not reached the end, more rows may remain in the database, so
            // the chain goes on from page 1; otherwise the dialog closes and the list reloads.
            if (!mAdapter.isNoMore()) {
                mPage = 1;
                submitLoadMore();
            } else {
                dismissProgressDialog();
                refresh();
            }
        } else {
            // the next item to submit follows the ones already handled
            submitResult(mScanResults.get(mAllSubmitCount).getResult_id(), mScanResults.get(mAllSubmitCount).getOrder_id());
        }
    }

    private void submitLoadMore() {
        // Unlike loadLocalData this always replaces the list, so mScanResults holds only the page
        // just read.
        mScanResults.clear();
        ArrayList<ModelScanResult> items = mHelper.getScanResult(mPage, PAGE_SIZE);
        mScanResults.addAll(items);
        if (mPage == 1 && items.size() == 0) {
            mAdapter.onNothing();
        } else if (items.size() < PAGE_SIZE) {
            mAdapter.noMore();
        } else {
            mAdapter.notifyDataChanged();
        }

        // a page whose items all failed is skipped
        if (mSubmitFailCount >= PAGE_SIZE) {
            mSubmitFailCount = 0;
            // Failed rows are not deleted, so page 1 would return them again; for example, 10
            // failures on a full page move the read on to page 2.
            mPage++;
            submitLoadMore();
        } else {
            // When the reloaded page is empty, checkData shows its toast and the dialog is closed.
            if (checkData()) {
                submit();
            } else {
                dismissProgressDialog();
            }
        }
    }
}
