/*
 * Screen that only inflates the joint medical list layout; its title setup hook is left empty.
 */
package com.mivator.jiujiugk.main.activity;

import android.os.Bundle;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.main.ActivityBase;

public class ActivityJointMedicalList_New extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_medical_list_new);
	}

	@Override
	protected void initTitle() {

	}
}
