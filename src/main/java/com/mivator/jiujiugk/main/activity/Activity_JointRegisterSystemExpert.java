/*
 * Shows an expert's joint-registration home screen with the same profile header and profile-change
 * receiver as the doctor screen. It adds two case counters and a preview of at most two doctors
 * loaded from "doctor/jointList". onResume triggers both requests, while a pull refresh reloads
 * only the counters. initView registers the receiver through mContext, and onDestroy unregisters
 * it before calling super. Clicks open the case list with a status extra, or open the doctor list.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterJointMedicalOfDoctor;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointDoctorList;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointMedicalList;
import com.mivator.jiujiugk.ui.joint_register.FragmentJointRegisterSystemDoctor;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.model.ModelDataDoctor;
import com.mivator.jiujiugk.bean.ModelDoctor;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_JointRegisterSystemExpert extends ActivityBase implements View.OnClickListener {
	private ImageView imageView1;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private BroadcastReceiver receiver;
	private ListView listView1;
	private AdapterJointMedicalOfDoctor adapterDoctor;
	/**
	 * The list and its adapter are created together on the first successful doctor load. Until
	 * then both are null, which resultError checks before clearing.
	 */
	private List<ModelDoctor> doctors;
	private PullToRefreshScrollView refreshScrollView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_joint_register_system_expert);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The counters and the doctor preview are both requested on every resume. Pull refresh
		// calls only loadCounter, so the doctor preview changes only on resume.
		loadCounter();
		loadData();
	}

	@Override
	public void onDestroy() {
		// Unregisters on the same mContext object used for registration in initView, before the
		// activity is torn down.
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void loadData() {
		SimpleTextHttpResponse simpleTextHttpResponse = new SimpleTextHttpResponse();
		String url = "doctor/jointList";
		String json = String.format("{\"user_id\":%d}", CommonField.user.getUser_id());
		simpleTextHttpResponse.excute(url, json, new SimpleTextHttpResponse.ISimpleResponseResult() {

			@Override
			public void resultSuceess(String result) {
				// Later responses reuse the same list object. It is cleared and refilled in place,
				// so notifyDataSetChanged sees the new rows without replacing the adapter.
				if (adapterDoctor == null) {
					listView1.setAdapter(adapterDoctor = new AdapterJointMedicalOfDoctor(mContext, doctors = new ArrayList<ModelDoctor>()));
				}
				ModelDataDoctor data = new Gson().fromJson(result, ModelDataDoctor.class);
				doctors.clear();
				int size = data.getItems().size();
				// Only the first two items are kept: 5 items give subList(0,2), 1 item gives
				// subList(0,1), and 0 items give an empty list. textView5 is hidden when the
				// preview is empty.
				doctors.addAll(data.getItems().subList(0, size > 2 ? 2 : size));
				textView5.setVisibility(doctors.size() == 0 ? View.GONE : View.VISIBLE);
				adapterDoctor.notifyDataSetChanged();
			}

			@Override
			public void resultError(ModelJsonEncode json) {
				// An error before any success leaves doctors null, so there is nothing to clear.
				// After a success, an error empties the preview.
				if (doctors != null) {
					doctors.clear();
					adapterDoctor.notifyDataSetChanged();
				}
			}

		});
	}

	private void initView() {
		refreshScrollView1 = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView1);
		// A single OnRefreshListener fires for any pull the view allows, and it refreshes only the
		// counters.
		refreshScrollView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadCounter();
			}
		});
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		listView1 = (ListView) findViewById(R.id.listView1);

		// Same avatar choice as on the doctor screen: the local avatar file if it exists,
		// otherwise the user's avatar URL.
		if (new File(CommonMethod.getUserAvatarPath(this)).exists()) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(this)), imageView1);
		} else {
			ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), imageView1);
		}

		/* 设置title内容 */
		textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
		textView2.setText(CommonField.user.getHospital_title());
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes into doctors, the adapter's own backing list, so the row
				// clicked maps to the doctor shown in it.
				int doctor_id = doctors.get(position).getDoctor_id();
				Intent intent = new Intent(mContext, ActivityJointMedicalList.class);
				intent.putExtra("doctor_id", doctor_id);
				startActivity(intent);
			}
		});

		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
		textView5.setOnClickListener(this);

		receiver = new MyReciever();
		IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
		// As on the doctor screen, "loaded_userinfo" is subscribed only when the job title is
		// empty at registration time.
		if (TextUtils.isEmpty(CommonField.user.getJob_title())) {
			filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
		}
		filter.addAction("com.mivator.jiujiugk.change_hospital");
		filter.addAction("com.mivator.jiujiugk.change_job_title");
		filter.addAction("com.mivator.jiujiugk.change_user_name");
		mContext.registerReceiver(receiver, filter);
	}

	private class MyReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The name, job-title and loaded-userinfo actions rewrite both the name and hospital
			// lines. The hospital action rewrites only the hospital line.
			switch (intent.getAction()) {
			case "com.mivator.jiujiugk.change_avatar":
				ImageLoader.getInstance().displayImage(intent.getStringExtra("img_url"), imageView1);
				break;
			case "com.mivator.jiujiugk.loaded_userinfo":
			case "com.mivator.jiujiugk.change_job_title":
			case "com.mivator.jiujiugk.change_user_name":
				textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
				textView2.setText(CommonField.user.getHospital_title());
				break;
			case "com.mivator.jiujiugk.change_hospital":
				textView2.setText(CommonField.user.getHospital_title());
				break;
			}
		}

	}

	private void loadCounter() {
		SimpleTextHttpResponse simpleTextHttpResponse = new SimpleTextHttpResponse();
		simpleTextHttpResponse.excute("jointMedicalHistory/info", String.format("{\"user_id\":%d}", CommonField.user.getUser_id()), new SimpleTextHttpResponse.ISimpleResponseResult() {

			@Override
			public void resultSuceess(String result) {
				try {
					// This screen shows only the pending and approved counts. The fail and draft
					// values in the same response are read by the model but not displayed.
					FragmentJointRegisterSystemDoctor.ModelCounter model = new Gson().fromJson(result, FragmentJointRegisterSystemDoctor.ModelCounter.class);
					textView3.setText("" + model.getPending());
					textView4.setText("" + model.getApproved());
				} catch (JsonSyntaxException e) {
					MyLog.e(e.toString(), e);
				} finally {
					// The finally block ends the refresh animation whether or not parsing
					// succeeds, matching resultError.
					refreshScrollView1.onRefreshComplete();
				}

			}

			@Override
			public void resultError(ModelJsonEncode json) {
				refreshScrollView1.onRefreshComplete();
			}

		});
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("人工关节登记");
		setTitleLeftDefaultReturn();
	}

	@Override
	public void onClick(View v) {
		// linearLayout1 and textView3 both open the case list with status 1, and linearLayout2 and
		// textView4 with status 2. textView5 opens ActivityJointDoctorList with no extras.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.linearLayout1:
		case R.id.textView3:
			intent = new Intent(mContext, ActivityJointMedicalList.class);
			intent.putExtra("status", 1);
			break;
		case R.id.linearLayout2:
		case R.id.textView4:
			intent = new Intent(mContext, ActivityJointMedicalList.class);
			intent.putExtra("status", 2);
			break;
		case R.id.textView5:
			intent = new Intent(mContext, ActivityJointDoctorList.class);
			break;
		}
		mContext.startActivity(intent);

	}
}
