/*
 * Shows a paged, pull-to-refresh list of complication records, filtered by report time, operation
 * time, doctor names, medical states and joint types. Every fetch goes through loadData, which
 * first saves its arguments in the mSearch_ fields. Load-more and pull-refresh then repeat the
 * last query with only mPage changed. Choices from the filter panel pass through onOptionSelected,
 * which updates the header chips and joins the values into comma strings before calling loadData.
 * A request counter drops responses from any request that a newer one has replaced, and tapping a
 * row opens ActivityJointMenu with that row's id.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelSearchDoctorName;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 并发症统计
 */
public class ActivityJointDataStaComplication extends ActivitySearchDoctorBase {

    /**
     * Rows shown by mAdapter. The same list object is handed to the adapter, so it is cleared and
     * appended in place and never replaced.
     */
    private ArrayList<ModelComplication> mList;
    private AdapterComplication mAdapter;
    /**
     * 1-based page number sent as the page URL parameter. It is reset to 1 on refresh or a new
     * filter, raised by load-more, and stepped back after a failed page.
     */
    private int mPage;
    /**
     * Counts requests: each loadData takes the next value, and callbacks whose captured value no
     * longer matches are ignored.
     */
    private int mRequestId;
    private PullToRefreshLayout refreshLayout;

    /**
     * Arguments of the last query, stored by loadData so that paging can repeat it. The medical
     * state and type fields hold comma-joined codes, not display text.
     */
    private String mSearch_StartTime;
    private String mSearch_EndTime;
    private String mSearch_DoctorNames;
    private String mSearch_MedicalState;
    private String mSearchType;
    private String mSearch_ssStartTime;
    private String mSearch_ssEndTime;

    private LinearLayout mll_search_time;
    private LinearLayout mll_search_medicalstate;
    private LinearLayout mll_search_doctor;
    private LinearLayout mllShoushuTime;
    private LinearLayout mll_selectedType;
    private TextView tv_search_time;
    private TextView tvShoushuTime;
    private TextView tv_state0;
    private TextView tv_state1;
    private TextView tv_state2;
    private TextView tv_state3;

    /**
     * Shows the chosen doctors in the header; it is set to non-selectable, so it only displays
     * them.
     */
    private AdapterSearchDoctor mAdapterSelectedDoctor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_sta_complication);

        // initView must run first, because it sets the filter defaults and creates mAdapter, which
        // loadData uses at once.
        initView();
        // The first load uses the same defaults that initView stores: all four medical states
        // "0,1,2,3", type "0", and empty times and names.
        loadData("","","","","","0,1,2,3","0");

        setTitleCenterText("并发症统计");
    }


    private void initView() {
        mPage = 1;
        mSearch_StartTime = "";
        mSearch_EndTime = "";
        mSearch_DoctorNames = "";
        mSearch_MedicalState = "0,1,2,3";
        mSearchType = "0";
        mSearch_ssStartTime = "";
        mSearch_ssEndTime = "";

        View headerView = getLayoutInflater().inflate(R.layout.header_jointdatasta_search,null);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        WrapRecyclerView recyclerView = (WrapRecyclerView)findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);


        //数据
        mList = new ArrayList<>();
        //Adapter
        mAdapter = new AdapterComplication(mContext,recyclerView,mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addHeaderView(headerView);
        recyclerView.addItemDecoration(new RecyclerViewDecoration(
                1, CommonMethod.getColor(mContext,R.color.color_line)
        ));


        //加载更多
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before the request, and onResultFail steps it back if the
                // request fails.
                mPage++;
                loadData(mSearch_StartTime,mSearch_EndTime,
                        mSearch_ssStartTime,mSearch_ssEndTime,
                        mSearch_DoctorNames,mSearch_MedicalState,mSearchType);
            }
        });

        //下拉刷新
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to 1 makes onResultSuccess clear the list instead of appending to it.
                mPage = 1;

                loadData(mSearch_StartTime,mSearch_EndTime,
                        mSearch_ssStartTime,mSearch_ssEndTime,
                        mSearch_DoctorNames,mSearch_MedicalState,mSearchType);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        //点击
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Checks the position against mList, so a position outside the data rows opens
                // nothing.
                if (position >= 0 && position < mList.size()) {
                    ModelComplication data = mList.get(position);
                    if (data != null) {
                        Intent intent = new Intent(mContext, ActivityJointMenu.class);
                        // Passes the row's id under the key "Joint_medical_history_id".
                        intent.putExtra("Joint_medical_history_id",data.id);
                        startActivity(intent);
                    }
                }
            }
            @Override
            public void onItemLongClick(View v, int position) {

            }
        });


        // -- 选择框
        //初始需要添加的隐藏内容
        initSearchView(headerView);

        //选项selected回调
        setOnSearchOptionSelectedListener(new OnSearchOptionSelectedListener() {
            @Override
            public void onSelected(String startTime, String endTime,
                                   String ssStart,String ssEnd,
                                   ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                   ArrayList<Integer> medicalState,
                                   ArrayList<String> mSelectedType) {
                //重新加载数据
                mPage = 1;
                // mPage was reset just above, so the filtered results replace the list.
                onOptionSelected(startTime,endTime,
                        ssStart,ssEnd,
                        selectedDoctorList,medicalState,mSelectedType);
            }
        });
    }

    /**
     * 初始搜素view
     */
    private void initSearchView(View headerView) {

        headerView.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

        mll_search_time = (LinearLayout)headerView.findViewById(R.id.ll_search_time);
        mllShoushuTime = (LinearLayout)headerView.findViewById(R.id.ll_shoushu_time);
        mll_search_medicalstate = (LinearLayout)headerView.findViewById(R.id.ll_search_medicalstate);
        mll_search_doctor = (LinearLayout)headerView.findViewById(R.id.ll_search_doctor);
        ImageView iv_down = (ImageView)headerView.findViewById(R.id.iv_down);
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //弹出选择框
                if (mll_optionBg != null && mll_option != null) {
                    if (mll_optionBg.getVisibility() == View.GONE) {
                        mll_optionBg.setVisibility(View.VISIBLE);

                        //动画
                        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, -1,
                                Animation.RELATIVE_TO_SELF, 0f);// 工具移入
                        anim.setDuration(300);
                        mll_option.startAnimation(anim);

                        // loadSearchDoctor runs only while mSearchDoctorNameList is empty, so
                        // later openings skip it.
                        if (mSearchDoctorNameList.size() <= 0) {
                            loadSearchDoctor();
                        }
                    }else {
                        hideSearchView();
                    }
                }
            }
        });

        mll_search_medicalstate.setVisibility(View.VISIBLE);

        mll_selectedType = (LinearLayout)headerView.findViewById(R.id.ll_selected_type);
        mll_selectedType.setVisibility(View.VISIBLE);


        //已选择医生
        RecyclerView rv_selectedDoctor = (RecyclerView)headerView.findViewById(R.id.rv_selected_doctor);
        // Three columns of selected doctor names.
        rv_selectedDoctor.setLayoutManager(new ForbidScrollGridLayoutManager(mContext,3));
        mAdapterSelectedDoctor = new AdapterSearchDoctor(mContext,mSelectedDoctorList);
        mAdapterSelectedDoctor.setIsSelectable(false);
        rv_selectedDoctor.setAdapter(mAdapterSelectedDoctor);

        //手术症状
        tv_state0 = (TextView)headerView.findViewById(R.id.tv_medicalstate0);
        tv_state1 = (TextView)headerView.findViewById(R.id.tv_medicalstate1);
        tv_state2 = (TextView)headerView.findViewById(R.id.tv_medicalstate2);
        tv_state3 = (TextView)headerView.findViewById(R.id.tv_medicalstate3);
        tv_search_time = (TextView)headerView.findViewById(R.id.tv_search_time);
        tvShoushuTime = (TextView)headerView.findViewById(R.id.tv_shoushu_time);

        // All four state chips and the time chip start selected, matching the default status
        // "0,1,2,3".
        tv_state0.setSelected(true);
        tv_state1.setSelected(true);
        tv_state2.setSelected(true);
        tv_state3.setSelected(true);
        tv_search_time.setSelected(true);
    }

    /**
     * Turns the panel's choices into header chips and request strings, then starts a new load.
     * Each list is joined with commas in its own order, so medical states [0, 2] become "0,2" and
     * doctors A and B become "A,B". A null list leaves its chip row unchanged and its request
     * string empty.
     */
    private void onOptionSelected(String startTime,String endTime,
                                  String ssStart,String ssEnd,
                                  ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                  ArrayList<Integer> medicalState,
                                  ArrayList<String> mSelectedType) {
        //选择列表相应变化
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            mll_search_time.setVisibility(View.GONE);
        }else {
            mll_search_time.setVisibility(View.VISIBLE);
            tv_search_time.setText(startTime + " ~ " +endTime);
        }

        if (TextUtils.isEmpty(ssStart) && TextUtils.isEmpty(ssEnd)) {
            mllShoushuTime.setVisibility(View.GONE);
        }else {
            mllShoushuTime.setVisibility(View.VISIBLE);
            tvShoushuTime.setText(ssStart + " ~ " + ssEnd);
        }

        StringBuilder sbDoctorNames = new StringBuilder();
        StringBuilder sbMedicalState = new StringBuilder();
        StringBuilder sbTypeID = new StringBuilder();

        if (selectedDoctorList != null) {
            if (selectedDoctorList.size() > 0) {
                mll_search_doctor.setVisibility(View.VISIBLE);
            }else {
                mll_search_doctor.setVisibility(View.GONE);
            }
            // The selected-doctor adapter was built on mSelectedDoctorList, so it is told to
            // redraw whenever a choice arrives.
            mAdapterSelectedDoctor.notifyDataSetChanged();
            for (int i = 0; i < selectedDoctorList.size();i++) {
                ModelSearchDoctorName data = selectedDoctorList.get(i);
                if (i == 0) {
                    sbDoctorNames.append(data.getName());
                }else {
                    sbDoctorNames.append("," + data.getName());
                }
            }
        }

        if (medicalState != null) {
            if (medicalState.size() > 0) {
                mll_search_medicalstate.setVisibility(View.VISIBLE);
            }else {
                mll_search_medicalstate.setVisibility(View.GONE);
            }

            handlerMedicalState(medicalState);

            for (int i = 0; i < medicalState.size(); i++) {
                int data = medicalState.get(i);
                if (i == 0) {
                    sbMedicalState.append(data);
                }else {
                    sbMedicalState.append("," + data);
                }
            }
        }

        if (mSelectedType != null) {
            if (mSelectedType.size() > 0) {
                mll_selectedType.setVisibility(View.VISIBLE);

                {
                    // Each type chip shows only if its character is somewhere in the list,
                    // whatever its position.
                    if (mSelectedType.indexOf("髋") >= 0) {
                        findViewById(R.id.tv_kuan).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.tv_kuan).setVisibility(View.GONE);
                    }
                    if (mSelectedType.indexOf("膝") >= 0) {
                        findViewById(R.id.tv_xi).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.tv_xi).setVisibility(View.GONE);
                    }
                    if (mSelectedType.indexOf("股") >= 0) {
                        findViewById(R.id.tv_gu).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.tv_gu).setVisibility(View.GONE);
                    }
                }

                //1=髋关节;2=膝关节;3=股骨头
                for (int i = 0; i < mSelectedType.size(); i++) {
                    String data = mSelectedType.get(i);
                    if (i == 0) {

                        if ("髋".equals(data)) {
                            sbTypeID.append("1");
                        }else if ("膝".equals(data)) {
                            sbTypeID.append("2");
                        }else if ("股".equals(data)) {
                            sbTypeID.append("3");
                        }
                    }else {
                        if ("髋".equals(data)) {
                            sbTypeID.append(",1");
                        }else if ("膝".equals(data)) {
                            sbTypeID.append(",2");
                        }else if ("股".equals(data)) {
                            sbTypeID.append(",3");
                        }
                    }
                }
            }else {
                mll_selectedType.setVisibility(View.GONE);
                // An empty type list sends "0", the same value as the first load.
                sbTypeID.append("0");
            }
        }


        // A non-empty end time gets " 23:59:59" appended, and an empty one stays empty. The
        // operation times are passed unchanged.
        loadData(startTime,TextUtils.isEmpty(endTime) ? endTime : endTime + " 23:59:59",
                ssStart,ssEnd,
                sbDoctorNames.toString(),sbMedicalState.toString(),
                sbTypeID.toString());
    }

    /**
     * Hides all four state chips, then shows one for each code in the list. Codes outside 0 to 3
     * are ignored, and a repeated code shows the same chip again.
     */
    private void handlerMedicalState(ArrayList<Integer> medicalState) {
        tv_state0.setVisibility(View.GONE);
        tv_state1.setVisibility(View.GONE);
        tv_state2.setVisibility(View.GONE);
        tv_state3.setVisibility(View.GONE);

        for (Integer i : medicalState) {
            switch (i) {
                case 0:
                    tv_state0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_state1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_state2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tv_state3.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Saves the arguments as the current query, then requests the page held in mPage, so callers
     * set mPage first. The route r and the page go as URL parameters, and the filters go as body
     * parameters.
     */
    private void loadData(String startTime, String endTime,
                          String shoushuTime0,String shoushuTime1,
                          String names, String status,
                          String typeID) {
        mSearch_StartTime = startTime;
        mSearch_EndTime = endTime;
        mSearch_DoctorNames = names;
        mSearch_MedicalState = status;
        mSearchType = typeID;
        mSearch_ssStartTime = shoushuTime0;
        mSearch_ssEndTime = shoushuTime1;

        mAdapter.showLoading(true);
        // The callbacks capture this value. Any later call raises mRequestId, so this response is
        // then dropped.
        final int requestId = ++mRequestId;

        //组合参数
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("r", "jointnew/bflist");
        urlParams.put("page", "" + mPage);

        //body
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("start_time", startTime);
        bodyParams.put("end_time", endTime);
        bodyParams.put("doctor_names", names);
        bodyParams.put("status", status);
        bodyParams.put("type_id", typeID);
        bodyParams.put("start_time_operation", shoushuTime0);
        bodyParams.put("end_time_operation", shoushuTime1);

        SimpleTextRequest stRequest = new SimpleTextRequest();
        stRequest.get(urlParams, bodyParams, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                // The helper receives the page that failed. mPage then steps back so the next
                // load-more asks for that page again; page 1 stays 1.
                CommonMethod.autoLoadMoreHandleJsonEncode(jsonEncode, refreshLayout, mAdapter, mPage);
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }

                // 0 = 刷新成功
                refreshLayout.refreshFinish(0);

                Gson gson = new Gson();
                ModelResult newData = gson.fromJson(result, ModelResult.class);
                // If parsing yields null or no list, the list keeps its current rows.
                if (newData != null && newData.list != null) {
                    // Page 1 replaces the rows, and later pages append, so page 2's rows follow
                    // page 1's.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(newData.list);
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }

    /**
     * Gson fills these fields by name from each item of the response list, so renaming a field
     * breaks its mapping.
     */
    private class ModelComplication {
        String bf_info;
        String name;
        int id;
        String age;

        String doc;
        int doc_id;

        String type;

        String side;

        //性别
        String sex;
    }

    /**
     * Wraps the response; only its list key is read.
     */
    private class ModelResult {
        ArrayList<ModelComplication> list;
    }

    private class AdapterComplication extends BaseAutoLoadMoreAdapter<ModelComplication> {

        public AdapterComplication(Context context, WrapRecyclerView recyclerView, ArrayList<ModelComplication> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new ComplicationViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_joint_sta_complication, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // measure(0, 0) passes unspecified specs, so the height returned is the row's natural
            // height.
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseholder, int position) {
            ComplicationViewHolder holder = (ComplicationViewHolder) baseholder;

            ModelComplication data = mData.get(position);
            if (data != null) {
                holder.tv_name.setText(data.name);
                holder.tv_gender.setText(data.sex);
                holder.tv_age.setText(data.age);
                holder.tv_side.setText(data.side);
                holder.tv_type.setText(data.type);
                holder.tv_complication.setText(data.bf_info);
            }
        }

        private class ComplicationViewHolder extends BaseViewHolder {

            TextView tv_name;
            TextView tv_gender;
            TextView tv_age;
            TextView tv_side;
            TextView tv_type;
            TextView tv_complication;


            public ComplicationViewHolder(View v) {
                super(v);
                tv_name = (TextView)v.findViewById(R.id.tv_name);
                tv_gender = (TextView)v.findViewById(R.id.tv_gender);
                tv_age = (TextView)v.findViewById(R.id.tv_age);
                tv_side = (TextView)v.findViewById(R.id.tv_side);
                tv_type = (TextView)v.findViewById(R.id.tv_type);
                tv_complication = (TextView)v.findViewById(R.id.tv_complication);
            }
        }
    }
}
