/*
 * Shows record totals and replacement counts for three categories, kuan, xi and gu, fetched from
 * the "jointnew/jointcounts" endpoint. onCreate binds the views and fires a first request with
 * default filters. After that, the base class's search panel reports the user's choices through a
 * listener into onOptionSelected. That method updates the header rows that show the active
 * filters, joins doctors, states and types into comma-separated strings, and calls loadData again.
 * Each successful response is parsed with Gson into the private model classes at the bottom, and
 * setData writes it into twelve category labels and two grand totals.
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
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelSearchDoctorName;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

//病历总数和关节置换数统计
public class ActivityAllAndJointReplaceStatistics extends ActivitySearchDoctorBase {

    /**
     * Each category row has four labels: "All" shows dan + shuang, computed on the client, "Dan"
     * and "Shuang" show the raw counts, and "Zhihuan" shows num from the response.
     */
    private TextView mtv_kuanAll, mtv_kuanDan, mtv_kuanShuang, mtv_kuanZhihuan;
    private TextView mtv_xiAll, mtv_xiDan, mtv_xiShuang, mtv_xiZhihuan;
    private TextView mtv_guAll, mtv_guDan, mtv_guShuang, mtv_guZhihuan;

    /**
     * Lists mSelectedDoctorList from the base class as read-only chips, so it must be notified
     * after that list changes.
     */
    private AdapterSearchDoctor mAdapterSelectedDoctor;
    /**
     * Header rows that echo the active filters; each is hidden when its filter is empty.
     */
    private LinearLayout mll_search_time, mllShoushuTime,mll_search_medicalstate,mll_search_doctor;
    private TextView tv_search_time,tvShoushuTime,tv_state0,tv_state1,tv_state2,tv_state3;
    private LinearLayout mll_selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById below depends on it.
        setContentView(R.layout.activity_joint_sta_all);
        initView();
        // The first query has no time or doctor filter, asks for all four states as "0,1,2,3" and
        // uses type "0", the same value onOptionSelected sends for an empty type selection.
        loadData("", "", "", "", "", "0,1,2,3", "0");
        setTitleCenterText("病历总数和关节置换数统计");
    }

    private void initView() {
        mtv_kuanAll = (TextView) findViewById(R.id.tv_kuan_all);
        mtv_kuanDan = (TextView) findViewById(R.id.tv_kuan_dan);
        mtv_kuanShuang = (TextView) findViewById(R.id.tv_kuan_shuang);
        mtv_kuanZhihuan = (TextView) findViewById(R.id.tv_kuan_zhihuan);
        mtv_xiAll = (TextView) findViewById(R.id.tv_xi_all);
        mtv_xiDan = (TextView) findViewById(R.id.tv_xi_dan);
        mtv_xiShuang = (TextView) findViewById(R.id.tv_xi_shuang);
        mtv_xiZhihuan = (TextView) findViewById(R.id.tv_xi_zhihuan);
        mtv_guAll = (TextView) findViewById(R.id.tv_gu_all);
        mtv_guDan = (TextView) findViewById(R.id.tv_gu_dan);
        mtv_guShuang = (TextView) findViewById(R.id.tv_gu_shuang);
        mtv_guZhihuan = (TextView) findViewById(R.id.tv_gu_zhihuan);

        initHeaderView();
        // Called when the user confirms the search panel; it forwards all seven filter values
        // unchanged.
        setOnSearchOptionSelectedListener(new OnSearchOptionSelectedListener() {
            @Override
            public void onSelected(String startTime, String endTime, String ssStart, String ssEnd, ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                   ArrayList<Integer> medicalState,ArrayList<String> mSelectedType) {
                onOptionSelected(startTime, endTime, ssStart, ssEnd, selectedDoctorList, medicalState,mSelectedType);
            }
        });
    }

    private void initHeaderView() {
        mll_search_time = ((LinearLayout) findViewById(R.id.ll_search_time));
        mllShoushuTime = ((LinearLayout) findViewById(R.id.ll_shoushu_time));
        mll_search_medicalstate = ((LinearLayout) findViewById(R.id.ll_search_medicalstate));
        mll_search_doctor = (LinearLayout) findViewById(R.id.ll_search_doctor);

        ImageView iv_down = (ImageView) findViewById(R.id.iv_down);
        // Toggles the base class's option panel; it does nothing if either panel view is missing.
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mll_optionBg && null != mll_option) {
                    if (mll_optionBg.getVisibility() == View.GONE) {
                        mll_optionBg.setVisibility(View.VISIBLE);
                        // Slides the panel down from one of its own heights above into place over
                        // 300 ms.
                        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
                        animation.setDuration(300L);
                        mll_option.startAnimation(animation);
                        // The doctor list is fetched lazily, on any opening while it is still
                        // empty, not on screen start.
                        if (mSearchDoctorNameList.size() <= 0) {
                            loadSearchDoctor();
                        }
                    } else {
                        hideSearchView();
                    }
                }
            }
        });
        // The state and type rows are visible from the start; which items inside them show is
        // decided later by handlerMedicalState and onOptionSelected.
        mll_search_medicalstate.setVisibility(View.VISIBLE);
        mll_selectedType = ((LinearLayout) findViewById(R.id.ll_selected_type));
        mll_selectedType.setVisibility(View.VISIBLE);

        tv_state0 = ((TextView) findViewById(R.id.tv_medicalstate0));
        tv_state1 = ((TextView) findViewById(R.id.tv_medicalstate1));
        tv_state2 = ((TextView) findViewById(R.id.tv_medicalstate2));
        tv_state3 = ((TextView) findViewById(R.id.tv_medicalstate3));
        tv_search_time = (TextView) findViewById(R.id.tv_search_time);
        tvShoushuTime = ((TextView) findViewById(R.id.tv_shoushu_time));
        tv_search_time.setSelected(true);

        RecyclerView rv_selectedDoctor = (RecyclerView) findViewById(R.id.rv_selected_doctor);
        // The selected-doctor chips are laid out in a grid of three columns.
        rv_selectedDoctor.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mAdapterSelectedDoctor = new AdapterSearchDoctor(mContext, mSelectedDoctorList);
        // These chips only display the choice; selection happens in the base class's panel.
        mAdapterSelectedDoctor.setIsSelectable(false);
        rv_selectedDoctor.setAdapter(mAdapterSelectedDoctor);
    }

    /**
     * Requires the response to contain info with all three categories, because Gson leaves absent
     * objects null and the field reads below would then throw. Absent int counts default to 0.
     */
    private void setData(ModelResult modelResult) {
        ModelJointSta jointSta = modelResult.info;
        ModelData kuan = jointSta.kuan;
        ModelData xi = jointSta.xi;
        ModelData gu = jointSta.gu;
        // The "all" figure is the sum of both counts, for example dan 4 and shuang 3 give 7.
        int kuanall = kuan.dan + kuan.shuang;
        int xiall = xi.dan + xi.shuang;
        int guall = gu.dan + gu.shuang;

        // Appending "" turns the int into text; passing an int to setText would be read as a
        // string resource id.
        mtv_kuanAll.setText(kuanall + "");
        mtv_kuanDan.setText(kuan.dan + "");
        mtv_kuanShuang.setText(kuan.shuang + "");
        mtv_kuanZhihuan.setText(kuan.num + "");

        mtv_xiAll.setText(xiall + "");
        mtv_xiDan.setText(xi.dan + "");
        mtv_xiShuang.setText(xi.shuang + "");
        mtv_xiZhihuan.setText(xi.num + "");

        mtv_guAll.setText(guall + "");
        mtv_guDan.setText(gu.dan + "");
        mtv_guShuang.setText(gu.shuang + "");
        mtv_guZhihuan.setText(gu.num + "");

        // The two grand totals are looked up on every call rather than kept in fields.
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        TextView tv_zhihuan_all = (TextView) findViewById(R.id.tv_zhihuan_all);
        // Sums the three category totals, for example 7 + 5 + 2 shows 14; the replacement total
        // sums the three num values the same way.
        tv_all.setText((kuanall + xiall + guall) + "");
        tv_zhihuan_all.setText((kuan.num + xi.num + gu.num) + "");
    }

    /**
     * Turns the panel's choices into header display state and into the string parameters loadData
     * sends.
     */
    private void onOptionSelected(String startTime, String endTime, String ssStartTime, String ssEndTime, ArrayList<ModelSearchDoctorName> selectedDoctorList,
                                  ArrayList<Integer> medicalState,ArrayList<String> selectedType) {
        // The row hides only when both ends are empty; with one end set it still shows, for
        // example "start ~ " with nothing after the tilde.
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

        // A builder stays empty when its list is null, so the request then sends "" for that key.
        StringBuilder searchDoctors = new StringBuilder();
        StringBuilder searchState = new StringBuilder();
        StringBuilder searchType = new StringBuilder();

        //选择医生
        if (null != selectedDoctorList) {
            if (selectedDoctorList.size() > 0) {
                mll_search_doctor.setVisibility(View.VISIBLE);
            } else {
                mll_search_doctor.setVisibility(View.GONE);
            }
            // Refreshes the chip grid from the list the adapter was built on, whether or not the
            // list is empty.
            mAdapterSelectedDoctor.notifyDataSetChanged();

            // Joins names with commas and no spaces, for example two doctors give "A,B".
            for (int i = 0; i < selectedDoctorList.size(); i++) {
                ModelSearchDoctorName searchDoctorName = selectedDoctorList.get(i);
                if (i == 0) {
                    searchDoctors.append(searchDoctorName.getName());
                } else {
                    searchDoctors.append("," + searchDoctorName.getName());
                }
            }
        }

        //病历状态
        if (null != medicalState) {
            if(medicalState.size()>0){
                mll_search_medicalstate.setVisibility(View.VISIBLE);
            }else{
                mll_search_medicalstate.setVisibility(View.GONE);
            }
            // Shows exactly the state tags present in the list before the list is serialised.
            handlerMedicalState(medicalState);

            // States serialise the same way, for example [0, 2] gives "0,2"; an empty list sends
            // "", not the "0,1,2,3" used on first load.
            for(int i = 0; i < medicalState.size(); i++){
                int state = medicalState.get(i);
                if(i == 0){
                    searchState.append(state);
                }else{
                    searchState.append("," + state);
                }
            }
        }

        if(null != selectedType){
            if(selectedType.size()>0){
                mll_selectedType.setVisibility(View.VISIBLE);
                // Each category tag is shown only if its label is among the selected types.
                if(selectedType.indexOf("髋") >= 0){
                    findViewById(R.id.tv_kuan).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.tv_kuan).setVisibility(View.GONE);
                }

                if(selectedType.indexOf("膝") >= 0){
                    findViewById(R.id.tv_xi).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.tv_xi).setVisibility(View.GONE);
                }

                if(selectedType.indexOf("股") >= 0){
                    findViewById(R.id.tv_gu).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.tv_gu).setVisibility(View.GONE);
                }

                // Maps the three labels to type ids 1, 2 and 3 in selection order, with commas
                // between them; any other label adds nothing.
                for(int i = 0; i < selectedType.size(); i++){
                    String type = selectedType.get(i);
                    if(i == 0){
                        if("髋".equals(type)){
                            searchType.append("1");
                        }else if("膝".equals(type)){
                            searchType.append("2");
                        }else if("股".equals(type)){
                            searchType.append("3");
                        }
                    }else{
                        if("髋".equals(type)){
                            searchType.append(",1");
                        }else if("膝".equals(type)){
                            searchType.append(",2");
                        }else if("股".equals(type)){
                            searchType.append(",3");
                        }
                    }
                }
            }else{
                mll_selectedType.setVisibility(View.GONE);
                // An empty type selection sends "0", but a null list sends "".
                searchType.append("0");
            }
        }

        // A non-empty end date gets " 23:59:59" appended so the whole last day is included; the
        // operation end time is passed through unchanged.
        loadData(startTime, TextUtils.isEmpty(endTime) ? endTime : endTime + " 23:59:59", ssStartTime, ssEndTime, searchDoctors.toString(), searchState.toString(), searchType.toString());
    }

    /**
     * Hides all four state tags first, so tags from an earlier selection do not linger. Values
     * outside 0 to 3 are ignored and duplicates are harmless.
     */
    private void handlerMedicalState(ArrayList<Integer> medicalState) {
        tv_state0.setVisibility(View.GONE);
        tv_state1.setVisibility(View.GONE);
        tv_state2.setVisibility(View.GONE);
        tv_state3.setVisibility(View.GONE);

        for(int state : medicalState){
            switch (state){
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

    private void loadData(String startTime, String endTime, String ssStart, String ssEnd, String doctorName, String medicalState, String searchType) {
        // The dialog is dismissed in both callbacks, so it closes whether the request fails or
        // succeeds.
        showProgressDialog(getString(R.string.loading));
        // The map keys are the server's parameter names; every key is sent even when its value is
        // empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        map.put("doctor_names", doctorName);
        map.put("status", medicalState);
        map.put("type_id", searchType);
        map.put("start_time_operation", ssStart);
        map.put("end_time_operation", ssEnd);
        new SimpleTextRequest().execute("jointnew/jointcounts", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                dismissProgressDialog();
                // Shows the server's message when a decoded response exists, otherwise the generic
                // load_fail text.
                CommonMethod.showToast(mContext, null == jsonEncode ? getString(R.string.load_fail) : jsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String resultStr) {
                Gson gson = new Gson();
                // Gson returns null for empty input; in that case the views keep their previous
                // numbers but the dialog still closes.
                ModelResult modelResult = gson.fromJson(resultStr, ModelResult.class);
                if (null != modelResult) {
                    setData(modelResult);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Gson fills these private fields by name from the JSON keys info, kuan, xi, gu, dan, shuang
     * and num.
     */
    private class ModelResult {
        private ModelJointSta info;
    }

    private class ModelJointSta {
        private ModelData kuan;
        private ModelData xi;
        private ModelData gu;
    }

    private class ModelData {
        private int dan;
        private int shuang;
        private int num;
    }
}
