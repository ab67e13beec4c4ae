/*
 * Shows a doctor's joint-registration home screen: a profile header built from the shared
 * CommonField.user and four case counters fetched from "jointMedicalHistory/info". The counters
 * are reloaded on every onResume and on pull-down. A receiver registered in onCreate and
 * unregistered in onDestroy rewrites the header when profile-change broadcasts arrive. Tapping a
 * counter opens ActivityJointMedicalList with a status extra, and the add-case button opens
 * ActivityWebView on a URL that carries the 3DES-encrypted user id. The progress dialog is shown
 * in onCreate and before each list launch, and onResume dismisses it.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityJointMedicalList;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.fragment.FragmentJointRegisterSystemDoctor;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.view.common.RoundImageView;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Activity_JointRegisterSystemDoctor extends ActivityBase implements View.OnClickListener {
	private TextView mTV_pendingCompleteCase,mTV_pendingCompleteCaseNum;
	private MyReciever mReceiver;
	private PullToRefreshScrollView mRV_jointReg;
	private RoundImageView mIV_avatar;
	private TextView mTV_name, mTV_hospital, mTV_checkPendingNum, mTV_checkFailNum, mTV_checkCompleteNum;
	private MyProgressDialog mProgressDialog;
	private Button mBtn_addCase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_register_doctor);
		// onResume dismisses this dialog right after loadCounter is started, not when the counter
		// response arrives.
		mProgressDialog = MyProgressDialog.createDialog(this, "正在加载...");
		mProgressDialog.show();
		initView();
		initData();

		mReceiver = new MyReciever();
		IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
		// The filter is fixed when it is registered. If a job title is already known at creation,
		// later "loaded_userinfo" broadcasts are not received by this screen.
		if (TextUtils.isEmpty(CommonField.user.getJob_title())) {
			filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
		}
		filter.addAction("com.mivator.jiujiugk.change_hospital");
		filter.addAction("com.mivator.jiujiugk.change_job_title");
		filter.addAction("com.mivator.jiujiugk.change_user_name");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. The receiver holds references to this
		// activity's views.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counters are fetched again each time the screen returns to the foreground, for example
		// after the case list or web view closes, so the counts reflect changes made there.
		loadCounter();
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void initView() {
		mRV_jointReg = (PullToRefreshScrollView) findViewById(R.id.rv_joint_reg);
		// OnRefreshListener2 separates the two pull directions. Only pull-down reloads the
		// counters, and pull-up does nothing.
		mRV_jointReg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadCounter();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});
		mIV_avatar = (RoundImageView) findViewById(R.id.iv_joint_avatar_doc);
		mTV_name = (TextView) findViewById(R.id.tv_joint_name_doc);
		mTV_hospital = (TextView) findViewById(R.id.tv_joint_hospital_doc);
		mTV_checkPendingNum = (TextView) findViewById(R.id.tv_joint_check_pending);
		mTV_checkFailNum = (TextView) findViewById(R.id.tv_joint_check_fail);
		mTV_checkCompleteNum = (TextView) findViewById(R.id.tv_joint_check_complete);
		mTV_pendingCompleteCase=(TextView) findViewById(R.id.tv_pending_complete_case);
		mTV_pendingCompleteCaseNum=(TextView) findViewById(R.id.tv_pending_case_num);
		mBtn_addCase = (Button) findViewById(R.id.btn_joint_add_case);
		mBtn_addCase.setOnClickListener(this);
		mTV_pendingCompleteCase.setOnClickListener(this);
		findViewById(R.id.ll_joint_check_pending).setOnClickListener(this);
		findViewById(R.id.ll_joint_check_fail).setOnClickListener(this);
		findViewById(R.id.ll_joint_check_complete).setOnClickListener(this);

		// A locally stored avatar file is preferred and is wrapped as a file-scheme URI for
		// ImageLoader. Without that file, the avatar URL on the user object is used.
		if (new File(CommonMethod.getUserAvatarPath(this)).exists()) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(this)), mIV_avatar);
		} else {
			ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), mIV_avatar);
		}

	}

	private void initData() {
		// The header reads "realname-jobtitle". An empty or null title still leaves the hyphen, so
		// a name with no title shows as "Name-".
		mTV_name.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
		mTV_hospital.setText(CommonField.user.getHospital_title());

	}

	private void loadCounter() {
		SimpleTextHttpResponse simpleTextHttpResponse = new SimpleTextHttpResponse();
		// The request body is a JSON literal formatted with %d, so user id 42 becomes
		// {"user_id":42}.
		simpleTextHttpResponse.excute("jointMedicalHistory/info", String.format("{\"user_id\":%d}", CommonField.user.getUser_id()), new SimpleTextHttpResponse.ISimpleResponseResult() {

			@Override
			public void resultSuceess(String result) {
				try {
					// The counter model is the nested class of the fragment. Prefixing "" builds a
					// String, so setText takes it as text; an int passed directly would pick the
					// resource-id overload instead.
					FragmentJointRegisterSystemDoctor.ModelCounter model = new Gson().fromJson(result, FragmentJointRegisterSystemDoctor.ModelCounter.class);
					mTV_checkPendingNum.setText("" + model.getPending());
					mTV_checkFailNum.setText("" + model.getFail());
					mTV_checkCompleteNum.setText("" + model.getApproved());
					mTV_pendingCompleteCaseNum.setText(""+model.getDraft());
				} catch (JsonSyntaxException e) {
					MyLog.e(e.toString(), e);
				} finally {
					// The finally block stops the pull-to-refresh indicator even when the JSON is
					// malformed, and resultError does the same on request failure.
					mRV_jointReg.onRefreshComplete();
				}

			}

			@Override
			public void resultError(JsonEncode json) {
				mRV_jointReg.onRefreshComplete();

			}

		});
	}
	

	@Override
	protected void initTitle() {
		setTitleCenterText("人工关节登记");
		setTitleLeftDefaultReturn();
	}

	/**
	 * The header texts are re-read from CommonField.user rather than from intent extras. Only the
	 * avatar action takes its value from the "img_url" extra.
	 */
	private class MyReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.mivator.jiujiugk.change_avatar":
				ImageLoader.getInstance().displayImage(intent.getStringExtra("img_url"), mIV_avatar);
				break; 
			case "com.mivator.jiujiugk.loaded_userinfo":
			case "com.mivator.jiujiugk.change_job_title":
			case "com.mivator.jiujiugk.change_user_name":
				mTV_name.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
				mTV_hospital.setText(CommonField.user.getHospital_title());
				break;
			case "com.mivator.jiujiugk.change_hospital":
				mTV_hospital.setText(CommonField.user.getHospital_title());
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The pending row passes status 1, the fail row 3, the complete row 2 and the
		// pending-complete text 0. Each shows the dialog first, and onResume of this screen
		// dismisses it on return.
		switch (v.getId()) {
		case R.id.ll_joint_check_pending:
			mProgressDialog.show();
			startActivityByType(1);
			break;
		case R.id.ll_joint_check_fail:
			mProgressDialog.show();
			startActivityByType(3);
			break;
		case R.id.ll_joint_check_complete:
			mProgressDialog.show();
			startActivityByType(2);
			break;
		case R.id.btn_joint_add_case:
			Intent intent = new Intent(mContext, ActivityWebView.class);
			Map<String, String> map = new HashMap<String, String>();
			// A fresh IV from getKeyIV encrypts the user-id JSON with 3DES in CBC mode. The IV,
			// the ciphertext and the route "r" become query parameters for HttpUtil.getURL. This
			// branch shows no progress dialog.
			String iv = CommonMethod.getKeyIV();
			String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"user_id\":%d}", CommonField.user.getUser_id()));
			map.put("iv", iv);
			map.put("code", code);
			map.put("r", "jointUser/create");
			String url = HttpUtil.getURL(map);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.tv_pending_complete_case: 
			mProgressDialog.show();
			startActivityByType(0);
			break;
		
		}

	}
	

	/**
	 * The caller's status code is passed unchanged as the "status" extra to
	 * ActivityJointMedicalList.
	 */
	private void startActivityByType(int type) {
		Intent intent_case = new Intent(mContext, ActivityJointMedicalList.class);
		intent_case.putExtra("status", type);
		startActivity(intent_case);
	}
	

}
