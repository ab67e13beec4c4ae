/*
 * A shell screen: a title bar with a back button, and the doctor's registration fragment placed in
 * fl_joint_register.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.os.Bundle;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.ui.common.BaseActivity;

/**
 * 人工关节登记（医生）：承载 FragmentJointRegisterSystemDoctor
 */
public class ActivityJointRegisterSystemDoctor extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_register_system_doctor);
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_joint_register, new FragmentJointRegisterSystemDoctor()).commit();
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("人工关节登记");
    }
}
