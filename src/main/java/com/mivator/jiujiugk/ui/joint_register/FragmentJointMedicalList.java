/*
 * Shows a paged, searchable list of joint medical records from the jointMedicalHistory/list
 * endpoint, filtered by the type_id, status and doctor_id passed in the fragment arguments. Every
 * load goes through loadData, which reads the shared page counter and the search text.
 * Pull-to-refresh, search edits and onResume reset page to 1, while the adapter's load-more
 * callback advances it up to the server's pageCount. Results replace or extend the shared medicals
 * list, and each non-empty or 1006 result is also broadcast as a count on set_red_point. A
 * registered receiver reacts to a submitted record by removing it from a status-0 list or
 * reloading a status-1 list.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJointMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentJointMedicalList extends Fragment {

    private Context mContext;
    private PullToRefreshLayout refreshLayout;
    private EditText searchEditText;

    /**
     * medicals is the list handed to the adapter; every clear, addAll or remove on it below is
     * followed by mAdapter.notifyDataChanged.
     */
    private ArrayList<ModelJointMedical> medicals, mSearchMedicals;
    private AdapterJointMedicalList mAdapter;
    /**
     * -1 marks an argument that was not given: status -1 sends no status parameter and doctor_id
     * -1 applies no doctor filter, but type_id is always sent, even as -1.
     */
    private int status = -1, type_id = -1, doctor_id;
    /**
     * page is 1-based; pageCount stays 0 until the first successful load, so a load-more before
     * then goes straight to noMore.
     */
    private int page = 1, pageCount = 0;

    private BroadcastReceiver receiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_joint_medical_list, null);
        Bundle bundle = getArguments();
        // getArguments must return a bundle here; the -1 defaults cover only missing keys, not a
        // missing bundle.
        type_id = bundle.getInt("type_id", -1);
        status = bundle.getInt("status", -1);
        doctor_id = bundle.getInt("doctor_id", -1);
        medicals = new ArrayList<>();
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.pull_refresh_layout);
        WrapRecyclerView refreshRv = (WrapRecyclerView) root.findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        refreshRv.setLayoutManager(layoutManager);
        mAdapter = new AdapterJointMedicalList(mContext, refreshRv, medicals, status);

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // With pageCount 3, load-more on page 2 fetches page 3, and on page 3 it calls
                // noMore instead of requesting.
                if (page < pageCount) {
                    page++;
                    loadData();
                } else
                    mAdapter.noMore();
            }
        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showMedicalInfo(medicals.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        refreshRv.setAdapter(mAdapter);
        // Paging comes from the adapter's load-more callback, so the layout's own pull-up is off
        // and its onLoadMore is left empty.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        searchEditText = (EditText) root.findViewById(R.id.et_search);
        searchEditText.setHint("请输入患者名字");
        //搜索框
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change restarts from page 1, so a filtered result never gets appended
                // to pages from the previous keyword.
                page = 1;
                loadData();
            }
        });
        // The first load must follow the searchEditText lookup above, because loadData reads its
        // text for the kw parameter.
        loadData();
        receiver = new MyBroadcastReceiver();
        // Paired with the unregisterReceiver call in onDestroyView; the receiver lives only as
        // long as this view.
        mContext.registerReceiver(receiver, new IntentFilter("com.mivator.jiujiugk.submit_joint_medical"));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment, for example from the ActivityJointMenu screen opened by
        // showMedicalInfo, reloads from page 1.
        page = 1;
        loadData();
    }

    private void showMedicalInfo(ModelJointMedical medical) {
        Intent goto_menu = new Intent(mContext, ActivityJointMenu.class);
        goto_menu.putExtra("title", medical.getTitle());
        goto_menu.putExtra("Joint_medical_history_id", medical.getJoint_medical_history_id());
        startActivity(goto_menu);
    }

    private void loadData() {
        mAdapter.showLoading(true);
        HashMap<String, String> parmURL = new HashMap<>();
        parmURL.put("r", "jointMedicalHistory/list");
        parmURL.put("page", page + "");
        HashMap<String, String> parms = new HashMap<>();
        parms.put("type_id", type_id + "");
        parms.put("page", page + "");
        // kw is always sent, trimmed, and is an empty string when the box is blank.
        parms.put("kw", searchEditText.getText().toString().trim());
        if (status != -1)
            parms.put("status", status + "");
        // The doctor filter overwrites any status parameter set just above with "1,2".
        if(doctor_id != -1) {
            parms.put("doctor_id", doctor_id + "");
            parms.put("status", "1,2");
        }

        new SimpleTextRequest().get(parmURL, parms, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (jsonEncode != null) {
                    // Error 1006 is handled as an empty result: the list is cleared, a zero count
                    // is broadcast on set_red_point and the adapter shows its nothing state.
                    if(jsonEncode.getError() == 1006) {
                        medicals.clear();
                        mAdapter.notifyDataChanged();
                        Intent broadcast = new Intent("com.mivator.jiujiugk.set_red_point");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_id", type_id);
                        bundle.putInt("total_count", 0);
                        broadcast.putExtra("medical_list_data", bundle);
                        if (getActivity() != null)
                            getActivity().sendBroadcast(broadcast);
                        mAdapter.onNothing();
                    }
                    // A failure on page 1 only ends the refresh indicator; on later pages the
                    // adapter state is hidden and the server message is shown as a toast.
                    if (page == 1)
                        refreshLayout.refreshFinish(0);
                    else {
                        mAdapter.hideState();
                        CommonMethod.showToast(mContext, jsonEncode.getMsg());
                    }
                } else {
                    // No decoded response at all: page 1 ends the refresh with state 1 and shows
                    // the load-failed view, later pages show the load-more failure.
                    if (page == 1) {
                        refreshLayout.refreshFinish(1);
                        mAdapter.onLoadFailed();
                    } else {
                        mAdapter.onLoadMoreFailed();
                    }
                }
                // Undoes the increment made by the load-more callback, so a retry asks for the
                // same page; a failed page 3 sets page back to 2.
                if (page > 1)
                    page--;
            }

            @Override
            public void onResultSuccess(String body) {
                ModelItems<ModelJointMedical> items = ModelItems.fromJson(body, ModelJointMedical.class);
                // An unparseable body only ends the refresh; the list and pageCount keep their
                // previous values.
                if (items == null) {
                    refreshLayout.refreshFinish(0);
                    return;
                }
                // Page 1 replaces the list, later pages are appended after it.
                if (page == 1)
                    medicals.clear();
                pageCount = items.getPageCount();
                if (items.getItems().size() > 0) {
                    Intent broadcast = new Intent("com.mivator.jiujiugk.set_red_point");
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_id", type_id);
                    //按医生查看时统计已通过和待审核的病历
                    int approvedMedical = 0, pendingMedical = 0;
                    // Statuses are counted only in the doctor view; otherwise both counts stay 0
                    // and total_count is simply the page size.
                    if(doctor_id != -1) {
                        for (int i = 0; i < items.getItems().size(); i++) {
                            if ("审核通过".equals(items.getItems().get(i).getStatus()))
                                approvedMedical++;
                            if ("待审核".equals(items.getItems().get(i).getStatus())) {
                                pendingMedical++;
                            }
                        }
                    }
                    // A doctor page with 3 approved and 0 pending records broadcasts total_count
                    // 0; with 2 approved and 1 pending it broadcasts 3.
                    if (approvedMedical > 0 && pendingMedical == 0)
                        bundle.putInt("total_count", 0);
                    else
                        bundle.putInt("total_count", items.getItems().size());
                    broadcast.putExtra("medical_list_data", bundle);
                    // getActivity is null once the fragment is detached, in which case the count
                    // is not broadcast.
                    if (getActivity() != null)
                        getActivity().sendBroadcast(broadcast);
                }
                medicals.addAll(items.getItems());

                mAdapter.notifyDataChanged();
                refreshLayout.refreshFinish(0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    //提交病历后的广播接收器
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivator.jiujiugk.submit_joint_medical".equals(intent.getAction())) {
                //把提交成功的病历从列表撤消掉
                if (FragmentJointMedicalList.this.status == 0) {
                    int medicalId = intent.getIntExtra("medical_id", -1);
                    if (medicalId != -1) {
                        for (ModelJointMedical medical : medicals) {
                            if (medicalId == medical.getJoint_medical_history_id()) {
                                medicals.remove(medical);
                                mAdapter.notifyDataChanged();
                                return;
                            }
                        }
                    }
                }
                //待审核列表要重新刷新
                else if (1 == FragmentJointMedicalList.this.status) {
                    loadData();
                }
            }
        }
    }

}
