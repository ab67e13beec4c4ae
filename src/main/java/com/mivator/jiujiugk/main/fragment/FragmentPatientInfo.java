/*
 * Shows one patient's details in either of two layout blocks and opens the editors and viewers for
 * that patient's note, group, past history, current history, photos and hospital records.
 * initViews, called at the end of onCreateView, reads the patient from the host activity's intent.
 * It picks the visible block from the host activity's class and, for ActivityPatientInfo, from the
 * patient's consultation flag. onClick reads the same patient object to fill each launch intent.
 * The note and group editors are started for a result, and onActivityResult writes what they
 * return back into that object and into the labels.
 */
package com.mivator.jiujiugk.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.main.ActivityCommunionCommon3;
import com.mivator.jiujiugk.main.ActivityHospitalMedicalHistoryImage;
import com.mivator.jiujiugk.main.ActivityPatientPhotos;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.consultation.ActivityCommunionExpert;
import com.mivator.jiujiugk.ui.patient.ActivityMedicalHistory;
import com.mivator.jiujiugk.ui.patient.ActivityPatientGroupsManager;
import com.mivator.jiujiugk.ui.patient.ActivityPatientInfo;
import com.mivator.jiujiugk.ui.patient.ActivitySetPatientNote;

public class FragmentPatientInfo extends FragmentMyBase implements View.OnClickListener {

    private TextView textView1, textView2, textView4, textView5, textView6, textView16;
    private ImageView imageView1;
    private LinearLayout linearLayout1, llOperationDoctor;
    private LinearLayout linearLayout2, llOperationExpert;
    /**
     * Filled once in initViews and then read by onClick and changed in place by onActivityResult;
     * both dereference it directly, so they expect the host intent to have carried a patient.
     */
    private ModelPatient patient;
    private TextView tvReferrer;

    /**
     * Request codes handed to startActivityForResult so onActivityResult can tell which editor is
     * returning; the three values must stay distinct.
     */
    private final int RequestUpdateGroup = 0x100;
    private final int RequestUpdateReport = 0x103;
    private final int RequestUpdateNote = 0x101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_info_old, null);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        llOperationDoctor = (LinearLayout) view.findViewById(R.id.ll_operation_doctor);
        llOperationExpert = (LinearLayout) view.findViewById(R.id.ll_operation_expert);
        // Each action has two row ids, one per layout block (for example linearLayout4 and
        // linearLayout14 both open the group editor), so both blocks are wired here and onClick
        // maps each pair to one case.
        view.findViewById(R.id.linearLayout3).setOnClickListener(this);
        view.findViewById(R.id.linearLayout4).setOnClickListener(this);
        view.findViewById(R.id.linearLayout5).setOnClickListener(this);
        view.findViewById(R.id.linearLayout6).setOnClickListener(this);
        view.findViewById(R.id.linearLayout10).setOnClickListener(this);
        view.findViewById(R.id.linearLayout11).setOnClickListener(this);
        view.findViewById(R.id.linearLayout12).setOnClickListener(this);
        view.findViewById(R.id.linearLayout13).setOnClickListener(this);
        view.findViewById(R.id.linearLayout14).setOnClickListener(this);
        view.findViewById(R.id.linearLayout15).setOnClickListener(this);
        view.findViewById(R.id.linearLayout16).setOnClickListener(this);
        view.findViewById(R.id.ll_referrer).setOnClickListener(this);
        view.findViewById(R.id.ll_description).setOnClickListener(this);
        view.findViewById(R.id.btn_operation_submit).setOnClickListener(this);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        textView5 = (TextView) view.findViewById(R.id.textView5);
        textView6 = (TextView) view.findViewById(R.id.textView6);
        textView16 = (TextView) view.findViewById(R.id.textView16);
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        tvReferrer = (TextView) view.findViewById(R.id.tv_referrer_name);

        // Must run after every findViewById above, because it writes straight into these views.
        initViews();
        return view;
    }

    private void initViews() {
        // Taken from the host activity's intent, not from fragment arguments; without a patient no
        // label is filled and the layout's default visibilities stay.
        patient = getActivity().getIntent().getParcelableExtra("patient");
        if (patient != null) {
            Activity activity = getActivity();
            // Block 1 shows the mobile number and block 2 does not: ActivityCommunionCommon3
            // always gets block 1, ActivityCommunionExpert always gets block 2, and
            // ActivityPatientInfo chooses by is_consultation.
            if (activity instanceof ActivityCommunionCommon3) {   // 是否是清单对话模块
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.GONE);
                textView4.setText(patient.getMobile());

            } else if (activity instanceof ActivityCommunionExpert) {  // 请求专家会诊
                linearLayout2.setVisibility(View.VISIBLE);
                linearLayout1.setVisibility(View.GONE);

            } else if (activity instanceof ActivityPatientInfo) {   // 是否是患者管理
                // Flag values other than 0 or 1 match neither branch and leave all four panels as
                // the layout set them.
                if (patient.getIs_consultation() == 0) {          // 不是会诊
                    linearLayout1.setVisibility(View.VISIBLE);
                    linearLayout2.setVisibility(View.GONE);
                    textView4.setText(patient.getMobile());

                    llOperationDoctor.setVisibility(View.GONE);
                    llOperationExpert.setVisibility(View.GONE);

                } else if (patient.getIs_consultation() == 1) {   //  是会诊
                    linearLayout2.setVisibility(View.VISIBLE);
                    linearLayout1.setVisibility(View.GONE);

                    llOperationDoctor.setVisibility(View.GONE);
                    llOperationExpert.setVisibility(View.GONE);

                }
            }

            // These fields are filled whichever block is visible.
            ImageLoader.getInstance().displayImage(patient.getAvatar(), imageView1);
            textView1.setText("患者:" + patient.getRealname());
            // Sex code 1 gives 男, 2 gives 女, anything else 未知; for example sex 2 and age 30 yield
            // "女 30岁".
            String sex = "未知";
            if (patient.getSex() == 1) sex = "男";
            else if (patient.getSex() == 2) sex = "女";
            textView2.setText(sex + " " + patient.getAge() + "岁");
            textView5.setText(patient.getNote());
            // The same group title goes to both labels so the visible block shows it either way.
            textView6.setText(patient.getPatient_group_title());
            textView16.setText(patient.getPatient_group_title());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; a RESULT_OK result is expected to carry an Intent with
        // the extras read below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestUpdateGroup:      // 更新患者分组
                    // A missing group_id keeps the current id as the default, but group_name has
                    // no default, so a missing name sets a null title.
                    patient.setPatient_group_id(data.getIntExtra("group_id", patient.getPatient_group_id()));
                    patient.setPatient_group_title(data.getStringExtra("group_name"));
                    textView6.setText(data.getStringExtra("group_name"));
                    textView16.setText(data.getStringExtra("group_name"));
                    break;
                case RequestUpdateNote:         // 患者备注修改
                    String note = data.getStringExtra("note");
                    patient.setNote(note);
                    textView5.setText(note);
                    break;

                case RequestUpdateReport:    // 更新患者诊断
                    // The report is only stored on the model; no view shows it here.
                    patient.setReport(data.getStringExtra("report"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout3:     // 设置备注
                Intent intent = new Intent(mContext, ActivitySetPatientNote.class);
                intent.putExtra("note", patient.getNote());
                intent.putExtra("patient_id", patient.getPatient_id());
                startActivityForResult(intent, RequestUpdateNote);
                break;

            case R.id.linearLayout14:
            case R.id.linearLayout4:     // 设置分组
                intent = new Intent(mContext, ActivityPatientGroupsManager.class);
                intent.putExtra("select_group_id", patient.getPatient_group_id());
                intent.putExtra("can_select", true);
                // Maps the consultation flag 0 or 1 to type 1 or 2 for the group manager.
                intent.putExtra("type", patient.getIs_consultation() + 1);
                intent.putExtra("patient_id", patient.getPatient_id());
                // The result comes back to this fragment's onActivityResult under
                // RequestUpdateGroup.
                startActivityForResult(intent, RequestUpdateGroup);

                break;
            case R.id.linearLayout11:
            case R.id.linearLayout5:     // 既往病史
                intent = new Intent(mContext, ActivityWebView.class);
                // The past-history value is passed unchanged as the page address for the web view.
                intent.putExtra("url", patient.getPast_history());
                startActivity(intent);
                break;

            case R.id.linearLayout10:
            case R.id.linearLayout6:  //现病史
                intent = new Intent(mContext, ActivityMedicalHistory.class);
                intent.putExtra("patient_id", patient.getPatient_id());
                intent.putExtra("patient_name", patient.getRealname());
                startActivity(intent);
                break;

            case R.id.linearLayout12:     // 患者照片
            case R.id.linearLayout13:
                intent = new Intent(mContext, ActivityPatientPhotos.class);
                intent.putExtra("patient_id", patient.getPatient_id());
                startActivity(intent);
                break;

            case R.id.linearLayout15:     //  医院病历
            case R.id.linearLayout16:
                intent = new Intent(mContext, ActivityHospitalMedicalHistoryImage.class);
                intent.putExtra("patient_id", patient.getPatient_id());
                startActivity(intent);

                break;
        }
    }
}
