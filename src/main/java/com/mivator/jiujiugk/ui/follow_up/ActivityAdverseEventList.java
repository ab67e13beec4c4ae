/*
 * Lists the adverse events recorded for one patient id, taken from the "id" extra. Every onResume
 * and every pull-down refresh posts that id to "wcsystem/adverseeventlist" and refills the list
 * that this activity and AdapterAdverseEvent share. Tapping a row opens ActivityAddAdverseEvent
 * read-only for that event, and the title button opens it editable. Both paths forward the periods
 * list and reload when the result code is 6. A delete reported by the adapter removes only the
 * local row.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdverseEvent;
import com.mivator.jiujiugk.bean.ModelFollowUp;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 不良事件列表
 */
public class ActivityAdverseEventList extends BaseActivity {

    /**
     * The same key reads the incoming periods extra and forwards it to ActivityAddAdverseEvent, so
     * both screens must agree on it.
     */
    public static final String MEDICAL_PERIODS = "periods";

    /**
     * This is -1 when the "id" extra is absent, and it is still sent to the server as "-1".
     */
    private int mMedicalId;

    private PullToRefreshLayout refreshLayout;
    private AdapterAdverseEvent mAdapter;
    /**
     * The adapter holds this same instance, so it is only changed in place (clear, addAll, remove)
     * and never reassigned.
     */
    private ArrayList<ModelAdverseEvent> mAdverseEvents;

    /**
     * This is null when the launcher passed no periods extra, and it is forwarded unchanged.
     */
    private ArrayList<ModelFollowUp> mFollowUpDatas; // 随访期数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a return with code 6 sends two requests in a
        // row.
        loadData();
    }

    private void initView() {
        mMedicalId = getIntent().getIntExtra("id", -1);
        mFollowUpDatas = (ArrayList<ModelFollowUp>) getIntent().getSerializableExtra(MEDICAL_PERIODS);
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // Paging is off, so the whole list comes from one request and onLoadMore stays empty.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        mAdverseEvents = new ArrayList<>();
        // The adapter must exist before onResume, because loadData calls mAdapter.showLoading
        // straight away.
        mAdapter = new AdapterAdverseEvent(mContext, recyclerView, mAdverseEvents, mMedicalId, mFollowUpDatas);
        mAdapter.setOnAdverseEventClickListener(new AdapterAdverseEvent.OnAdverseEventClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes mAdverseEvents directly, unlike the delete path, which
                // checks bounds first.
                ModelAdverseEvent adverseEvent = mAdverseEvents.get(position);
                Intent intent = new Intent(mContext, ActivityAddAdverseEvent.class);
                intent.putExtra("averse_id", adverseEvent.getId());
                intent.putExtra("can_edit", false);
                intent.putExtra("id", mMedicalId);
                intent.putExtra(MEDICAL_PERIODS, mFollowUpDatas);
                startActivityForResult(intent, 1);
            }
        });

        mAdapter.setOnAdverseEventDeletedListener(new AdapterAdverseEvent.OnAdverseEventDeletedListener() {
            @Override
            public void onDeleted(int position) {
                // Positions outside the current list are ignored, so a delete reported after a
                // reload has shrunk the list cannot throw.
                if (position > -1 && position < mAdverseEvents.size()) {
                    mAdverseEvents.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
            }
        });

        recyclerView.setAdapter(mAdapter);

    }

    private void loadData() {
        // The loading state is cleared by hideState on failure, or replaced by notifyDataChanged
        // or onNothing on a non-empty success.
        mAdapter.showLoading(true);
        HashMap<String, String> para = new HashMap<>();
        para.put("wc_user_id", "" + mMedicalId);

        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("wcsystem/adverseeventlist", para, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // The refresh ends with 1 when no response model exists and with 0 when the server
                // returned one with a message.
                refreshLayout.refreshFinish(modelJsonEncode == null ? 1 : 0);
                CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.get_data_error) : modelJsonEncode.getMsg());
                mAdapter.hideState();
            }

            @Override
            public void onResultSuccess(String result) {
                // An empty body leaves both the list and the loading state untouched, but the
                // refresh below still finishes.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    ModelResult modelResult = gson.fromJson(result, ModelResult.class);
                    // With no items, onNothing runs but mAdverseEvents is not cleared, so any
                    // earlier rows stay in the list.
                    if (modelResult != null && modelResult.items != null && modelResult.items.size() > 0) {
                        mAdverseEvents.clear();
                        mAdverseEvents.addAll(modelResult.items);
                        mAdapter.notifyDataChanged();
                    } else {
                        mAdapter.onNothing();
                    }
                }
                refreshLayout.refreshFinish(0);
            }
        });

    }

    @Override
    protected void initTitle() {
        setTitleCenterText("不良事件");
        setTitleRightText("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityAddAdverseEvent.class);
                intent.putExtra("id", mMedicalId);
                intent.putExtra(MEDICAL_PERIODS, mFollowUpDatas);
                intent.putExtra("can_edit", true);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 6) {
            // 添加了不良事件
            loadData();
        }
    }

    /**
     * Gson fills only the "items" field, and every other field in the response is ignored.
     */
    private class ModelResult {
        ArrayList<ModelAdverseEvent> items;
    }
}
