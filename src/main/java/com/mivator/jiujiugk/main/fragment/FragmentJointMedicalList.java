/*
 * Shows a paged, searchable list of joint medical records that open a detail screen when tapped,
 * and reports a count so another screen can update its red-dot badge. The arguments type_id,
 * status and doctor_id are read once in onCreateView and then shape every request that loadData
 * sends to jointMedicalHistory/list. Creation, resume, pull-down, search typing, scrolling to the
 * end and the submit broadcast all lead to loadData. The page and pageCount fields decide whether
 * a response replaces the list or is appended to it. The receiver is registered in onCreateView
 * and unregistered in onDestroyView.
 */
package com.mivator.jiujiugk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterJointMedicalList;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextWatcher;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.ActivityJointMenu;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataJointMedical;
import com.mivator.jiujiugk.model.ModelJointMedical;
import com.mivator.jiujiugk.view.common.PullToRefreshSwipeListView;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请单列表
 */
public class FragmentJointMedicalList extends FragmentMyBase {
    private BroadcastReceiver receiver = null;

    /**
     * Backing list that the adapter holds. It is created in onCreateView, cleared when page 1
     * arrives, and extended by later pages.
     */
    private List<ModelJointMedical> medicals;
    private List<ModelJointMedical> mSearchMedicals;
    private AdapterJointMedicalList mAdapter;

    private PullToRefreshListView refreshListView1;

    /**
     * For status, type_id and doctor_id, -1 means the argument was not given, and loadData then
     * leaves that key out of the request.
     */
    private int status = -1;//状态
    private int type_id = -1;//表
    /**
     * page is the next page to request and starts at 1. pageCount comes from the last response and
     * caps how far scrolling can go.
     */
    private int page = 1;
    private int pageCount = 0;

    private AutoCompleteTextView completeTextView1;

    private int doctor_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_joint_medical_list, null);

        Bundle bundle = getArguments();
        type_id = bundle.getInt("type_id", -1);
        status = bundle.getInt("status", -1);
        doctor_id = bundle.getInt("doctor_id", -1);

        // Group 2 users viewing status 0 get the swipe variant of the list. Everyone else gets the
        // plain pull-to-refresh list. The view is built in code, so it is added to rootView by
        // hand.
        if (2 == CommonField.user.getGroup_id() && status == 0) {
            refreshListView1 = new PullToRefreshSwipeListView(mContext);
        } else {
            refreshListView1 = new PullToRefreshListView(mContext);
        }
        refreshListView1.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
        rootView.addView(refreshListView1);

        refreshListView1.setAdapter(mAdapter = new AdapterJointMedicalList(mContext, medicals = new ArrayList<>(10), status));
        refreshListView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // More pages are only requested while any remain. For example, with pageCount 3
                // and page 1, page becomes 2 and that page is appended to the list.
                if (page < pageCount) {
                    page++;
                    loadData();
                }
            }
        });
        refreshListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes the response clear the list instead of appending to
                // it.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        refreshListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one past the index in medicals, so position 1 opens the
                // first record.
                showMedicalInfo(medicals.get(position - 1));
            }
        });
        completeTextView1 = (AutoCompleteTextView) rootView.findViewById(R.id.autoComplete1);
        completeTextView1.setHint("请输入患者名字");
        completeTextView1.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each text change restarts from page 1, so results for the new keyword replace
                // the old list.
                page = 1;
                loadData();
            }
        });
        loadData();
        receiver = new MyBroadcastReceiver();
        mContext.registerReceiver(receiver, new IntentFilter("com.mivator.jiujiugk.submit_joint_medical"));
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1, so the list is refreshed after returning from the detail
        // screen.
        page = 1;
        loadData();
    }

    /**
     * 查看病例详情
     *
     * @param model
     */
    private void showMedicalInfo(ModelJointMedical model) {
        Intent intent = new Intent(mContext, ActivityJointMenu.class);
        intent.putExtra("title", model.getTitle());
        intent.putExtra("Joint_medical_history_id", model.getJoint_medical_history_id());
        startActivity(intent);
    }

    /**
     * Builds the request JSON by hand from the current page, the search text and the fixed
     * arguments. It then handles both success and error on the shared fields.
     */
    private void loadData() {
        // 关键字需转义后再拼入 JSON
        String keyword = completeTextView1.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
        // The closing brace is added later, after the optional keys. Example: user 5, type 2, page
        // 1, keyword empty, doctor_id 7 and status -1 give
        // {"user_id":5,"type_id":2,"page":1,"kw":"","doctor_id":7,"status":"1,2"}.
        String code = String.format("{\"user_id\":%d,\"type_id\":%d,\"page\":%d,\"kw\":\"%s\"",
                CommonField.user.getUser_id(), type_id, page, keyword);

        if (status != -1) {
            code += ",\"status\":" + status;
        }
        if (doctor_id != -1) {
            code += String.format(",\"doctor_id\":%d,\"status\":\"%d,%d\"", doctor_id, 1, 2);
        }
        code += "}";

        MyLog.i("code" + code);
        new SimpleTextHttpResponse().excute("jointMedicalHistory/list", code,
                new SimpleTextHttpResponse.ISimpleResponseResult() {
                    public void resultSuceess(String result) {
                        // A page-1 response replaces the list, and any later page adds to it.
                        if (page == 1) {
                            medicals.clear();
                        }
                        ModelDataJointMedical data = new Gson().fromJson(result, ModelDataJointMedical.class);
                        pageCount = data.getPageCount();
                        //刷新小红点个数
                        if (data.getItems().size() > 0) {
                            Intent intent = new Intent("com.mivator.jiujiugk.set_red_point");
                            Bundle bundle = new Bundle();
                            bundle.putInt("type_id", type_id);
                            //已通过病历的个数
                            int approvedCount = 0;
                            // These counters are only filled when doctor_id was given. Otherwise
                            // both stay 0 and the badge gets the item count.
                            int paddingCount = 0;
                            if (doctor_id != -1) {
                                for (int i = 0; i < data.getItems().size(); i++) {
                                    if ("审核通过".equals(data.getItems().get(i).getStatus())) {
                                        approvedCount++;
                                    }
                                    if ("待审核".equals(data.getItems().get(i).getStatus())) {
                                        paddingCount++;
                                    }
                                }

                            }
                            // If this page holds approved items and no pending ones, the badge is
                            // cleared. For example, two approved items give 0, while one approved
                            // and one pending give 2. The count covers only the current page's
                            // items.
                            if (approvedCount > 0 && paddingCount == 0) {
                                bundle.putInt("total_count", 0);
                            } else {
                                bundle.putInt("total_count", data.getItems().size());
                            }

                            intent.putExtra("medical_list_data", bundle);
                            // The response can arrive after the fragment has left its activity, so
                            // the broadcast is skipped then.
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(intent);
                            }
                        }

                        medicals.addAll(data.getItems());
                        mAdapter.notifyDataSetChanged();
                        refreshListView1.onRefreshComplete();
                    }

                    @Override
                    public void resultError(JsonEncode json) {
                        // Only error 1006 empties the list and sends a zero badge count. Other
                        // errors leave the list as it was.
                        if (json.getError() == 1006) {
                            medicals.clear();
                            mAdapter.notifyDataSetChanged();
                            //刷新小红点个数
                            Intent intent = new Intent("com.mivator.jiujiugk.set_red_point");
                            Bundle bundle = new Bundle();
                            bundle.putInt("type_id", type_id);
                            bundle.putInt("total_count", 0);
                            intent.putExtra("medical_list_data", bundle);
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(intent);
                            }
                        }
                        // The refresh indicator is stopped on every error, so a pull never stays
                        // spinning.
                        refreshListView1.onRefreshComplete();
                    }

                });
    }

    /**
     * Reacts to a submitted record. A status-0 list drops that record locally, and a status-1 list
     * reloads using the current page value.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivator.jiujiugk.submit_joint_medical".equals(intent.getAction())) {
                if (status == 0) {
                    int medical_id = intent.getIntExtra("medical_id", -1);
                    if (medical_id != -1) {
                        for (ModelJointMedical model : medicals) {
                            // The loop breaks right after removing. Going on with the for-each
                            // after changing the list would throw a
                            // ConcurrentModificationException.
                            if (model.getJoint_medical_history_id() == medical_id) {
                                medicals.remove(model);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (1 == status) {
                    loadData();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Unregistering a receiver that is not
        // registered throws.
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
