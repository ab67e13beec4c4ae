/*
 * Shows one patient's details: the title comes from the "patient" extra, and the body is a
 * FragmentPatientInfo placed in fl_patient_info.
 */
package com.mivator.jiujiugk.ui.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.ui.common.BaseActivity;

/**
 * 患者信息（无会诊订单的患者）：标题为患者姓名，内容为 FragmentPatientInfo，它从本界面的 intent 读取 "patient"
 */
public class ActivityPatientInfo extends BaseActivity {

    @Override
    protected void initTitle() {
        ModelPatient patient = getIntent().getParcelableExtra("patient");
        // A missing extra falls back to a generic title instead of a name.
        setTitleCenterText(patient == null ? "患者信息" : patient.getRealname());
        setTitleLeftDefaultReturn();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_patient_info, new FragmentPatientInfo()).commit();
        }
    }
}
