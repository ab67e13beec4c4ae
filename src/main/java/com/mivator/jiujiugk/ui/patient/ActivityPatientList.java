/*
 * Shows a paged, pull-to-refresh list of patients fetched from the newpatient/newpatient route.
 * The type extra drives both the request and the tap behaviour. With a type, the request is
 * filtered by type and group id, and a tap opens the patient through ConsultationUtils. With type
 * -1, the request is unfiltered, and a tap returns the chosen ModelPatient as the Activity result.
 * Page 1 comes from onCreate and pull-to-refresh, later pages from the adapter's load-more
 * callback, and each success either replaces or appends to the shared mList that the adapter
 * shows.
 */
package com.mivator.jiujiugk.ui.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.patient.adapter.AdapterMyPatient;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 患者列表：一个分组的患者（type 1 问诊患者，2 会诊患者）；type 为 -1 时从全部患者中选一位，
 * 以 "patient" 返回给调用者
 */
public class ActivityPatientList extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private AdapterMyPatient mAdapter;
    private ArrayList<ModelPatient> mList;
    private int mGroupId;
    private int mType;

    /**
     * Starts a group list without asking for a result. Picking mode needs a caller that starts
     * this Activity for a result with type -1 or no type extra, because only then is the result
     * read.
     */
    public static void startActivityPatientList(Context context, int groupId, int type, String title) {
        Intent intent = new Intent(context, ActivityPatientList.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        String title = getIntent().getStringExtra("title");
        // A null or empty title falls back to the pick-a-patient title.
        setTitleCenterText(TextUtils.isEmpty(title) ? "选择患者" : title);
        setTitleLeftDefaultReturn();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);
        // Both extras default to -1. A missing type puts the screen in picking mode, and the group
        // id is then never sent.
        mGroupId = getIntent().getIntExtra("group_id", -1);
        mType = getIntent().getIntExtra("type", -1);
        // The search box in this layout is hidden here.
        findViewById(R.id.et_search).setVisibility(View.GONE);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_patient);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(1);
            }

            // Pull-up load-more does nothing here. Further pages come only from the adapter's own
            // load-more callback.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.prv_patient);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new AdapterMyPatient(mContext, recyclerView, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The adapter has already moved its page on to the one to load.
                loadData(mAdapter.getCurrentPage());
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mType == -1) {
                    Intent intent = new Intent();
                    // The position indexes mList directly, which is the same list the adapter
                    // displays.
                    intent.putExtra("patient", mList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A group list opens the patient: consultation patients (type 1) through the
                    // doctor's side, expert consultation patients (type 2) through the expert's.
                    int patientId = mList.get(position).getPatient_id();
                    if (mType == 2) {
                        ConsultationUtils.getPatientInfoStartExpertChat(mContext, patientId, 1, 0);
                    } else {
                        ConsultationUtils.getPatientInfoStartCommonChat(mContext, patientId, 1, 0);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        loadData(1);
    }

    private void loadData(final int page) {
        // Marks the adapter as loading before the request goes out.
        mAdapter.showLoading(true);
        HashMap<String, String> urlParams = new HashMap<>();
        // The route and page number travel as URL parameters, while the filters go in params. With
        // type -1, params stays empty, so all patients are listed.
        urlParams.put("r", "newpatient/newpatient");
        urlParams.put("page", page + "");
        HashMap<String, String> params = new HashMap<>();
        if (mType != -1) {
            params.put("type", "" + mType);
            params.put("patient_group_id", "" + mGroupId);
        }
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The refresh spinner is stopped on every success, even when parsing then fails.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelPatient> items = ModelItems.fromJson(result, ModelPatient.class);
                // An unparseable result returns early and leaves both the list and the adapter's
                // page unchanged.
                if (items == null) {
                    return;
                }
                // Page 1 replaces the list and later pages append. For example, a refresh after
                // pages 1 and 2 were shown drops page 2's rows.
                if (page == 1) {
                    mList.clear();
                }
                mList.addAll(items.getItems());
                // Stores the page just loaded in the adapter, which the load-more callback reads
                // back through getCurrentPage.
                mAdapter.setCurrentPage(page);
                mAdapter.notifyDataChanged();
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Failure handling for this page, for both the refresh layout and the adapter,
                // goes to CommonMethod together with the text shown when there are no patients.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, page, "暂无患者");
            }
        });
    }
}
