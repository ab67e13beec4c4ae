/*
 * Builds the main screen from three fragments declared in the layout, plus an optional fourth
 * joint-register fragment that is added at runtime only when the user's joint flags in
 * CommonField.user allow it. The radio group drives changeFragment, which hides every fragment and
 * shows the chosen one in one transaction. A broadcast receiver listens for the user-info-loaded
 * action so the fourth fragment can still be created if the user data arrives after onCreate. An
 * "openWebView" extra at launch opens ActivityWebView on top.
 */
package com.mivator.jiujiugk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.fragment.FragmentJointRegisterSystemDoctor;
import com.mivator.jiujiugk.main.fragment.FragmentJointRegisterSystemExpert;

public class ActivityMain extends ActivityBase implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup1;

	/**
	 * fragment1 to fragment3 come from the layout. fragment4 stays null until initJointFragment
	 * creates one or adopts the one already held by the manager.
	 */
	private Fragment fragment1, fragment2, fragment3, fragment4;

	private FragmentManager manager;

	private BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		cancelNotification();
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter("com.mivator.jiujiugk.loaded_userinfo"));
		String url = getIntent().getStringExtra("openWebView");
		if (!TextUtils.isEmpty(url)) {
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context rather than an activity context.
			Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initViews() {
		manager = getSupportFragmentManager();
		
		fragment1 = manager.findFragmentById(R.id.fragment1);
		fragment2 = manager.findFragmentById(R.id.fragment2);
		fragment3 = manager.findFragmentById(R.id.fragment3);
		
		// This must run before radioGroup1.check below, because check fires onCheckedChanged,
		// which hides and shows fragments through changeFragment.
		initJointFragment();

		radioGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(this);

		// Checking the first button triggers the listener, so the first fragment and its title are
		// shown at startup.
		radioGroup1.check(R.id.radioButtonNav1);
	}

	@Override
	protected void initTitle() {
		setTitleLeftImage(R.drawable.icon_user_info, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ActivityUserCenter.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.activity_right_out);
			}
		});
		setTitleRightQRCodeText();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioButtonNav1:
			changeFragment(fragment1, "在线咨询");
			break;
		case R.id.radioButtonNav2:
			changeFragment(fragment2, "我的患者");
			break;
		case R.id.radioButtonNav3:
			changeFragment(fragment3, "专家工作室");
			break;
		case R.id.radioButtonNav4:
			changeFragment(fragment4, "人工关节登记系统");
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the three layout fragments, and also the fourth when the manager holds exactly four.
	 * It then shows frag, falling back to fragment4 when frag is null. If both are null, the
	 * transaction only hides, and a toast is shown instead of setting a title.
	 */
	private void changeFragment(Fragment frag, String title) {
		FragmentTransaction tran = manager.beginTransaction();
		tran.hide(fragment1).hide(fragment2).hide(fragment3);
		// a fourth fragment is the joint register fragment added at runtime
		if(manager.getFragments() != null && manager.getFragments().size() == 4) {
			tran.hide(manager.getFragments().get(3));
			if(fragment4 == null)
				fragment4 = manager.getFragments().get(3);
		}
		
		frag = frag == null ? fragment4 : frag;
		if (frag != null) {
			tran.show(frag);
			setTitleCenterText(title);
		} else {
			CommonMethod.showToast(mContext, "数据加载异常，请稍后再试");
		}
		tran.commit();
		if (frag != null)
			setTitleCenterText(title);
	}
	
	/**
	 * is_joint 0 hides the fourth tab. is_joint 1 picks the doctor fragment for reviewer flag 0 or
	 * the expert fragment for reviewer flag 1. Any other values leave fragment4 unchanged. A new
	 * fragment is added hidden to frameLayout1 only while the manager holds fewer than four
	 * fragments. Otherwise the existing fourth fragment replaces the new instance, so it is never
	 * added twice.
	 */
	private void initJointFragment() {
		if(CommonField.user.getIs_joint() == 0) {
			findViewById(R.id.radioButtonNav4).setVisibility(View.GONE);
		} else if(1 == CommonField.user.getIs_joint()) {
			if(CommonField.user.getIs_joint_reviewer() == 0) {
				fragment4 = new FragmentJointRegisterSystemDoctor();
			} else if(1 == CommonField.user.getIs_joint_reviewer()) {
				fragment4 = new FragmentJointRegisterSystemExpert();
			}
		}
		
		if(fragment4 != null && manager.getFragments().size() < 4) {
			// commitAllowingStateLoss lets this run from the broadcast receiver even after the
			// activity state has been saved.
			manager.beginTransaction().add(R.id.frameLayout1, fragment4).hide(fragment4).commitAllowingStateLoss();
		} else if(fragment4 != null) {
			fragment4 = manager.getFragments().get(3);
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.mivator.jiujiugk.loaded_userinfo" :
				// The null check keeps a repeated broadcast from building a second joint fragment.
				if(fragment4 == null)
					initJointFragment();
				break;
			default:
				break;
			}
		}
		
	}
}
