/*
 * Shows one follow-up record: a header with patient details above a list of follow-up periods. The
 * record first comes from the parcelable "medical" extra and is drawn at once by setData. Each
 * onResume and pull-down then reloads it from "wcsystem/plandynamic" and redraws it. mMedical is
 * shared by the title icon, which forwards completed periods to ActivityAdverseEventList, by row
 * taps, which open an encoded share URL in ActivityWebView, and by the basic-info button.
 * mFollowUpList is the list instance the adapter displays.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUp;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 随访数据详情   不良事件
 */
public class ActivityFollowUpInfo extends BaseActivity implements View.OnClickListener {

    /**
     * ActivityPatientInfo receives the record under the same literal "medical".
     */
    public static final String MEDICAL = "medical"; //病历实体类

    /**
     * This is -1 when the record is missing, and setData writes it back into every record it
     * draws.
     */
    private int mMedicalId;
    private ModelFollowUpMedical mMedical;

    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelFollowUp> mFollowUpList;
    private AdapterFollowUp mAdapter;

    private TextView mtv_num;
    private TextView mtv_name;
    private TextView mtv_phone;
    private TextView mtv_sex;
    private TextView mtv_age;
    private TextView mtv_bmi;
    private TextView mtv_treatment;

    /**
     * The value comes from the most recently drawn record and is what the dial button puts after
     * "tel:".
     */
    private String phoneNum;

    @Override
    protected void initTitle() {
        setTitleCenterText("随访详情");
        setTitleRightIcon0(R.mipmap.ic_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only periods with the_over equal to 1 are passed on; for example, periods marked
                // 0, 1, 1 pass two.
                ArrayList<ModelFollowUp> mList = new ArrayList<>();
                if (mMedical != null && mMedical.getDatas() != null) {
                    for (ModelFollowUp followUp : mMedical.getDatas()) {
                        if (followUp.getThe_over() == 1) {
                            mList.add(followUp);
                        }
                    }
                }

                // With no completed period, or no record at all, only a toast appears and nothing
                // is opened.
                if (mList.size() <= 0) {
                    CommonMethod.showToast(mContext, "请先完成一个随访，再添加不良事件");
                } else {
                    Intent intent = new Intent(mContext, ActivityAdverseEventList.class);
                    // The id read here is the one setData forced to mMedicalId, not any id from
                    // the server response.
                    intent.putExtra("id", mMedical.getWc_user_id());
                    intent.putExtra(ActivityAdverseEventList.MEDICAL_PERIODS, mList);
                    mContext.startActivity(intent);

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void initView() {
        mMedical = (ModelFollowUpMedical) getIntent().getParcelableExtra(MEDICAL);

        // Execution continues past this call, so the rest of initView must handle a null mMedical:
        // the id becomes -1 and setData skips drawing.
        if (mMedical == null || mMedical.getWc_user_id() <= 0) {
            CommonMethod.showTransferParameterError(this, "获取病历信息失败，请返回重试");
        }
        mMedicalId = mMedical == null ? -1 : mMedical.getWc_user_id();

        // The header is inflated without a parent and attached to the recycler view after the
        // adapter is set.
        View headerView = getLayoutInflater().inflate(R.layout.header_follow_up_info, null);
        initHeaderView(headerView);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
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

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        mFollowUpList = new ArrayList<>();
        mAdapter = new AdapterFollowUp(mContext, recyclerView, mFollowUpList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addHeaderView(headerView);

        mAdapter.setOnFollowUpItemClickListener(new AdapterFollowUp.OnFollowUpItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The check guards against positions outside mFollowUpList before a share URL is
                // built from that period.
                if (position > -1 && position < mFollowUpList.size()) {
                    ActivityWebView.startActivityWebView(mContext,
                            getFollowUpUrl(mFollowUpList.get(position)), mMedical.getShare_title(), mMedical.getShare_img());
                }
            }
        });

        // The extra is drawn immediately, so the screen has content before the network reply
        // arrives.
        setData(mMedical);
    }

    private void initHeaderView(View headerView) {
        mtv_num = (TextView) headerView.findViewById(R.id.tv_number);
        mtv_name = (TextView) headerView.findViewById(R.id.tv_name);
        mtv_phone = (TextView) headerView.findViewById(R.id.tv_phone);
        mtv_sex = (TextView) headerView.findViewById(R.id.tv_sex);
        mtv_age = (TextView) headerView.findViewById(R.id.tv_age);
        mtv_bmi = (TextView) headerView.findViewById(R.id.tv_bmi);
        mtv_treatment = (TextView) headerView.findViewById(R.id.tv_treatment);

        headerView.findViewById(R.id.ll_phone).setOnClickListener(this);
        headerView.findViewById(R.id.btn_basic_info).setOnClickListener(this);
    }

    private void setData(ModelFollowUpMedical medical) {
        if (medical != null) {
            mAdapter.hideState();
            // The launching id overrides whatever wc_user_id a server response carried, which
            // keeps later requests and the adverse-event screen on the same id.
            medical.setWc_user_id(mMedicalId);
            mAdapter.setMedical(medical);
            phoneNum = medical.getMobile();
            // When the record number is empty, the header keeps its previous or layout text.
            if (!TextUtils.isEmpty(medical.getRecord_id())) {
                mtv_num.setText("病历号: " + medical.getRecord_id());
            }
            mtv_name.setText(medical.getPatient_name());
            mtv_phone.setText("联系方式: " + medical.getMobile());
            // A sex value of 2 shows empty, 0 shows female, and any other value, for example 1,
            // shows male.
            mtv_sex.setText(medical.getSex() == 2 ? "性别: <空>" : (medical.getSex() == 0 ? "性别: 女" : "性别: 男"));
            // An age of zero or less is shown as empty.
            if (medical.getAge() > 0) {
                mtv_age.setText("年龄: " + medical.getAge());
            } else {
                mtv_age.setText("年龄: <空>");
            }
            if (TextUtils.isEmpty(medical.getBmi())) {
                mtv_bmi.setText("BMI: <空>");
            } else {
                mtv_bmi.setText("BMI: " + medical.getBmi());
            }
            mtv_treatment.setText("治疗方式: " + medical.getZl_title());

            // When datas is null the old rows stay. Otherwise each period is given the record's
            // share image and title before being added.
            if (medical.getDatas() != null) {
                mFollowUpList.clear();
                for (ModelFollowUp followUp : medical.getDatas()) {
                    followUp.setShare_img(medical.getShare_img());
                    followUp.setShare_title(medical.getShare_title());
                    mFollowUpList.add(followUp);
                }
                mAdapter.notifyDataChanged();
            }
        }
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("wc_user_id", "" + mMedicalId);

        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("wcsystem/plandynamic", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // This is 1 when no response model exists and 0 when the server sent a message.
                refreshLayout.refreshFinish(modelJsonEncode == null ? 1 : 0);
                CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.get_data_error) : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // The full response body is logged under the tag "test".
                Log.d("test", "onResultSuccess: " + result);
                // The refresh ends before parsing. Gson returns null for an empty body, which
                // keeps the current mMedical and makes setData do nothing.
                refreshLayout.refreshFinish(0);
                ModelFollowUpMedical medical = new Gson().fromJson(result, ModelFollowUpMedical.class);
                // A null parse keeps the earlier record for the title and basic-info buttons, and
                // setData(null) then draws nothing.
                if (medical != null) {
                    mMedical = medical;
                }
                setData(medical);
            }
        });

    }

    /**
     * The_over 0 selects the route "wcshare/img" and any other value selects "wcshare/adminlist".
     * The survey id is wrapped into JSON by concatenation, so 42 gives {"wc_survey_id":42}. That
     * JSON and a fresh iv from CommonMethod.getKeyIV go to ThreeDESUtil.des3EncodeCBC, and
     * HttpUtils.getURL turns r, iv and code into the URL.
     */
    public static String getFollowUpUrl(ModelFollowUp followUp) {
        HashMap<String, String> map = new HashMap<>();
        if (followUp.getThe_over() == 0) {
            map.put("r", "wcshare/img");
        } else {
            map.put("r", "wcshare/adminlist");
        }

        String iv = CommonMethod.getKeyIV();
        String requestJson = "{\"wc_survey_id\":" + followUp.getWc_survey_id() + "}";
        String code = ThreeDESUtil.des3EncodeCBC(iv, requestJson);
        map.put("iv", iv);
        map.put("code", code);

        return HttpUtils.getURL(map);
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, and ActivityPatientInfo is
        // opened with "canedit" false.
        switch (v.getId()) {
            case R.id.ll_phone:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
                break;

            case R.id.btn_basic_info:
                Intent intent1 = new Intent(mContext, ActivityPatientInfo.class);
                intent1.putExtra("medical", mMedical);
                intent1.putExtra("canedit", false);
                startActivity(intent1);
                break;
        }
    }
}
