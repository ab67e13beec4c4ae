/*
 * Searches patients by real name as the user types and shows the matches in a pull-to-refresh
 * list. Each trimmed, non-empty change to the search box that differs from the last query is
 * stored in mSearchStr, resets mPage to 1 and calls loadData, which sends a paged GET request. A
 * pull-down refresh reruns the same query from page 1. A successful page-1 reply replaces mList,
 * which the adapter shares, and later pages append to it. Tapping a row opens a chat whose kind
 * depends on the patient's consultation flag.
 */
package com.mivator.jiujiugk.ui.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.patient.adapter.AdapterMyPatient;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPatientSearch extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private AdapterMyPatient mAdater;
    /**
     * Sent as the "page" query parameter and set to 1 before every new search or refresh. The fail
     * callback reads it to tell an empty first page from the end of the results.
     */
    private int mPage;
    private EditText metSearch;
    /**
     * Handed to the adapter when it is built, so it is changed in place and the adapter is then
     * notified, never replaced.
     */
    private ArrayList<ModelPatient> mList;

    /**
     * The last query actually sent. New input is compared with it so unchanged text sends no
     * request, and the success callback compares it to spot replies for an older query.
     */
    private String mSearchStr;

    @Override
    protected void initTitle() {
        setTitleCenterText("搜索患者");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);
        initView();
    }

    private void initView(){
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_patient);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts from the first page, so the success handler clears old rows
                // before adding new ones.
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.prv_patient);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdater = new AdapterMyPatient(mContext, recyclerView, mList);
        mAdater.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mList directly, the same list the adapter renders.
                ModelPatient patient = mList.get(position);
                if (patient != null) {
                    // Consultation flag 0 opens a common chat and 1 opens an expert chat. Any
                    // other value only shows a toast ending in that value; for example, flag 2
                    // shows the failure text followed by "2".
                    if (patient.getIs_consultation() == 0)
                        ConsultationUtils.getPatientInfoStartCommonChat(mContext, patient.getPatient_id(), 1, 0);
                    else if (patient.getIs_consultation() == 1)
                        ConsultationUtils.getPatientInfoStartExpertChat(mContext, patient.getPatient_id(), 1, 0);
                    else CommonMethod.showToast(mContext, "获取患者信息失败：" + patient.getIs_consultation());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdater);

        metSearch = (EditText) findViewById(R.id.et_search);
        metSearch.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  Li " and "Li" count as the same query, and adding
                // only spaces triggers nothing.
                String searchStr = metSearch.getText().toString().trim();
                // Clearing the box gives an empty string, which is ignored: the previous results
                // stay visible and mSearchStr keeps its old value.
                if (!TextUtils.isEmpty(searchStr) && !searchStr.equals(mSearchStr)) {
                    mSearchStr = searchStr;
                    mPage = 1;
                    loadData();
                }
            }
        });
    }

    @OnNetworkConnected
    private void loadData() {
        // With no query yet, a refresh only ends the pull animation and sends no request.
        if (!TextUtils.isEmpty(mSearchStr)) {
            showProgressDialog(getString(R.string.loading));
            mAdater.showLoading(true);
            HashMap<String, String> urlParams = new HashMap<>();
            // The route and page go into the URL parameters, while the name is passed separately
            // as request parameters.
            urlParams.put("r", "newpatient/newpatient");
            urlParams.put("page", mPage + "");
            HashMap<String, String> params = new HashMap<>();
            params.put("realname", mSearchStr);
            // Captures the query this request was sent for, so the success callback can compare it
            // with whatever mSearchStr holds when the reply arrives.
            final String realname = mSearchStr;
            new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    dismissProgressDialog();
                    // A null encode ends the refresh with state 1 and puts the adapter in its
                    // failed state. A non-null encode is treated as a reply with no items.
                    if (encode == null) {
                        refreshLayout.refreshFinish(1);
                        mAdater.onLoadFailed();
                    } else {
                        refreshLayout.refreshFinish(0);
                        if (mPage > 1)   // 没有更多数据
                            mAdater.noMore();
                        else    //没有数据
                            mAdater.onNothing();
                    }
                }

                @Override
                public void onResultSuccess(String result) {
                    // A reply for a name that is no longer the latest query sent is dropped.
                    if (!realname.equals(mSearchStr)) return;
                    dismissProgressDialog();
                    refreshLayout.refreshFinish(0);
                    // A reply that cannot be parsed ends the refresh but leaves the list and
                    // adapter untouched.
                    ModelItems<ModelPatient> modelResult = ModelItems.fromJson(result, ModelPatient.class);
                    if (modelResult == null) {
                        return;
                    }
                    // Page 1 replaces the list; for example, a new search after ten rows are shown
                    // clears those ten before adding the new page's items.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    //更新列表
                    mAdater.notifyDataChanged();
                }
            });
        } else {
            refreshLayout.refreshFinish(0);
        }
    }
}
