/*
 * Screen for one consultation that pages between three views: patient details, the private chat
 * with the patient, and then either the private chat with the expert or a placeholder when no
 * expert id is set. Tab labels switch pages through onClick, and onPageSelected updates the title,
 * the tab highlight and the unread marker for the chosen page. Incoming message broadcasts raise
 * the unread marker. A send listener installed on the RongIM instance attaches consultation data
 * to outgoing messages while an expert conversation exists. Task status is updated from the order
 * number on entry, and again on exit if the patient chat is open.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_FragmentViewPager;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.fragment.FragmentConversationBase;
import com.mivator.jiujiugk.main.fragment.FragmentConversationEditReport;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_PatientInfo;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_null;
import com.mivator.jiujiugk.model.ModelMessageExtra;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 咨询即专家
 */
public class ActivityConsultationInfoExpert extends Activity_MsgReceiverBase implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView mTV_patient_info;
	private RelativeLayout mRL_common;
	private TextView mTV_consultation;

	/**
	 * Unread marker for the patient chat tab. onReceiveMessage shows it while another page is
	 * current, and selecting page 1 hides it.
	 */
	private View mV_comm_point;
	private View mV_patient_info;
	private View mV_common;
	private View mV_consultation;
	private ViewPager mVP_com_info;
	/**
	 * Set only when mExpert_id is above zero. MySendMessageListener uses its presence to decide
	 * whether to attach extra data.
	 */
	private FragmentConversationBase mF_consultation;

	private MsgBroadcastReceiver mBroadcastReceiver;
	private ModelPatient mPatient;
	private int mPatient_id;
	private String mPatient_name;
	private int mExpert_id;
	private String mExpert_name;
	/**
	 * Zero-based page index to open with, derived from the one-based "target_fragment" extra.
	 */
	private int mTargetFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_info);
		// The listener is set on the shared RongIM instance, so onDestroy clears it again.
		RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
		// initData must run before initViewPager, which reads the expert id and names. initView
		// must also run before it, so that the pager view exists.
		initBroadcastReceiver();
		initData();
		initView();
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RongIM.getInstance().setSendMessageListener(null);
		// If the user leaves while on the patient chat page, the task status for this order is
		// refreshed again, as it was on entry.
		if (mVP_com_info.getCurrentItem() == 1) {
			CommonMethod.updateTaskStatus(mPatient.getOrder_sn(), mContext);
		}
		// Pairs with the registration in initBroadcastReceiver and must run on every destroy, or
		// the receiver stays registered.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initBroadcastReceiver() {
		mBroadcastReceiver = new MsgBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivator.jiujiugk.receive_message");
		registerReceiver(mBroadcastReceiver, filter);
	}

	private void initData() {
		Intent intent = getIntent();
		// The intent must carry a serialized ModelPatient under "patient". Without it the getters
		// below throw a NullPointerException.
		mPatient = (ModelPatient) intent.getSerializableExtra("patient");
		mPatient_id = mPatient.getPatient_id();
		mPatient_name = mPatient.getRealname();
		mExpert_id = mPatient.getExpert_id();
		mExpert_name = mPatient.getExpert_name();
		// A missing extra defaults to 3, so the screen opens on page index 2, the expert tab. An
		// extra of 1 gives page 0.
		mTargetFragment = intent.getIntExtra("target_fragment", 3) - 1;
		CommonMethod.updateTaskStatus(mPatient.getOrder_sn(), mContext);
		cancelNotification();
		// Stores the order number in a static field of ActivityConsultation, which is shared state
		// outside this screen.
		ActivityConsultation.orderSn = mPatient.getOrder_sn();
	}

	private void initView() {
		mTV_patient_info = (TextView) findViewById(R.id.tv_patient_info);
		mRL_common = (RelativeLayout) findViewById(R.id.rl_common);
		mTV_consultation = (TextView) findViewById(R.id.tv_consultation);
		mV_comm_point = findViewById(R.id.v_comm_point);
		mV_patient_info = findViewById(R.id.v_patient_info);
		mV_common = findViewById(R.id.v_common);
		mV_consultation = findViewById(R.id.v_consultation);
		mVP_com_info = (ViewPager) findViewById(R.id.vp_com_info);

		mTV_patient_info.setOnClickListener(this);
		mRL_common.setOnClickListener(this);
		mTV_consultation.setOnClickListener(this);
	}

	private void initViewPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		// The info fragment receives the raw serialized extra again, not the mPatient field.
		bundle.putSerializable("patient", getIntent().getSerializableExtra("patient"));
		Fragment_PatientInfo f_info = new Fragment_PatientInfo();
		f_info.setArguments(bundle);

		FragmentConversationBase f_comm;
		// An expert id of zero or less means no consultation is open, so the patient chat uses the
		// report-editing variant.
		if (mExpert_id <= 0) {
			f_comm = new FragmentConversationEditReport();
		} else {
			f_comm = new FragmentConversationBase();
		}
		//设置会话的URI
		f_comm.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", "" + mPatient_id)
				.appendQueryParameter("title", mPatient_name).build());

		// The pager always holds three pages in this order: patient info, patient chat, then
		// expert chat or a placeholder. These match indexes 0 to 2 in onClick and onPageSelected.
		fragments.add(f_info);
		fragments.add(f_comm);

		// 判断是否开启专家会诊
		if (mExpert_id > 0) {
			// The expert URI has the same shape as the patient one but targets the expert. For
			// expert id 42 it carries targetId=42 and the expert name as title.
			mF_consultation = new FragmentConversationBase();
			//设置会话的URI
			mF_consultation.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
					.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", "" + mExpert_id)
					.appendQueryParameter("title", mExpert_name).build());
			fragments.add(mF_consultation);

		} else {
			// The placeholder keeps page index 2 occupied so that the tab indexes stay fixed.
			Fragment_null fragment_null = new Fragment_null();
			fragment_null.setContentText("未开启专家会诊");
			fragments.add(fragment_null);
		}

		mVP_com_info.setAdapter(new Adapter_FragmentViewPager(getSupportFragmentManager(), fragments));
		mVP_com_info.addOnPageChangeListener(this);
		mVP_com_info.setCurrentItem(mTargetFragment);
		// Selecting the page that is already shown may report no change, so page 0's title and tab
		// highlight are applied by hand.
		if (mVP_com_info.getCurrentItem() == 0) {
			onPageSelected(0);
		}
	}

	@Override
	protected void initTitle1() {
		setTitleLeftDefaultReturn();
	}

	@Override
	protected void onReceiveMessage(Context context, Intent intent) {
		switch (intent.getAction()) {
			case "com.mivator.jiujiugk.receive_message":
				// Marks the tab as unread only when the patient chat is not in view.
				if (mVP_com_info.getCurrentItem() != 1) {
					mV_comm_point.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
			case 0:
				setTitleCenterText("患者资料");
				setViewBackground(0);
				setTitleRightText("", null);
				break;
			case 1:
				// Falls back to a fixed title when the patient name is null. The same applies to
				// the expert name on page 2.
				setTitleCenterText(mPatient_name == null ? "咨询消息" : mPatient_name);
				setViewBackground(1);
				// The phone icon places a call using the patient id.
				setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonMethod.call(mContext, mPatient_id);
					}
				});
				mV_comm_point.setVisibility(View.INVISIBLE);
				break;
			case 2:
				setTitleCenterText(mExpert_name == null ? "专家会诊" : mExpert_name);
				setViewBackground(2);
				setTitleRightText("", null);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_patient_info:
				mVP_com_info.setCurrentItem(0);
				break;
			case R.id.tv_consultation:
				mVP_com_info.setCurrentItem(2);
				break;
			case R.id.rl_common:
				mVP_com_info.setCurrentItem(1);
				break;
		}
	}

	/**
	 * Highlights one of the three tab indicators with base_bg and sets the other two to white. Any
	 * other index changes nothing.
	 */
	private void setViewBackground(int i) {
		switch (i) {
			case 0:
				mV_patient_info.setBackgroundResource(R.color.base_bg);
				mV_common.setBackgroundResource(R.color.white);
				mV_consultation.setBackgroundResource(R.color.white);
				break;
			case 1:
				mV_patient_info.setBackgroundResource(R.color.white);
				mV_common.setBackgroundResource(R.color.base_bg);
				mV_consultation.setBackgroundResource(R.color.white);
				break;
			case 2:
				mV_patient_info.setBackgroundResource(R.color.white);
				mV_common.setBackgroundResource(R.color.white);
				mV_consultation.setBackgroundResource(R.color.base_bg);
				break;
		}
	}

	@Override
	protected void initTitle() {

	}

	/*
    透传额外数据
     */
	class MySendMessageListener extends MySendMessageListenerBase {
		@Override
		protected String getExtra() {
			String extra = null;
			// Extra data is attached only while an expert page exists; otherwise the method
			// returns null. The payload combines the patient, the signed-in user from
			// CommonField.user and the expert, serialized as JSON with Gson.
			if (mF_consultation != null) {
				ModelMessageExtra messageExtra = new ModelMessageExtra(0, mPatient_id, mPatient_name, CommonField.user.getUser_id(),
						CommonField.user.getRealname(), mExpert_id, mExpert_name);
				extra = new Gson().toJson(messageExtra);
			}
			return extra;
		}
	}
}
