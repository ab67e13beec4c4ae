/*
 * Two-tab list of a patient's medical history records, where each tab is a pull-to-refresh
 * RecyclerView inside a ViewPager. Type 1 requests the list by patient id only; type 2 also sends
 * the current user's id as doctor_id with is_self=1. Each tab keeps its own list, adapter, refresh
 * layout and page counter, and loadMedicals picks one set by type, so the tabs share no paging
 * state. onCreate builds the views before reading patient_id and loading, because loadMedicals
 * uses both the adapters and the id. Tapping a record encrypts its id and the user id into a URL
 * and opens that URL in the web view screen.
 */
package com.mivator.jiujiugk.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalHistory;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.adapter.AdapterViewPager;
import com.mivator.jiujiugk.ui.patient.adapter.AdapterMedicalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 病历列表
 *
 */
public class ActivityMedicalHistory extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Index 0 holds the type-1 list and index 1 holds the type-2 list.
     */
    private ViewPager mVP_case;

    /**
     * Indicator views, one per tab; onPageSelected shows the current tab's indicator and hides the
     * other.
     */
    private View view1;

    private View view2;

    /**
     * Tab header views whose selected state follows the current page.
     */
    private View textView1;

    private View textView2;

    /**
     * The lists given to the adapters. loadMedicals changes them in place and then asks the
     * matching adapter to refresh.
     */
    private ArrayList<ModelMedicalHistory> medicals1;
    private ArrayList<ModelMedicalHistory> medicals2;

    private AdapterMedicalHistory mAdapter1;

    private AdapterMedicalHistory mAdapter2;

    /**
     * 1-based page number for each tab. It is set to 1 on refresh, raised by one on load-more, and
     * lowered again if that load fails.
     */
    private int mPage1;

    private int mPage2;

    /**
     * -1 when the Intent lacks the extra; that value is still sent in the requests unchanged.
     */
    private int patient_id;

    private PullToRefreshLayout refreshLayout1;
    private PullToRefreshLayout refreshLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_list);
        initView();

        patient_id = getIntent().getIntExtra("patient_id", -1);

        initData();
    }

    private void initView() {
        // Each tab inflates its own copy of the same layout, so the ids below resolve separately
        // inside each copy.
        View refreshView1 = LayoutInflater.from(mContext).inflate(R.layout.refresh_recycler_view, null);
        View refreshView2 = LayoutInflater.from(mContext).inflate(R.layout.refresh_recycler_view, null);

        refreshLayout1 = (PullToRefreshLayout) refreshView1.findViewById(R.id.pull_refresh_layout);
        WrapRecyclerView recyclerView1 = (WrapRecyclerView) refreshView1.findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager1);
        medicals1 = new ArrayList<>();
        mAdapter1 = new AdapterMedicalHistory(mContext, recyclerView1, medicals1);
        mAdapter1.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes this tab's own list, so each tab opens its own record.
                showMedicalInfo(medicals1.get(position).getMedical_history_id());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mAdapter1.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is raised before the request is sent. If the request fails,
                // onResultFail lowers it again, so the next load-more asks for the same page.
                mPage1++;
                loadMedicals(1);
            }
        });
        recyclerView1.setAdapter(mAdapter1);
        refreshLayout1.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull refresh restarts at page 1, which makes onResultSuccess clear the list
                // before adding the new items.
                mPage1 = 1;
                loadMedicals(1);
            }

            // Load-more is driven by the adapter's auto-load listener instead, so this pull-up
            // callback does nothing.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        // Same setup for the second tab, wired to its own list, adapter and page counter.
        refreshLayout2 = (PullToRefreshLayout) refreshView2.findViewById(R.id.pull_refresh_layout);
        WrapRecyclerView recyclerView2 = (WrapRecyclerView) refreshView2.findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager2);
        medicals2 = new ArrayList<>();
        mAdapter2 = new AdapterMedicalHistory(mContext, recyclerView2, medicals2);
        mAdapter2.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showMedicalInfo(medicals2.get(position).getMedical_history_id());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mAdapter2.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage2++;
                loadMedicals(2);
            }
        });
        recyclerView2.setAdapter(mAdapter2);
        refreshLayout2.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage2 = 1;
                loadMedicals(2);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        mVP_case = (ViewPager) findViewById(R.id.vp_case_list);

        ArrayList<View> list = new ArrayList<>();
        list.add(refreshView1);
        list.add(refreshView2);

        // The order of pages in this list fixes the tab indexes that onClick and onPageSelected
        // rely on.
        AdapterViewPager adapter = new AdapterViewPager(list);
        mVP_case.setAdapter(adapter);
        mVP_case.addOnPageChangeListener(this);

        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        // The first header starts out selected, to match page 0.
        textView1.setSelected(true);
    }

    private void showMedicalInfo(String medical_id) {
        // The IV from getKeyIV is sent alongside the ciphertext, because CBC decryption needs
        // both.
        String iv = CommonMethod.getKeyIV();
        // medical_history_id is inserted unquoted through %s, so the JSON is valid only for a
        // numeric string. For example, id "42" and user 7 give
        // {"medical_history_id":42,"doctor_id":7}, which is then encrypted with 3DES in CBC mode.
        String code = ThreeDESUtil.des3EncodeCBC(iv,
                String.format("{\"medical_history_id\":%s,\"doctor_id\":%d}", medical_id, CommonField.user.getUser_id()));
        Map<String, String> map = new HashMap<>();
        map.put("r", "medicalHistory/view");
        map.put("iv", iv);
        map.put("code", code);
        // The route, the IV and the ciphertext become parameters of the URL that the web view
        // opens.
        String url = HttpUtils.getURL(map);

        Intent intent = new Intent(mContext, ActivityWebView.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    /**
     * 加载网络数据
     */
    private void initData() {
        // Both tabs load their first page straight away, as two independent requests.
        mPage1 = 1;
        mPage2 = 1;
        loadMedicals(1);
        loadMedicals(2);
    }

    private void loadMedicals(final int type) {
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "medicalHistory/list");

        HashMap<String, String> params = new HashMap<>();

        // The page number goes into the URL map, while the filters go into the request parameters.
        if (type == 2) {
            urlmap.put("page", "" + mPage2);
            params.put("patient_id", "" + patient_id);
            params.put("doctor_id", "" + CommonField.user.getUser_id());
            params.put("is_self", "1");

            // The adapter's loading state is switched on before the request starts.
            mAdapter2.showLoading(true);
        } else {
            urlmap.put("page", "" + mPage1);
            mAdapter1.showLoading(true);

            params.put("patient_id", "" + patient_id);
        }

        new SimpleTextRequest().get(urlmap, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // The error handler receives the page before it is lowered. For example, a failed
                // load of page 3 is reported as page 3 and the counter drops back to 2, while page
                // 1 stays at 1.
                if (type == 1) {
                    CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout1, mAdapter1, mPage1);
                    if (mPage1 > 1) {
                        mPage1--;
                    }
                } else {
                    CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout2, mAdapter2, mPage2);
                    if (mPage2 > 1) {
                        mPage2--;
                    }
                }
            }

            @Override
            public void onResultSuccess(String result) {
                List<ModelMedicalHistory> list;
                AdapterMedicalHistory adapter;
                int page;
                if (type == 1) {
                    // The refresh layout is marked finished on every success, whether the load
                    // came from a pull refresh or from a load-more.
                    refreshLayout1.refreshFinish(PullToRefreshLayout.SUCCEED);
                    list = medicals1;
                    adapter = mAdapter1;
                    page = mPage1;
                } else {
                    refreshLayout2.refreshFinish(PullToRefreshLayout.SUCCEED);
                    list = medicals2;
                    adapter = mAdapter2;
                    page = mPage2;
                }

                // The response body is parsed directly into ModelDataMedical, and only its items
                // array is read.
                Gson gson = new Gson();
                ModelDataMedical data = gson.fromJson(result, ModelDataMedical.class);

                // A page-1 result replaces the list, and any later page appends to it.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(data.items);
                adapter.notifyDataChanged();
            }
        });
    }

    /**
     * Gson fills the private items field by reflection from the "items" key of the response.
     */
    private class ModelDataMedical {
        private ArrayList<ModelMedicalHistory> items;

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.linearLayout1) {
            // Tapping a header switches pages; onPageSelected then updates the header and
            // indicator states.
            mVP_case.setCurrentItem(0);
        } else if (view.getId() == R.id.linearLayout2) {
            mVP_case.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 exist, matching the two pages added in initView.
        switch (position) {
            case 0:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
                textView1.setSelected(true);
                textView2.setSelected(false);
                break;
            case 1:
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                textView1.setSelected(false);
                textView2.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initTitle() {
        setTitleCenterText("病历");
        setTitleLeftDefaultReturn();
    }
}
