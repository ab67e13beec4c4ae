/*
 * Shows a consultation case as up to three tabs: the patient details fragment from the layout, a
 * private RongIM chat with the patient, and a private chat with an expert that exists only when
 * the patient record has a positive expert id. The two chat fragments are created on demand into
 * fragmentLayout1, and opening one chat tab removes the other's fragment, so at most one chat
 * exists at a time and a removed one is rebuilt on return. onCreate reads the "patient" parcel in
 * initData before initView builds the tabs from it, and a functionswitch/switch request then
 * decides whether the title shows a call button for the patient. Outgoing messages carry a JSON
 * extra only while the expert chat exists.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMessageExtra;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.patient.FragmentPatientInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会诊患者资料
 */
public class ActivityConsultationInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Found in the layout under f_info and never replaced; tabs 2 and 3 hide it without a null
     * check, so the layout must declare it.
     */
    private FragmentPatientInfo mFragment1;
    /**
     * Chat with the patient; null until tab 2 first opens, and null again after tab 3 removes it.
     */
    private FragmentConversationBase mFragment2;
    /**
     * Chat with the expert; non-null only from opening tab 3 with a positive expert id until
     * leaving for another tab, which is what MySendMessageListener tests.
     */
    private Fragment mFragment3;
    private FragmentManager mFragmentManager;

    private TextView mTV_patient_info, mTV_consultation, mtv_comm;
    private RelativeLayout mRL_common;
    private View mV_patient_info, mV_consultation, mV_common, mV_comm_point;
    private ViewPager mVP_com_info;


    /**
     * Set from the patient parcel in initData; a value of 0 or below hides the expert tab and
     * makes tab 2 use FragmentConversationEditReport.
     */
    private int mExpert_id;
    private String mExpert_name;
    private int mPatient_id;
    private String mPatient_name;
    private ModelPatient mPatient;

    private FragmentConversationBase mF_consultation;
    /**
     * Last index passed to changeFragment; the call-switch callback reads it to keep the button
     * off the expert tab.
     */
    private int mCurrentPage;
    /**
     * Starting tab from the "target_fragment" extra; defaults to 2, the patient chat.
     */
    private int mTargetFragment;

    private boolean isShowCallPhone;//是否显示拨打电话按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_info);

        // Registered before initView creates any chat fragment, so messages sent from either chat
        // pass through MySendMessageListener.
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());

        initData();
        initView();

        isShowCallPhone = false;
        getIsShowCallPhone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.getInstance().setSendMessageListener(null);
        // The task status is updated on exit only if the patient chat tab is the one selected at
        // that moment.
        if (mRL_common.isSelected()) {
            CommonMethod.updateTaskStatus(mContext, mPatient.getOrder_sn());
        }
    }

    private void initData() {
        //获取数据
        Intent intent = getIntent();
        mPatient = intent.getParcelableExtra("patient");
        // Without a "patient" extra the ids stay 0 and the names null, so the expert tab ends up
        // hidden.
        if (mPatient != null) {
            mPatient_id = mPatient.getPatient_id();
            mPatient_name = mPatient.getRealname();

            mExpert_id = mPatient.getExpert_id();
            mExpert_name = mPatient.getExpert_name();
        }

        //目标页面
        mTargetFragment = intent.getIntExtra("target_fragment", 2);
        //咨询任务内容去除推送标记
        CommonMethod.updateTaskStatus(mContext, mPatient.getOrder_sn());

        cancelNotification();
    }

    private void initView() {
        mTV_patient_info = (TextView) findViewById(R.id.tv_patient_info);
        mRL_common = (RelativeLayout) findViewById(R.id.rl_common);
        mTV_consultation = (TextView) findViewById(R.id.tv_consultation);
        mtv_comm = (TextView) findViewById(R.id.tv_comm);

        mTV_patient_info.setOnClickListener(this);
        mRL_common.setOnClickListener(this);
        mTV_consultation.setOnClickListener(this);
        mV_comm_point = findViewById(R.id.v_comm_point);

        mV_patient_info = findViewById(R.id.v_patient_info);
        mV_common = findViewById(R.id.v_common);
        mV_consultation = findViewById(R.id.v_consultation);
        mVP_com_info = (ViewPager) findViewById(R.id.vp_com_info);

        //获取FragmentManager
        mFragmentManager = getSupportFragmentManager();
        mFragment1 = (FragmentPatientInfo) mFragmentManager.findFragmentById(R.id.f_info);
        // After a recreate the old chat fragment comes back by itself; it is removed, because
        // changeFragment adds a fresh one.
        for (Fragment restored : mFragmentManager.getFragments()) {
            if (restored instanceof ConversationFragment) {
                mFragmentManager.beginTransaction().remove(restored).commitNow();
            }
        }

        // Runs before the expert tab's visibility is set; with target 3 and no expert id, tab 3 is
        // selected with no chat shown and the title "专家会诊".
        changeFragment(mTargetFragment);

        if (mExpert_id > 0) {
            mTV_consultation.setVisibility(View.VISIBLE);
            mV_consultation.setVisibility(View.VISIBLE);
        } else {
            mTV_consultation.setVisibility(View.GONE);
            mV_consultation.setVisibility(View.GONE);
        }
    }


    /**
     * Indices 0, 1 and 2 colour tabs 1, 2 and 3 of changeFragment, one less than its index. The
     * chosen label gets the theme colour and its underline the theme background, while the others
     * get the text colour and white. Other values change nothing.
     */
    private void setViewBackground(int index) {
        switch (index) {
            case 0:
                mTV_patient_info.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                mtv_comm.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                mTV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));

                mV_patient_info.setBackgroundResource(R.color.color_theme);
                mV_common.setBackgroundResource(R.color.white);
                mV_consultation.setBackgroundResource(R.color.white);
                break;

            case 1:
                mTV_patient_info.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                mtv_comm.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                mTV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));

                mV_patient_info.setBackgroundResource(R.color.white);
                mV_common.setBackgroundResource(R.color.color_theme);
                mV_consultation.setBackgroundResource(R.color.white);
                break;

            case 2:
                mTV_patient_info.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                mtv_comm.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                mTV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));

                mV_patient_info.setBackgroundResource(R.color.white);
                mV_common.setBackgroundResource(R.color.white);
                mV_consultation.setBackgroundResource(R.color.color_theme);
                break;
        }
    }

    /**
     * Handles tabs 1 to 3; any other value only changes mCurrentPage, and the isSelected checks
     * make re-selecting the current tab do nothing. Moving from one chat tab to the other removes
     * the old fragment and drops the reference to it. Coming back then creates
     * and adds a new instance. Tab 1 keeps the patient chat reference, so that fragment is reused.
     */
    private void changeFragment(int index) {

        mCurrentPage = index;

        switch (index) {
            case 1:
                if (!mTV_patient_info.isSelected()) {
                    mRL_common.setSelected(false);
                    mTV_consultation.setSelected(false);
                    mTV_patient_info.setSelected(true);

                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    // The patient chat is only hidden, so it keeps its state, whereas the expert
                    // chat is removed and its reference dropped.
                    if (mFragment2 != null) {
                        tran.hide(mFragment2);
                    }
                    if (mFragment3 != null) {
                        tran.remove(mFragment3);
                    }

                    mF_consultation = null;

                    mFragment3 = null;

                    tran.show(mFragment1);
                    tran.commit();

                    setTitleCenterText("患者资料");

                    setViewBackground(0);

                    if(isShowCallPhone) {
                        CommonMethod.showTitleRightCallPhone(this,mPatient.getPatient_id(),mPatient.getAvatar(),mPatient.getRealname());
                    }

                    //隐藏键盘
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only if a view has focus, and HIDE_IMPLICIT_ONLY
                    // leaves a keyboard the user opened explicitly.
                    if (getCurrentFocus() != null)
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;

            case 2:
                if (!mRL_common.isSelected()) {
                    mRL_common.setSelected(true);
                    mTV_consultation.setSelected(false);
                    mTV_patient_info.setSelected(false);

                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    tran.hide(mFragment1);
                    if (mFragment3 != null) {
                        tran.remove(mFragment3);
                    }
                    mFragment3 = null;

                    // A patient chat is created only when none exists. Its URI targets the
                    // patient, for example targetId "57" for patient 57, with the patient name as
                    // title.
                    if (mFragment2 == null) {
                        if (mExpert_id <= 0) {
                            mFragment2 = new FragmentConversationEditReport();
                        } else {
                            mFragment2 = new FragmentConversationBase();
                        }
                        mFragment2.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter("targetId", mPatient_id + "").appendQueryParameter("title", mPatient_name)
                                .build());
                        tran.add(R.id.fragmentLayout1, mFragment2);
                    }

                    tran.show(mFragment2);
                    tran.commit();

                    setTitleCenterText((mPatient_name == null) ? "" : mPatient_name);

                    setViewBackground(1);

                    if(isShowCallPhone) {
                        CommonMethod.showTitleRightCallPhone(this,mPatient.getPatient_id(),mPatient.getAvatar(),mPatient.getRealname());
                    }
                }
                break;

            case 3:
                if (!mTV_consultation.isSelected()) {
                    mRL_common.setSelected(false);
                    mTV_consultation.setSelected(true);
                    mTV_patient_info.setSelected(false);

                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    tran.hide(mFragment1);
                    if (mFragment2 != null) {
                        tran.remove(mFragment2);
                    }
                    mFragment2 = null;

                    // The expert chat is created only for a positive expert id; otherwise nothing
                    // is shown below the tabs and the title falls back to "专家会诊".
                    if (mFragment3 == null && mExpert_id > 0) {
                        mFragment3 = new FragmentConversationBase();
                        ((ConversationFragment) mFragment3).setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter("targetId", mExpert_id + "").appendQueryParameter("title", mExpert_name)
                                .build());
                        tran.add(R.id.fragmentLayout1, mFragment3);
                    }
                    if (mFragment3 != null) {
                        tran.show(mFragment3);
                        setTitleCenterText((mExpert_name == null) ? "专家会诊" : mExpert_name);
                    } else {
                        setTitleCenterText("专家会诊");
                    }

                    setViewBackground(2);

                    // Tab 3 always clears the right side of the title, which is why the
                    // call-switch callback skips page 3.
                    setTitleRightText("", null);

                    tran.commit();
                }
                break;
        }
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void onClick(View v) {
        // Each tab click first hides the keyboard from the clicked view's window with flags 0, so
        // it closes however it was opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.tv_patient_info:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                changeFragment(1);
                break;

            case R.id.rl_common:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                changeFragment(2);
                break;

            case R.id.tv_consultation:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                changeFragment(3);
                break;
        }
    }

    /**
     * 是否显示拨打电话
     */
    private void getIsShowCallPhone() {
        // Sends type_id "4" to functionswitch/switch. A "switch" value of 0 in the reply enables
        // the call button for the patient; any other value, bad JSON or a failed request disables
        // it. Either way the patient fragment's phone view is updated.
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "4");

        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                isShowCallPhone = false;
                mFragment1.showPhoneView(isShowCallPhone);
            }

            @Override
            public void onResultSuccess(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    int isShow = json.getInt("switch");
                    if(isShow == 0) {
                        isShowCallPhone = true;
                        // The button is added at once except on the expert tab, which never shows
                        // one.
                        if(mCurrentPage != 3)
                            CommonMethod.showTitleRightCallPhone(ActivityConsultationInfo.this,mPatient.getPatient_id(),mPatient.getAvatar(),mPatient.getRealname());
                    } else {
                        isShowCallPhone = false;
                    }
                } catch (Exception e) {
                    isShowCallPhone = false;
                }
                mFragment1.showPhoneView(isShowCallPhone);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // super runs first; the dialog appears only for request code 3 with RECORD_AUDIO as first
        // permission and a non-empty result whose first entry was denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3 && permissions.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonMethod.showGetPermissionDialog(mContext, "录音权限");
            }
        }
    }

    class MySendMessageListener extends MySendMessageListenerBase {
        @Override
        protected String getExtra() {

            // Returns null unless the expert chat fragment exists; because tabs 1 and 2 null
            // mFragment3, messages from the patient chat get null. Otherwise the extra holds type
            // 0, the patient id and name, the logged-in user's id and real name, the expert's id
            // and name, and the order number, serialized by Gson.
            String extra = null;
            if (mFragment3 != null) {
                ModelMessageExtra modelMessageExtra = new ModelMessageExtra(
                        0,
                        mPatient_id, mPatient_name,
                        CommonField.user.getUser_id(), CommonField.user.getRealname(),
                        mExpert_id, mExpert_name,
                        mPatient.getOrder_sn());
                extra = new Gson().toJson(modelMessageExtra);
            }
            return extra;
        }
    }
}
