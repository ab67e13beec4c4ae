/*
 * Shows a searchable, paged list of doctors and opens the medical record list of the tapped
 * doctor. Pull-down refresh and every edit of the search box set page back to 1 and call loadData.
 * The adapter's load-more callback moves page forward while it is below the pageCount from the
 * last reply. loadData sends the page and the trimmed keyword, and its callback either clears and
 * refills the doctors list or appends to it before asking the adapter to redraw.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDoctor;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生列表，点击查看该医生的病历列表
 */
public class ActivityJointDoctorList extends BaseActivity {

    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelDoctor> doctors;
    /**
     * 1-based page of the latest request; it is raised before a load-more request and lowered
     * again in onResultFail when above 1, so a failed load-more retries the same page next time.
     */
    private int page = 1;
    /**
     * Comes from the last successful reply; starting at 0 means a load-more that fires before any
     * reply goes straight to noMore.
     */
    private int pageCount = 0;
    private AdapterJointMedicalOfDoctor mAdapter;
    private EditText completeTextView1;

    @Override
    protected void initTitle() {
        setTitleCenterText("医生病历列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_doctor_list);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_doctor);
        // Pull-up stays off because further pages are requested through the adapter's own
        // load-more listener.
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
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.rv_doctor);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);

        // loadData only clears and fills this list object and never reassigns it, so the same list
        // passed to the adapter is the one that changes.
        doctors = new ArrayList<>();

        mAdapter = new AdapterJointMedicalOfDoctor(mContext, recyclerView, doctors);

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Example with pageCount 3: successive calls request pages 2 and 3, and the next
                // call finds 3 < 3 false and shows noMore.
                if (page < pageCount) {
                    page++;
                    loadData();
                } else mAdapter.noMore();
            }
        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDoctorMedicalList(doctors.get(position).getDoctor_id());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        recyclerView.setAdapter(mAdapter);

        completeTextView1 = (EditText) findViewById(R.id.et_search);
        completeTextView1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke starts a new page-1 request; replies to earlier keywords that are
                // still in flight are discarded in onResultSuccess.
                page = 1;
                loadData();
            }
        });
        // loadData reads completeTextView1 and mAdapter, so the first load must come after both
        // are set up.
        loadData();
    }

    private void showDoctorMedicalList(int doctor_id) {
        Intent intent = new Intent(mContext, ActivityJointMedicalList.class);
        intent.putExtra(ActivityJointMedicalList.Extra_Doctor_Id, doctor_id);
        startActivity(intent);
    }

    private void loadData() {
        mAdapter.showLoading(true);
        String r = "doctor/jointList";

        HashMap<String, String> urlparams = new HashMap<String, String>();
        urlparams.put("r", r);
        urlparams.put("page", page + "");

        // The search box's text goes as kw, so typing filters the doctors.
        HashMap<String, String> params = new HashMap<String, String>();
        final String kw = completeTextView1.getText().toString().trim();
        params.put("kw", kw);

        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        simpleTextRequest.get(urlparams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // The shared helper gets the page that failed, before page is stepped back.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, page);
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                // A reply for a keyword no longer in the search box is dropped.
                if (!kw.equals(completeTextView1.getText().toString().trim())) return;
                ModelItems<ModelDoctor> data = ModelItems.fromJson(result, ModelDoctor.class);
                if (data == null) {
                    // An unparseable reply still finishes the refresh and leaves the current list
                    // as it is.
                    refreshLayout.refreshFinish(0);
                    return;
                }

                // The first page replaces the list, and each later page is appended to it.
                if (page == 1)
                    doctors.clear();
                // Updated on every successful page, so the load-more limit follows the latest
                // reply.
                pageCount = data.getPageCount();
                doctors.addAll(data.getItems());
                mAdapter.notifyDataChanged();
                refreshLayout.refreshFinish(0);
            }
        });
    }
}
