/*
 * Hosts a three-tab screen for one patient record: a patient-details pane, a chat with the patient
 * and a chat with the assigned expert. onCreate copies the ModelPatient extra into the id and name
 * fields, then opens the tab given by target_fragment through changeFragment, which the tab clicks
 * also call. The details fragment comes from the layout and is only hidden or shown, while each
 * chat fragment is built on demand and removed when its tab is left. MySendMessageListener reads
 * fragment3, so whether the expert chat is open decides if outgoing messages carry a JSON extra.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMessageExtra;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.consultation.FragmentConversationBase;
import com.mivator.jiujiugk.ui.consultation.FragmentConversationEditReport;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

public class ActivityCommunionCommon3 extends ActivityBase implements View.OnClickListener {

	private View linearLayout2,dividerRight,dividerLeft;
	private View textView1,textView2,textView3;
	private FragmentManager fragmentManager;
	private Fragment fragment1,fragment3;
	private FragmentConversationBase fragment2;
	private int patient_id,expert_id;
	private String patient_name,expert_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_communion_doctor);
		RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
		findViews();
		Intent intent = getIntent();
		ModelPatient p = intent.getParcelableExtra("patient");
		patient_id = p.getPatient_id();
		patient_name = p.getRealname();
		expert_id = p.getExpert_id();
		expert_name = p.getExpert_name();

		// Default 2 opens the patient chat; a value other than 1, 2 or 3 matches no case and
		// leaves every tab unselected.
		int targetFragment = intent.getIntExtra("target_fragment", 2);
		changeFragment(targetFragment);

		//更新任务状态
		CommonMethod.updateTaskStatus(mContext, p.getOrder_sn());
		cancelNotification();
	}

	@Override
	protected void onDestroy() {
		// The listener is held by the RongIM instance, not by this activity, and it reads this
		// activity's fields, so it is detached before the activity goes away.
		RongIM.getInstance().setSendMessageListener(null);
		super.onDestroy();
	}

	private void findViews() {
		linearLayout2 = findViewById(R.id.linearLayout2);
		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);
		textView3 = findViewById(R.id.textView3);
		dividerLeft = findViewById(R.id.dividerLeft);
		dividerRight = findViewById(R.id.dividerRight);
		fragmentManager = getSupportFragmentManager();
		fragment1 = fragmentManager.findFragmentById(R.id.fragment1);

		linearLayout2.setOnClickListener(this);
		textView1.setOnClickListener(this);
		textView3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			changeFragment(1);
			break;
		case R.id.linearLayout2:
			changeFragment(2);
			break;
		case R.id.textView3:
			changeFragment(3);
			break;
		}

	}

	/**
	 * Each case runs only when its tab is not already selected, so a repeated tap rebuilds
	 * nothing; no tab is selected before the call from onCreate, so the requested tab opens.
	 */
	private void changeFragment(int index) {
		switch (index) {
		case 1://切换到病友资料界面
			if (!textView1.isSelected()) {
				textView1.setSelected(true);
				linearLayout2.setSelected(false);
				textView2.setSelected(false);
				textView3.setSelected(false);
				dividerLeft.setVisibility(View.INVISIBLE);
				dividerRight.setVisibility(View.VISIBLE);
				FragmentTransaction tran = fragmentManager.beginTransaction();
				// Both chat fragments are removed rather than hidden and their fields nulled, so
				// going back to a chat tab builds a fresh conversation fragment.
				if (fragment2 != null)
					tran.remove(fragment2);
				if (fragment3 != null)
					tran.remove(fragment3);
				fragment2 = null;fragment3 = null;
				tran.show(fragment1);
				setTitleCenterText("患者资料");
				tran.commit();

				setTitleRightText("", null);
			}
			break;
		case 2://切换到医生咨询页面
			if (!linearLayout2.isSelected()) {
				textView1.setSelected(false);
				linearLayout2.setSelected(true);
				// textView2 has no click listener of its own; its selected state simply follows
				// linearLayout2.
				textView2.setSelected(true);
				textView3.setSelected(false);

				FragmentTransaction tran = fragmentManager.beginTransaction();
				tran.hide(fragment1);
				if (fragment3 != null)
					tran.remove(fragment3);
				fragment3 = null;
				// With no expert assigned (expert_id 0 or below) the patient chat uses
				// FragmentConversationEditReport, otherwise the plain FragmentConversationBase.
				if (fragment2 == null) {
					if (expert_id <= 0)
						fragment2 = new FragmentConversationEditReport();
					else
						fragment2 = new FragmentConversationBase();
					fragment2.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", ""+patient_id).appendQueryParameter("title", patient_name).build());
					tran.add(R.id.fragmentLayout1, fragment2);
				}
				tran.show(fragment2);
				setTitleCenterText(patient_name==null?"":patient_name);
				tran.commit();

				// The right side of the title becomes a phone icon that calls with patient_id;
				// tabs 1 and 3 reset it to empty text.
				setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonMethod.call(mContext,patient_id);
					}
				});
			}
			break;
		case 3://切换到专家会诊页面
			if (!textView3.isSelected()) {
				textView1.setSelected(false);
				linearLayout2.setSelected(false);
				textView2.setSelected(false);
				textView3.setSelected(true);
				dividerLeft.setVisibility(View.VISIBLE);
				dividerRight.setVisibility(View.INVISIBLE);
				FragmentTransaction tran = fragmentManager.beginTransaction();
				tran.hide(fragment1);
				if (fragment2 != null)
					tran.remove(fragment2);
				fragment2 = null;
				// The expert chat is created only when an expert is assigned; with expert_id 0 or
				// below fragment3 stays null, the container shows nothing, and the title falls
				// back to 专家会诊.
				if (fragment3==null && expert_id > 0) {
					fragment3 = new FragmentConversationBase();
					((ConversationFragment)fragment3).setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", ""+expert_id).appendQueryParameter("title", expert_name).build());
					tran.add(R.id.fragmentLayout1, fragment3);
				}
				if (fragment3 != null) {
					tran.show(fragment3);
					setTitleCenterText(expert_name==null?"":expert_name);
				}
				else {
					setTitleCenterText("专家会诊");
				}
				setTitleRightText("", null);//设置标题右侧
				tran.commit();

			}
			break;
		}
	}
	@Override
	protected void initTitle() {
		setTitleCenterText("");
		setTitleLeftDefaultReturn();
	}

	class MySendMessageListener extends MySendMessageListenerBase{
		@Override
		protected String getExtra(){
			// fragment3 is non-null only while the expert tab is open, because tabs 1 and 2 remove
			// it; only then is a type-0 ModelMessageExtra naming the patient, the current user and
			// the expert serialised, otherwise null is returned.
			if (fragment3 != null){
				ModelMessageExtra mme = new ModelMessageExtra(0, patient_id, patient_name, CommonField.user.getUser_id(), CommonField.user.getRealname(), expert_id, expert_name, null);
				Gson gson = new Gson();
				return gson.toJson(mme);
			}
			return null;
		}
	}
}
