/*
 * Shows one patient's consultation with a doctor as three tabs: patient details, a web page about
 * the doctor, and a private RongIM chat with that doctor. All three fragments are declared in the
 * layout and are only shown or hidden. onCreate reads the "patient" parcel first, because
 * findViews builds the web URL and the chat URI from its doctor id and name, and only then picks
 * the starting tab. A request made through CommonMethod.checkShowCallPhone answers into the
 * checkShowCallPhone callback, which sets the isShowCallPhone flag that changeFragment also
 * consults. While the activity lives, a send listener tags outgoing chat messages with JSON built
 * from the patient record.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMessageExtra;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.FragmentWebView;
import com.mivator.jiujiugk.ui.patient.FragmentPatientInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityCommunionExpert extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLL_patientInfo;
    private LinearLayout mLL_docInfo;
    private LinearLayout mLL_consulation;
    private View mV_patientInfo;
    private View mV_docInfo;
    private View mV_consultation;
    private TextView mtV_patientInfo;
    private TextView mtV_docInfo;
    private TextView mtV_consultation;

    private FragmentManager fragmentManager;
    private FragmentPatientInfo fragment1;
    private FragmentWebView fragment2;
    /**
     * fragment1, fragment2 and fragment3 match tab indices 1, 2 and 3 of changeFragment; they are
     * looked up from the layout in findViews, so they are only usable after findViews has run.
     */
    private ConversationFragment fragment3;

    private int patient_id;
    private int doctor_id;
    private String doctor_name;

    private ModelPatient mPatient;

    /**
     * Last index passed to changeFragment; the call-phone callback reads it to keep the call
     * button off the patient tab.
     */
    private int mCurrentPage;
    /**
     * Starts false and becomes true only when the switch reply carries 0, so tab changes made
     * before the reply arrives show no call button.
     */
    private boolean isShowCallPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before any chat message can be sent, so every message from this screen goes
        // through MySendMessageListener; onDestroy clears it again.
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());

        setContentView(R.layout.activity_communion_expert);

        mPatient = getIntent().getParcelableExtra("patient");
        patient_id = mPatient.getPatient_id();
        doctor_id = mPatient.getDoctor_id();
        doctor_name = mPatient.getDoctor_name();

        findViews();

        // Tab index 1, 2 or 3; without the extra the chat tab (3) opens first.
        int targetFragment = getIntent().getIntExtra("target_fragment", 3);
        changeFragment(targetFragment);

        cancelNotification();
        //咨询任务内容去除推送标记
        CommonMethod.updateTaskStatus(mContext, mPatient.getOrder_sn());

        IMUtils.RongIMRequestPermission(mContext);

        // Reset before the request, so the tabs offer no call button until the reply turns it on.
        isShowCallPhone = false;
        CommonMethod.checkShowCallPhone(checkShowCallPhone);
    }

    @Override
    protected void onDestroy() {

        CommonMethod.updateTaskStatus(mContext, mPatient.getOrder_sn());

        // Clearing the listener before super.onDestroy stops later sends from reaching an inner
        // listener that reads this activity's patient fields.
        RongIM.getInstance().setSendMessageListener(null);

        super.onDestroy();
    }

    private void findViews() {
        mV_patientInfo = findViewById(R.id.v_patient_info);
        mV_docInfo = findViewById(R.id.v_doc_info);
        mV_consultation = findViewById(R.id.v_consultation);

        mtV_patientInfo = (TextView) findViewById(R.id.tv_patient_info);
        mtV_docInfo = (TextView) findViewById(R.id.tv_doc_info);
        mtV_consultation = (TextView) findViewById(R.id.tv_consultation);

        mLL_patientInfo = (LinearLayout) findViewById(R.id.ll_patient_info);
        mLL_docInfo = (LinearLayout) findViewById(R.id.ll_doc_info);
        mLL_consulation = (LinearLayout) findViewById(R.id.ll_consultation);
        mLL_consulation.setOnClickListener(this);
        mLL_docInfo.setOnClickListener(this);
        mLL_patientInfo.setOnClickListener(this);

        //获取FragmentManager
        fragmentManager = getSupportFragmentManager();
        fragment1 = (FragmentPatientInfo) fragmentManager.findFragmentById(R.id.fragment1);
        fragment2 = (FragmentWebView) fragmentManager.findFragmentById(R.id.fragment2);
        fragment3 = (ConversationFragment) fragmentManager.findFragmentById(R.id.fragment3);

        // Doctor page URL: the route r=doctor/view travels in clear, while the doctor id is sent
        // as a JSON object encrypted with 3DES in CBC mode under a fresh iv that is sent alongside
        // it. For doctor_id 42 the plaintext is {"doctor_id":42}.
        Map<String, String> map = new HashMap<>();
        map.put("r", "doctor/view");
        String iv = CommonMethod.getKeyIV();
        map.put("iv", iv);
        map.put("code", ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":%d}", doctor_id)));
        String url = HttpUtils.getURL(map);
        fragment2.setUrl(url);

        fragment3.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", doctor_id + "").appendQueryParameter("title", doctor_name)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_patient_info:
                changeFragment(1);
                break;

            case R.id.ll_doc_info:
                changeFragment(2);
                break;

            case R.id.ll_consultation:
                changeFragment(3);
                break;
        }
    }

    /**
     * Shows tab 1, 2 or 3 by hiding the other two fragments and recolouring the labels and
     * underline views; any other index only updates mCurrentPage. The isSelected check on each
     * tab's layout turns a repeat tap on the current tab into a no-op, so the title is not reset
     * either.
     */
    private void changeFragment(int index) {

        mCurrentPage = index;

        switch (index) {
            case 1:
                if (!mLL_patientInfo.isSelected()) {
                    mLL_patientInfo.setSelected(true);
                    mLL_docInfo.setSelected(false);
                    mLL_consulation.setSelected(false);
                    mtV_patientInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                    mtV_docInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                    mtV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));

                    mV_patientInfo.setBackgroundResource(R.color.color_theme);
                    mV_docInfo.setBackgroundResource(R.color.white);
                    mV_consultation.setBackgroundResource(R.color.white);

                    fragmentManager.beginTransaction().hide(fragment2).hide(fragment3).show(fragment1).commit();

                    setTitleCenterText("患者资料");

                    // Empty right text removes any call button, since the patient tab never offers
                    // one.
                    setTitleRightText("", null);
                }
                break;
            case 2:
                if (!mLL_docInfo.isSelected()) {
                    mLL_patientInfo.setSelected(false);
                    mLL_docInfo.setSelected(true);
                    mLL_consulation.setSelected(false);

                    mtV_patientInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                    mtV_docInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                    mtV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));

                    mV_patientInfo.setBackgroundResource(R.color.white);
                    mV_docInfo.setBackgroundResource(R.color.color_theme);
                    mV_consultation.setBackgroundResource(R.color.white);

                    fragmentManager.beginTransaction().hide(fragment1).hide(fragment3).show(fragment2).commit();

                    setTitleCenterText("医生资料");

                    // Only applies if the switch reply has already come back; a later reply adds
                    // the button itself through the callback.
                    if(isShowCallPhone) {
                        CommonMethod.showTitleRightCallPhone(this,mPatient.getDoctor_id(),"",mPatient.getDoctor_name());
                    }

                }
                break;
            case 3:
                if (!mLL_consulation.isSelected()) {
                    mLL_patientInfo.setSelected(false);
                    mLL_docInfo.setSelected(false);
                    mLL_consulation.setSelected(true);
                    mtV_patientInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                    mtV_docInfo.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                    mtV_consultation.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));

                    mV_patientInfo.setBackgroundResource(R.color.white);
                    mV_docInfo.setBackgroundResource(R.color.white);
                    mV_consultation.setBackgroundResource(R.color.color_theme);

                    fragmentManager.beginTransaction().hide(fragment1).hide(fragment2).show(fragment3).commit();

                    // Falls back to the generic title when the patient record carried no doctor
                    // name.
                    setTitleCenterText((doctor_name == null) ? "医生" : doctor_name);

                    if(isShowCallPhone) {
                        CommonMethod.showTitleRightCallPhone(this,mPatient.getDoctor_id(),"",mPatient.getDoctor_name());
                    }
                }
                break;
        }
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("");
        setTitleLeftDefaultReturn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the result for request code 3 whose first permission is RECORD_AUDIO is handled. A
        // denial opens a dialog asking for the recording permission, and a grant needs no action.
        if (requestCode == 3 && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonMethod.showGetPermissionDialog(mContext, "录音权限");
            }
        }
    }

    /**
     * Reads "switch" from the JSON reply: 0 turns the call button on and adds it at once unless
     * the patient tab (1) is showing. Any other value, a missing key or bad JSON turns it off. The
     * patient fragment is told the outcome in every success case, while a failed request only runs
     * the base callback, leaving isShowCallPhone false.
     */
    private SimpleTextRequest.RequestCallback checkShowCallPhone = new SimpleTextRequest.RequestCallback() {
        @Override
        public void onResultFail(ModelJsonEncode encode) {
            super.onResultFail(encode);
        }

        @Override
        public void onResultSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int isShow = json.getInt("switch");
                if(isShow == 0) {
                    isShowCallPhone = true;
                    if(mCurrentPage != 1)
                        CommonMethod.showTitleRightCallPhone(ActivityCommunionExpert.this,mPatient.getDoctor_id(),"",mPatient.getDoctor_name());
                } else {
                    isShowCallPhone = false;
                }
            } catch (Exception e) {
                isShowCallPhone = false;
            }
            fragment1.showPhoneView(isShowCallPhone);
        }
    };

    class MySendMessageListener extends MySendMessageListenerBase {
        @Override
        protected String getExtra() {

            // Extra of type 1 holding the patient id with an empty patient name, the doctor's id
            // and name, the logged-in user's id and real name from CommonField.user, and the order
            // number. Gson turns it into the JSON string handed back to the base listener.
            ModelMessageExtra extra = new ModelMessageExtra(
                    1,
                    patient_id, "",
                    doctor_id, doctor_name,
                    CommonField.user.getUser_id(), CommonField.user.getRealname(),
                    mPatient.getOrder_sn());

            return new Gson().toJson(extra);
        }
    }
}
