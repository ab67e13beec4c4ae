/*
 * Shows a pull-to-refresh list of prosthesis brand statistics from the "jointnew/jiatibrand"
 * endpoint, with a list header that shows the active search filters. Filters picked in the option
 * panel of ActivitySearchDoctorBase arrive through the listener registered in initView.
 * onOptionSelected shows them in the header, turns them into comma-separated strings and passes
 * them to loadData. loadData stores every filter string in fields before it sends the request, so
 * a later pull-down refresh replays the same query. initView must run before any loadData call,
 * because the response callback writes into the list, adapter and refresh layout that initView
 * creates.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJointDataInfo;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelSearchDoctorName;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityJointDataStaProsthesis extends ActivitySearchDoctorBase {
    /**
     * Backing list shared with mJointDataAdapter; each successful response clears and refills it
     * in place, so the adapter keeps working on the same reference.
     */
    private ArrayList<ModelJointDataInfo>         mJointDataList;
    private AdapterJointStaProsthesis             mJointDataAdapter;
    private LinearLayout                          mll_search_time;
    private LinearLayout                          mll_search_medicalstate;
    private LinearLayout                          mll_search_doctor;
    private LinearLayout                          mll_selectedType;
    private TextView                              tv_search_time;
    private PullToRefreshLayout                   refreshLayout;
    /**
     * The mSearch_* fields and mSearchType hold the last query exactly as it was sent, including
     * any " 23:59:59" suffix on the end time, so onRefresh can resend it unchanged.
     */
    private String                                mSearch_StartTime;
    private String                                mSearch_EndTime;
    private String                                mSearch_DoctorNames;
    private String                                mSearch_MedicalState;
    private TextView                              tv_state0;
    private TextView                              tv_state1;
    private TextView                              tv_state2;
    private TextView                              tv_state3;
    private String                                mSearchType;
    /**
     * Read-only grid of the chosen doctors, built over the base class's mSelectedDoctorList rather
     * than over a list of its own.
     */
    private ActivitySearchDoctorBase.AdapterSearchDoctor mAdapterSelectedDoctor;
    private LinearLayout                          mllShoushuTime;
    private String                                mSearch_ssEndTime;
    private String                                mSearch_ssStartTime;
    private TextView      tvShoushuTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_data_sta_prosthesis);
        initView();

        // First load with no time, operation-time or doctor filter, all four states "0,1,2,3" and
        // an empty type; these values match the defaults that initView puts in the fields.
        loadData("", "", "", "", "", "0,1,2,3", "");
        setTitleCenterText("假体品牌统计");
    }

    private void initView() {
        // These defaults are what onRefresh sends if the user pulls down before loadData has
        // stored anything else.
        mSearch_StartTime = "";
        mSearch_EndTime = "";
        mSearch_DoctorNames = "";
        mSearch_MedicalState = "0,1,2,3";
        mSearchType = "";
        mSearch_ssStartTime = "";
        mSearch_ssEndTime = "";

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_prosthesis);
        mJointDataList = new ArrayList<>();
        mJointDataAdapter = new AdapterJointStaProsthesis(mContext, mJointDataList);
        PullableListView listView = (PullableListView) findViewById(R.id.lv_prosthesis);
        listView.setAdapter(mJointDataAdapter);

        View headerView = getLayoutInflater().inflate(R.layout.header_jointdatasta_search, null);
        initSearchView(headerView);
        listView.addHeaderView(headerView);

        // Only pull-down refresh is used; the whole result arrives in one response, so onLoadMore
        // does nothing.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resends the stored filters. The end time already carries its suffix from
                // onOptionSelected, so it is not appended a second time here.
                loadData(mSearch_StartTime, mSearch_EndTime,mSearch_ssStartTime,mSearch_ssEndTime, mSearch_DoctorNames,
                                mSearch_MedicalState, mSearchType);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        // Every choice confirmed in the base class's search panel goes through onOptionSelected,
        // which updates the header and reloads.
        setOnSearchOptionSelectedListener(new OnSearchOptionSelectedListener() {
            @Override
            public void onSelected(String startTime, String endTime,String ssStartTime,String ssEndTime, ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                   ArrayList<Integer> medicalState, ArrayList<String> mSelectedType) {
                onOptionSelected(startTime, endTime,ssStartTime,ssEndTime, selectedDoctorList, medicalState, mSelectedType);
            }
        });
    }

    private void initSearchView(View headerView) {
        headerView.findViewById(R.id.ll_sta_title).setVisibility(View.VISIBLE);
        mll_search_time = (LinearLayout) headerView.findViewById(R.id.ll_search_time);
        mllShoushuTime = (LinearLayout) headerView.findViewById(R.id.ll_shoushu_time);
        mll_search_medicalstate = (LinearLayout) headerView.findViewById(R.id.ll_search_medicalstate);
        mll_search_doctor = (LinearLayout) headerView.findViewById(R.id.ll_search_doctor);

        ImageView iv_down = (ImageView) headerView.findViewById(R.id.iv_down);
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option panel views belong to the base class; a click that comes before they
                // exist is ignored.
                if (mll_optionBg == null || mll_option == null)
                    return;
                if (mll_optionBg.getVisibility() == View.GONE) {// 弹出展开动画
                    mll_optionBg.setVisibility(View.VISIBLE);
                    // Slides the panel from one full height above its place down to its place over
                    // 300 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                                    Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(300);
                    mll_option.startAnimation(translateAnimation);

                    // Doctor names are fetched only when the panel opens while the name list is
                    // still empty, so later openings reuse the list.
                    if (mSearchDoctorNameList.size()<=0) {
                        loadSearchDoctor();
                    }
                } else {
                    hideSearchView();
                }
            }
        });

        mll_search_medicalstate.setVisibility(View.VISIBLE);
        mll_selectedType = (LinearLayout) headerView.findViewById(R.id.ll_selected_type);
        mll_selectedType.setVisibility(View.VISIBLE);
        tv_state0 = (TextView) headerView.findViewById(R.id.tv_medicalstate0);
        tv_state1 = (TextView) headerView.findViewById(R.id.tv_medicalstate1);
        tv_state2 = (TextView) headerView.findViewById(R.id.tv_medicalstate2);
        tv_state3 = (TextView) headerView.findViewById(R.id.tv_medicalstate3);
        tv_search_time = (TextView) headerView.findViewById(R.id.tv_search_time);

        // All four state labels start selected and visible, which matches the default state filter
        // "0,1,2,3".
        tv_state0.setSelected(true);
        tv_state1.setSelected(true);
        tv_state2.setSelected(true);
        tv_state3.setSelected(true);
        tv_search_time.setSelected(true);

        tvShoushuTime = ((TextView) headerView.findViewById(R.id.tv_shoushu_time));

        RecyclerView rv_selectedDoctor = (RecyclerView) headerView.findViewById(R.id.rv_selected_doctor);
        // Three columns. ForbidScrollGridLayoutManager stops the grid from scrolling inside the
        // list header.
        rv_selectedDoctor.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mAdapterSelectedDoctor = new ActivitySearchDoctorBase.AdapterSearchDoctor(mContext, mSelectedDoctorList);
        mAdapterSelectedDoctor.setIsSelectable(false);
        rv_selectedDoctor.setAdapter(mAdapterSelectedDoctor);
    }

    /**
     * Each list is joined with commas in its own order, so doctors A and B give "A,B" and states
     * [0,2] give "0,2". A null list leaves its header row as it was and sends an empty string for
     * that filter.
     */
    private void onOptionSelected(String startTime, String endTime, String ssStartTime, String ssEndTime, ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                  ArrayList<Integer> medicalState, ArrayList<String> mSelectedType) {
        // The row hides only when both ends are empty. If just one end is set, the other side of "
        // ~ " stays blank.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            mll_search_time.setVisibility(View.GONE);
        } else {
            mll_search_time.setVisibility(View.VISIBLE);
            tv_search_time.setText(startTime + " ~ " + endTime);
        }

        if (TextUtils.isEmpty(ssStartTime) && TextUtils.isEmpty(ssEndTime)) {
            mllShoushuTime.setVisibility(View.GONE);
        } else {
            mllShoushuTime.setVisibility(View.VISIBLE);
            tvShoushuTime.setText(ssStartTime + " ~ " + ssEndTime);
        }

        StringBuilder searchDoctors = new StringBuilder();
        StringBuilder searchState = new StringBuilder();
        StringBuilder searchType = new StringBuilder();
        if (selectedDoctorList != null) {
            if (selectedDoctorList.size() > 0) {
                mll_search_doctor.setVisibility(View.VISIBLE);
            } else {
                mll_search_doctor.setVisibility(View.GONE);
            }
            // The grid reads mSelectedDoctorList from the base class, not this parameter, so it is
            // only told to redraw here.
            mAdapterSelectedDoctor.notifyDataSetChanged();
            for (int i=0;i<selectedDoctorList.size();i++) {
                ModelSearchDoctorName modelSearchDoctorName = selectedDoctorList.get(i);
                if (i==0) {
                    searchDoctors.append(modelSearchDoctorName.getName());
                }else {
                    searchDoctors.append("," + modelSearchDoctorName.getName());
                }
            }
        }

        if (medicalState != null) {
            if (medicalState.size() > 0) {
                mll_search_medicalstate.setVisibility(View.VISIBLE);
            } else {
                mll_search_medicalstate.setVisibility(View.GONE);
            }
            // Shows only the state labels whose numbers are in the list.
            handlerMedicalState(medicalState);

            for (int i = 0; i < medicalState.size(); i++) {
                int state = medicalState.get(i);
                if (i == 0)
                    searchState.append(state);
                else
                    searchState.append(","+state);
            }
        }

        if (mSelectedType != null) {
            if (mSelectedType.size() > 0) {
                mll_selectedType.setVisibility(View.VISIBLE);
                // Each type label's visibility depends only on whether its string is somewhere in
                // the list, not on its position.
                if (mSelectedType.indexOf("髋") >= 0) {
                    findViewById(R.id.tv_kuan).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.tv_kuan).setVisibility(View.GONE);

                if (mSelectedType.indexOf("膝") >= 0) {
                    findViewById(R.id.tv_xi).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.tv_xi).setVisibility(View.GONE);

                if (mSelectedType.indexOf("股") >= 0) {
                    findViewById(R.id.tv_gu).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.tv_gu).setVisibility(View.GONE);

                // Maps "髋", "膝" and "股" to 1, 2 and 3 and joins them with commas in list order;
                // for example, ["膝","髋"] gives "2,1".
                for (int i = 0; i < mSelectedType.size(); i++) {
                    String type = mSelectedType.get(i);
                    if (i == 0) {
                        if ("髋".equals(type))
                            searchType.append("1");
                        else if ("膝".equals(type))
                            searchType.append("2");
                        else if ("股".equals(type))
                            searchType.append("3");
                    } else {
                        if ("髋".equals(type))
                            searchType.append(",1");
                        else if ("膝".equals(type))
                            searchType.append(",2");
                        else if ("股".equals(type))
                            searchType.append(",3");
                    }
                }
            } else {
                mll_selectedType.setVisibility(View.GONE);
                // An empty type list sends "0", but a null list sends an empty string.
                searchType.append("0");
            }
        }

        // Only the first end time gets " 23:59:59", so that range runs to the end of its last day;
        // an empty end time stays empty, and the operation end time is sent as given.
        loadData(startTime, TextUtils.isEmpty(endTime)?endTime:endTime+" 23:59:59", ssStartTime, ssEndTime,searchDoctors.toString(), searchState.toString(), searchType.toString());
    }

    /**
     * Hides all four labels, then shows each one whose number is in the list. Numbers outside 0 to
     * 3 match no case and are ignored.
     */
    private void handlerMedicalState(ArrayList<Integer> medicalState) {
        tv_state0.setVisibility(View.GONE);
        tv_state1.setVisibility(View.GONE);
        tv_state2.setVisibility(View.GONE);
        tv_state3.setVisibility(View.GONE);
        for (int state : medicalState) {
            switch (state) {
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
     * Stores the filters before the request, so they stay even if it fails, and the next refresh
     * retries the same query. The map keys are the request parameter names.
     */
    private void loadData(String startTime, String endTime, String ssStartTime, String ssEndTime, String searchDoctors, String searchState, String
                    searchType) {
        mSearch_StartTime = startTime;
        mSearch_EndTime = endTime;
        mSearch_DoctorNames = searchDoctors;
        mSearch_MedicalState = searchState;
        mSearchType = searchType;
        mSearch_ssStartTime = ssStartTime;
        mSearch_ssEndTime = ssEndTime;
        HashMap<String, String> map = new HashMap<>();
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        map.put("doctor_names", searchDoctors);
        map.put("status", searchState);
        map.put("type_id", searchType);
        map.put("start_time_operation",ssStartTime);
        map.put("end_time_operation",ssEndTime);
        new SimpleTextRequest().execute("jointnew/jiatibrand", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The "info" array is returned by getDate. A response without it ends the refresh as
                // failed, and the old list stays on screen.
                ModelListJointDataInfo modelResult = new Gson().fromJson(result, ModelListJointDataInfo.class);
                if (modelResult == null || modelResult.getDate() == null) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    return;
                }
                // The list is replaced in place only after the response has parsed and contains
                // the "info" array.
                mJointDataList.clear();
                mJointDataList.addAll(modelResult.getDate());
                if (modelResult.getDate().size() > 0) {
                    // The adapter's total is taken from getNumber of the first entry. An empty
                    // result keeps whatever total was set before.
                    mJointDataAdapter.setAllCount(modelResult.getDate().get(0).getNumber());
                }
                mJointDataAdapter.notifyDataSetChanged();
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    /**
     * Gson target for the response. The field name info must match the JSON key; getDate only
     * returns it.
     */
    private class ModelListJointDataInfo {
        ArrayList<ModelJointDataInfo> info;

        public ArrayList<ModelJointDataInfo> getDate() {
            return info;
        }
    }
}
