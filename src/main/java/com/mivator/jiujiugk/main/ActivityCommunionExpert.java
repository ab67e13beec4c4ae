/*
 * Shows three panes for one patient's order: patient details, the treating doctor's profile page
 * and a private chat with that doctor. All three fragments are declared in the layout and looked
 * up once in findViews. That method also points the web fragment at an encrypted doctor/view URL
 * and the chat fragment at the doctor's conversation URI. changeFragemnt then only hides and shows
 * them, so each keeps its state across tab switches. onCreate must read doctor_id and doctor_name
 * from the patient extra before findViews, because both addresses are built from them. Every
 * outgoing message gets a type-1 JSON extra, and a granted camera permission continues picture
 * taking through the camera provider.
 */
package com.mivator.jiujiugk.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.fragment.FragmentTask;
import com.mivator.jiujiugk.main.fragment.FragmentWebView;
import com.mivator.jiujiugk.model.ModelMessageExtra;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.rong.MyCameraInputProvider;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.TakingPicturesActivity;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ActivityCommunionExpert extends ActivityBase implements
View.OnClickListener {
	private LinearLayout mLL_patientInfo,mLL_docInfo,mLL_consulation;
	private View mV_patientInfo,mV_docInfo,mV_consultation;
	private TextView mtV_patientInfo,mtV_docInfo,mtV_consultation;
	private Fragment fragment1;
	private FragmentWebView fragment2;
	private ConversationFragment fragment3;
	private FragmentManager fragmentManager;
	private MyCameraInputProvider myCameraInputProvider;
	private int patient_id;
	private int doctor_id;
	private String doctor_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is held by the RongIM instance rather than this activity, which is why
		// onDestroy sets it back to null.
		RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
		myCameraInputProvider = new MyCameraInputProvider(RongContext.getInstance());
		CommonMethod.initRongProvider(ActivityCommunionExpert.this,myCameraInputProvider);
		
		setContentView(R.layout.activity_communion_expert);
		
		ModelPatient mp = (ModelPatient) getIntent().getSerializableExtra("patient");
		patient_id = mp.getPatient_id();
		doctor_id = mp.getDoctor_id();
		doctor_name = mp.getDoctor_name();
		
		
		findViews();
		
		// Default 3 opens the doctor chat; any value other than 1 to 3 matches no case, leaving
		// all tabs unselected and the fragments as the layout created them.
		int targetFragment = getIntent().getIntExtra("target_fragment", 3);
		changeFragemnt(targetFragment);
		
		//更新通知状态
		cancelNotification();
		//更新任务状态
		CommonMethod.updateTaskStatus(mp.getOrder_sn(), mContext);
		
		// orderSn is a static field of FragmentTask, so it holds the order number of whichever
		// record opened this screen last.
		FragmentTask.orderSn = mp.getOrder_sn();		
	}

	@Override
	protected void onDestroy() {
		RongIM.getInstance().setSendMessageListener(null);
		super.onDestroy();
	}

	private void findViews() {
		//三个区的标题：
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
	
		fragmentManager = getSupportFragmentManager();
		fragment1 = fragmentManager.findFragmentById(R.id.fragment1);
		fragment2 = (FragmentWebView)fragmentManager.findFragmentById(R.id.fragment2);
		fragment3 = (ConversationFragment) fragmentManager.findFragmentById(R.id.fragment3);
		//初始化fragment2、3 先 findFragmentById , 然后 hide、show
		Map<String, String> pamars = new HashMap<String, String>();
		pamars.put("r", "doctor/view");
		String iv = CommonMethod.getKeyIV();
		pamars.put("iv", iv);
		pamars.put("code", ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":%d}", doctor_id)));
		String url = HttpUtil.getURL(pamars);
		fragment2.setUrl(url);
		
		Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
				.appendQueryParameter("targetId", ""+doctor_id).appendQueryParameter("title", doctor_name).build();
		fragment3.setUri(uri);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_patient_info:
			changeFragemnt(1);
			break;
		case R.id.ll_doc_info:
			changeFragemnt(2);
			break;
		case R.id.ll_consultation:
			changeFragemnt(3);
			break;
		}

	}
	
	  /**
	   * Each case runs only when its tab is not selected yet. The active tab gets base_bg text and
	   * a base_bg indicator bar, and the other two get black text and white bars. One transaction
	   * then hides the two other fragments and shows the chosen one.
	   */
	  private void changeFragemnt(int index) {
		  switch (index) {
		  case 1://切换到病友资料界面
			  if (!mLL_patientInfo.isSelected()) {
				  mLL_patientInfo.setSelected(true);
				  mLL_docInfo.setSelected(false);
				  mLL_consulation.setSelected(false);
				  
				  mtV_patientInfo.setTextColor(getResources().getColor(
							R.color.base_bg));
					mtV_docInfo.setTextColor(getResources().getColor(R.color.black));
					mtV_consultation.setTextColor(getResources().getColor(
							R.color.black));
					
					mV_patientInfo.setBackgroundResource(R.color.base_bg);
					mV_docInfo.setBackgroundResource(R.color.white);
						mV_consultation.setBackgroundResource(R.color.white);
				  
				  fragmentManager.beginTransaction().hide(fragment2).hide(fragment3)
					.show(fragment1).commit();
				  
				  setTitleCenterText("患者资料");//设置标题居中显示
				  setTitleRightText("", null);//设置标题右侧
			  }
			  break;
		  case 2://切换到医生资料页面
			  if (!mLL_docInfo.isSelected()) {
				  mLL_patientInfo.setSelected(false);
				  mLL_docInfo.setSelected(true);
				  mLL_consulation.setSelected(false);
				  mtV_patientInfo.setTextColor(getResources().getColor(
							R.color.black));
					mtV_docInfo.setTextColor(getResources().getColor(R.color.base_bg));
					mtV_consultation.setTextColor(getResources().getColor(
							R.color.black));
					
					mV_patientInfo.setBackgroundResource(R.color.white);
					mV_docInfo.setBackgroundResource(R.color.base_bg);
						mV_consultation.setBackgroundResource(R.color.white);
				  fragmentManager.beginTransaction().hide(fragment1).hide(fragment3)
					.show(fragment2).commit();
				  setTitleCenterText("医生资料");
				  // The doctor-profile tab and the chat tab both put a phone icon on the title
				  // that calls with doctor_id; only the patient tab clears it.
				  setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonMethod.call(mContext,doctor_id);
					}
				});
			  }
			  break;
		  case 3://切换到医生会诊页面
			  if (!mLL_consulation.isSelected()) {
				  mLL_patientInfo.setSelected(false);
				  mLL_docInfo.setSelected(false);
				  mLL_consulation.setSelected(true);
				  mtV_patientInfo.setTextColor(getResources().getColor(
							R.color.black));
					mtV_docInfo.setTextColor(getResources().getColor(R.color.black));
					mtV_consultation.setTextColor(getResources().getColor(
							R.color.base_bg));
					
					mV_patientInfo.setBackgroundResource(R.color.white);
					mV_docInfo.setBackgroundResource(R.color.white);
						mV_consultation.setBackgroundResource(R.color.base_bg);
				  fragmentManager.beginTransaction().hide(fragment1).hide(fragment2)
					.show(fragment3).commit();
				  // Falls back to 医生 when the patient record carried no doctor name.
				  setTitleCenterText(doctor_name == null ? "医生" : doctor_name);//设置标题居中显示
				  setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonMethod.call(mContext,doctor_id);
						}
					});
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
	public void onRequestPermissionsResult(int requestCode , @NonNull String[] permissions , @NonNull int[] grantResults){
		// Acts only for request code 1 when the first permission is CAMERA and it was granted; a
		// denial or any other request does nothing. The picture activity is started through
		// myCameraInputProvider, the provider registered in onCreate, with request code 24.
		if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0
				&& permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			Intent  mIntent = new Intent ();
			mIntent.setClass  (ActivityCommunionExpert.this, TakingPicturesActivity.class);
			myCameraInputProvider.startActivityForResult(mIntent, 24);
		}
	}
	
	class MySendMessageListener extends MySendMessageListenerBase{
		@Override
		protected String getExtra(){
			// Never returns null: type 1, patient_id with an empty patient name, the doctor's id
			// and name, then the current user's id and real name from CommonField.user.
			ModelMessageExtra mme = new ModelMessageExtra(1, patient_id, "", doctor_id, doctor_name, CommonField.user.getUser_id(), CommonField.user.getRealname());
			Gson gson = new Gson();
			return gson.toJson(mme);
		}
	}
}
