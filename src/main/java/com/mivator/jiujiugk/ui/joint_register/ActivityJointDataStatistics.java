/*
 * Shows the joint data statistics page: a total count, counts and percentages for the kuan, xi and
 * gu types fetched once from "jointdata/admin", and rows that open more detailed statistics
 * screens. CommonField.user.getIs_joint_reviewer() decides which rows are shown and where
 * ll_sta_jiati leads. For a value of 1 it opens ActivityJointDataStaProsthesis; for any other
 * value it goes through onClick to ActivityJointDataStaInfo with type 4. That shared onClick turns
 * each clicked row id into a type number and passes it as the "type" extra.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.MyAnimationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.text.DecimalFormat;

public class ActivityJointDataStatistics extends BaseActivity implements View.OnClickListener {

    private TextView                    mtv_allCount;
    private TextView                    mtv_allText;
    private TextView                    mtv_count_kuan;
    private TextView                    mtv_count_xi;
    private TextView                    mtv_count_gu;
    private TextView                    mtv_perc_kuan;
    private TextView                    mtv_perc_xi;
    private TextView                    mtv_perc_gu;
    private LinearLayout                mll_allCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_joint_statistics);
        initView();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("人工关节数据统计");
    }

    private void initView() {
        mll_allCount = (LinearLayout) findViewById(R.id.ll_statistics_all);
        // Kept invisible until loadData shows it and starts its entry animation.
        mll_allCount.setVisibility(View.INVISIBLE);
        mll_allCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the total row opens the all-statistics screen only when the reviewer
                // flag is 1; for anyone else it does nothing.
                if (1 == CommonField.user.getIs_joint_reviewer()) {
                    startActivity(new Intent(mContext, ActivityAllAndJointReplaceStatistics.class));
                }
            }
        });
        mtv_allCount = (TextView) findViewById(R.id.tv_statistics_all);
        mtv_allText = (TextView) findViewById(R.id.tv_statistics_all_text);
        mtv_count_kuan = (TextView) findViewById(R.id.tv_count_kuan);
        mtv_count_xi = (TextView) findViewById(R.id.tv_count_xi);
        mtv_count_gu = (TextView) findViewById(R.id.tv_count_gu);
        mtv_perc_kuan = (TextView) findViewById(R.id.tv_percentage_kuan);
        mtv_perc_xi = (TextView) findViewById(R.id.tv_percentage_xi);
        mtv_perc_gu = (TextView) findViewById(R.id.tv_percentage_gu);

        // Reviewers get the complication and all-statistics rows, and their jiati row opens
        // ActivityJointDataStaProsthesis directly.
        if (1 == CommonField.user.getIs_joint_reviewer()) {
            findViewById(R.id.ll_all_sta).setVisibility(View.VISIBLE);
            findViewById(R.id.v_all_sta).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sta_complication).setVisibility(View.VISIBLE);
            findViewById(R.id.v_complication).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_sta_complication).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ActivityJointDataStaComplication.class));
                }
            });
            findViewById(R.id.ll_sta_jiati).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ActivityJointDataStaProsthesis.class));
                }
            });
            findViewById(R.id.ll_all_sta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ActivityAllAndJointReplaceStatistics.class));
                }
            });
        }else{
            findViewById(R.id.ll_sta_complication).setVisibility(View.GONE);
            findViewById(R.id.v_complication).setVisibility(View.GONE);
            findViewById(R.id.ll_all_sta).setVisibility(View.GONE);
            findViewById(R.id.v_all_sta).setVisibility(View.GONE);
            // Without the reviewer flag, the jiati row goes through onClick and opens
            // ActivityJointDataStaInfo with type 4.
            findViewById(R.id.ll_sta_jiati).setOnClickListener(this);
        }


        findViewById(R.id.ll_kuan).setOnClickListener(this);
        findViewById(R.id.ll_xi).setOnClickListener(this);
        findViewById(R.id.ll_gu).setOnClickListener(this);

        findViewById(R.id.ll_sta_zhixue).setOnClickListener(this);
        findViewById(R.id.ll_sta_mazui).setOnClickListener(this);
        findViewById(R.id.ll_sta_asa).setOnClickListener(this);

        // The data is requested only once, when the view is created; this page has no refresh
        // path.
        loadData();
    }

    private void loadData(){
        mll_allCount.setVisibility(View.VISIBLE);
        // The true argument makes the move and the 500 ms fade from transparent to opaque share
        // one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(MyAnimationUtils.moveAnimation(0f, 0f, 0.5f, 0,
                        600, null));
        animationSet.addAnimation(MyAnimationUtils.alphaAnimation(0f, 1f, 500));

        mll_allCount.startAnimation(animationSet);
        startAnim();

        // Sent with no parameters. Only a non-empty result is parsed, and there is no failure
        // callback, so on failure the labels keep their layout text.
        new SimpleTextRequest().execute("jointdata/admin",null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    ModelJointData modelJointData = new Gson().fromJson(result,ModelJointData.class);
                    handleData(modelJointData);
                }
            }
        });
    }

    private void handleData(ModelJointData modelJointData) {
        // Counts are shown cut to whole numbers. Each percentage is count divided by total times
        // 100 with two decimals; for example, kuan 30 of counts 120 gives "25.00%".
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        mtv_allCount.setText(""+(int)modelJointData.getCounts());
        mtv_count_kuan.setText(""+(int)modelJointData.getKuan());
        mtv_count_gu.setText(""+(int)modelJointData.getGu());
        mtv_count_xi.setText(""+(int)modelJointData.getXi());
        mtv_perc_kuan.setText(decimalFormat.format(modelJointData.getKuan() / modelJointData.getCounts()*100)+"%");
        mtv_perc_xi.setText(decimalFormat.format(modelJointData.getXi() / modelJointData.getCounts()*100)+"%");
        mtv_perc_gu.setText(decimalFormat.format(modelJointData.getGu() / modelJointData.getCounts()*100)+"%");
    }

    @Override
    public void onClick(View v) {
        // Ids not listed keep type 0, the same value ll_kuan uses.
        Intent intent = new Intent(mContext,ActivityJointDataStaInfo.class);
        int type = 0;
        switch (v.getId()){
            case R.id.ll_kuan:
                type = 0;
                break;
            case R.id.ll_xi:
                type = 1;
                break;
            case R.id.ll_gu:
                type = 2;
                break;
            case R.id.ll_sta_zhixue:
                type = 3;
                break;
            case R.id.ll_sta_jiati:
                type = 4;
                break;
            case R.id.ll_sta_mazui:
                type = 5;
                break;
            case R.id.ll_sta_asa:
                type = 6;
                break;
        }

        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * Staggers the total and its label: the number moves for 800 ms and the text for 700 ms, and
     * both fade in over 1000 ms.
     */
    private void startAnim() {
        AnimationSet animationSetRight = new AnimationSet(true);
        animationSetRight.addAnimation(MyAnimationUtils.moveAnimation(0f, 0f, 1.5f, 0, 700, null));
        animationSetRight.addAnimation(MyAnimationUtils.alphaAnimation(0f, 1f, 1000));

        AnimationSet animationSetLeft = new AnimationSet(true);
        animationSetLeft.addAnimation(MyAnimationUtils.moveAnimation(0f, 0f, 2f, 0, 800, null));
        animationSetLeft.addAnimation(MyAnimationUtils.alphaAnimation(0f, 1f, 1000));

        mtv_allCount.startAnimation(animationSetLeft);
        mtv_allText.startAnimation(animationSetRight);

    }

    /**
     * Gson target for "jointdata/admin"; field names must match the JSON keys. The fields are
     * floats, so the percentages use float division rather than integer division.
     */
    private class ModelJointData{
        float counts;
        float kuan;
        float xi;
        float gu;

        public float getCounts() {
            return counts;
        }

        public float getKuan() {
            return kuan;
        }

        public float getXi() {
            return xi;
        }

        public float getGu() {
            return gu;
        }
    }
}
