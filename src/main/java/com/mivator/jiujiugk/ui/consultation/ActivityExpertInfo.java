/*
 * Shows one expert's profile and lets the user book a consultation with them. onCreate registers a
 * receiver for the order-success broadcast, reads the expert, order, id and type extras, builds
 * the views and calls loadData. If a parcelled expert was passed, its header is shown at once;
 * otherwise setExpertInfo runs when the subscribe/details response arrives. After layout the info
 * panel fades and slides in, and the end of that animation starts the booking button's two-step
 * zoom. Tapping the button opens the order form with the price chosen by mType, and an
 * order-success broadcast finishes this screen.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelExpert;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.MyAnimationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 专家详情（整合了无预约和已预约的信息）
 */
public class ActivityExpertInfo extends BaseActivity implements View.OnClickListener {
    private ModelExpert mExpert;
    private ModelAdvisoryOrder mOrder;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_job;
    private TextView tv_hospital;
    private TextView tv_department;
    private TextView tv_price;
    private LinearLayout ll_info;
    private LinearLayout ll_ok;

    /**
     * Set to -1 when no id was passed, in which case onCreate shows an error instead of loading,
     * unless a parcelled expert was given.
     */
    private int mExpertId;
    /**
     * 0 selects the surgery price and booking kind, and 1 the face price. Any other value shows
     * the face price and makes the booking button do nothing.
     */
    private int mType;
    private MyBroadcastReceiver myBroadcastReceiver;

    private LinearLayout ll_top;
    private TextView mtv_goodAt, mtv_experence, mtv_extra;

    /**
     * Passes only the id and type, so the opened screen has no parcelled expert and fills its
     * header from the network result.
     */
    public static void startActivityExpertInfo(Context context, int expertId, int type) {
        Intent intent = new Intent(context, ActivityExpertInfo.class);
        intent.putExtra("expert_id", expertId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("专家详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_info);
        // Registered before the views are built so that a booking completed from the order form
        // closes this screen; onDestroy unregisters it.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivator.jiujiugk.ORDER_SUCCESS");
        registerReceiver(myBroadcastReceiver, filter);
        mExpert = getIntent().getParcelableExtra("expert");
        mOrder = getIntent().getParcelableExtra("order");
        mExpertId = getIntent().getIntExtra("expert_id", -1);
        mType = getIntent().getIntExtra("type", 0);

        initView();

        // Both load branches make the same call, because loadData itself tells the two cases apart
        // by whether mExpert is set.
        if (mExpert != null) { //无预约
            loadData();
        } else if (mExpertId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家信息失败，请返回重试");
        } else {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_department = (TextView) findViewById(R.id.tv_department);
        mtv_extra = (TextView) findViewById(R.id.tv_extra);
        iv_avatar = (ImageView) findViewById(R.id.iv_info_avatar);
        tv_price = (TextView) findViewById(R.id.tv_price);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
        // The booking button and the avatar start hidden and become visible only as their entry
        // animations begin.
        ll_ok.setVisibility(View.INVISIBLE);
        ll_ok.setOnClickListener(this);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        iv_avatar.setVisibility(View.INVISIBLE);
        mtv_goodAt = (TextView) findViewById(R.id.tv_good_at);
        mtv_experence = (TextView) findViewById(R.id.tv_experience);
        mtv_goodAt.setText(getText(R.string.loading));
        mtv_experence.setText(getText(R.string.loading));

        // Posted so the panel animation starts after the first layout pass, once ll_info has been
        // measured.
        ll_top.post(new Runnable() {
            @Override
            public void run() {
                startExpertInfoAnimation();
            }
        });
        // With a parcelled expert the header can be filled now; otherwise loadData fills it after
        // the response.
        if (mExpert != null) {
            setExpertInfo();
        }
    }

    private void setExpertInfo() {
        GlideImageLoader.getInstance().displayCircleImage(mContext, mExpert.getAvatar(), iv_avatar);
        // Posted so the avatar's fade and slide start after layout; both animations in the set run
        // together.
        iv_avatar.post(new Runnable() {
            @Override
            public void run() {
                iv_avatar.setVisibility(View.VISIBLE);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(MyAnimationUtils.moveAnimation(0, 0, 1, 0, 500, null));
                animationSet.addAnimation(MyAnimationUtils.alphaAnimation(0, 1, 500));
                iv_avatar.startAnimation(animationSet);
            }
        });

        tv_name.setText(mExpert.getRealname());
        tv_job.setText(mExpert.getJob());
        tv_hospital.setText(mExpert.getHospital());
        tv_department.setText(mExpert.getHospital_department());
        // Type 0 shows the surgery price and any other type shows the face price, e.g. a face
        // price of 200 reads "200 元/次".
        if (mType == 0) {
            tv_price.setText(mExpert.getSurgery_price() + " 元/次");
        } else {
            tv_price.setText(mExpert.getFace_price() + " 元/次");
        }

        // Replaces the fixed title set in initTitle with the expert's name.
        setTitleCenterText(mExpert.getRealname());
    }

    /**
     * Lowers both text views' size by one pixel at a time until textView fits on one line. Each
     * step is re-posted so that getLineCount reflects the new size after layout.
     */
    private void setOneLineTextView(final TextView textView, final TextView tv_department) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() > 1) {
                    float size = textView.getTextSize();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 1); //减小字体
                    tv_department.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 1); //减小字体
                    setOneLineTextView(textView, tv_department); //递归调用
                }
            }
        });
    }

    private void startExpertInfoAnimation() {
        ll_info.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = MyAnimationUtils.alphaAnimation(0.0f, 1.0f, 800);
        animation.setFillAfter(true);//动画不退回原位
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Chaining here makes the booking button appear only after the info panel has finished
            // fading in.
            @Override
            public void onAnimationEnd(Animation animation) {
                startOkBtnAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(MyAnimationUtils.moveAnimation(0, 0, 2, 0, 800, null));
        animationSet.addAnimation(animation);
        ll_info.startAnimation(animationSet);
    }

    private void startOkBtnAnimation() {
        ll_ok.setVisibility(View.VISIBLE);
        // The end listener of the first zoom starts the second, so the button scales up in two
        // stages.
        final Animation animation1 = MyAnimationUtils.zoomAnimation(0.3f, 0.3f, 0.0f, 1.0f, 300, null);
        final Animation animation2 = MyAnimationUtils.zoomAnimation(0.3f, 1.0f, 1.0f, 1.0f, 300, null);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_ok.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_ok.setVisibility(View.VISIBLE);
        ll_ok.startAnimation(animation1);
    }

    /**
     * Takes the expert id from the parcelled expert if one is present, else from the extra, and
     * fetches subscribe/details. On success the parsed response replaces mExpert; setExpertInfo is
     * called only in the no-parcel case, because otherwise the header was already filled. The
     * speciality, experience and extra texts are filled in both cases. On failure only the
     * speciality and experience fields show the error text.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        int expertId = 0;
        if (mExpert != null) {
            expertId = mExpert.getExpert_id();
        } else {
            expertId = mExpertId;
        }
        params.put("expert_id", "" + expertId);
        new SimpleTextRequest().execute("subscribe/details", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (mExpert != null) {//无预约
                    mExpert = new Gson().fromJson(result, ModelExpert.class);
                    mtv_goodAt.setText(mExpert.getSpeciality());
                    mtv_experence.setText(mExpert.getWork_experience());
                    // Appends extra2 on its own line only when it is non-empty, so extra "A" and
                    // extra2 "B" give "A\nB".
                    if (!TextUtils.isEmpty(mExpert.getExtra2())) {
                        mtv_extra.setText(mExpert.getExtra() + "\n" + mExpert.getExtra2());
                    } else {
                        mtv_extra.setText(mExpert.getExtra());
                    }
                } else {
                    mExpert = new Gson().fromJson(result, ModelExpert.class);
                    setExpertInfo();
                    mtv_goodAt.setText(mExpert.getSpeciality());
                    mtv_experence.setText(mExpert.getWork_experience());
                    if (!TextUtils.isEmpty(mExpert.getExtra2())) {
                        mtv_extra.setText(mExpert.getExtra() + "\n" + mExpert.getExtra2());
                    } else {
                        mtv_extra.setText(mExpert.getExtra());
                    }
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mtv_goodAt.setText(getText(R.string.get_data_error));
                mtv_experence.setText(getText(R.string.get_data_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ok: {
                //预约
                if (mExpert == null) {
                    // Ignores taps before any expert data exists, for example while the first load
                    // is still pending without a parcelled expert.
                    break;
                }
                // Compares the signed-in user's id with the expert id so that a user cannot book
                // themselves; the else branch shows a toast instead.
                if (CommonField.user.getUser_id() != mExpert.getExpert_id()) {
                    switch (mType) {
                        case 0:
                            // Type 0 books at the surgery price and forwards mOrder, while type 1
                            // uses the face price and passes no order.
                            ActivityOrderExpertForm.startActivityOrderExpertForm(mContext, mExpert.getExpert_id(), mExpert.getRealname(), mExpert.getSurgery_price(), 0, mOrder);
                            break;
                        case 1:
                            Log.d("test", "onClick: " + mExpert.getFace_price());
                            ActivityOrderExpertForm.startActivityOrderExpertForm(mContext, mExpert.getExpert_id(), mExpert.getRealname(), mExpert.getFace_price(), 1, null);
                            break;
                    }
                } else {
                    CommonMethod.showToast(mContext, "您不能预约自己");
                }
                break;
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closes this screen when the booking succeeds, so returning from the form skips past
            // it.
            if ("com.mivator.jiujiugk.ORDER_SUCCESS".equals(action)) { //预约成功
                ActivityExpertInfo.this.finish();
            }
        }
    }
}
