/*
 * Collects a meeting registration form, prefilled from CommonField.user, and posts it to the
 * server. The hospital field opens ActivitySelectHospital and takes the choice back in
 * onActivityResult. The department and title fields fetch their option lists on the first tap,
 * cache them in paired list/array fields, and show a bottom select dialog whose listener copies
 * the chosen title into the field. Submit runs checkData, then sends the fields on a pooled
 * thread, and mHandler carries the reply back to show a toast and close on success.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospital;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelMsg;
import com.mivator.jiujiugk.ui.common.ActivitySelectHospital;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_MeetingApply extends ActivityBase implements
		View.OnClickListener {

	private EditText met_name;
	private EditText met_phone;
	private EditText met_hospital;
	private EditText met_keshi;
	private EditText met_zhicheng;
	private Button mbtn_submit;

	/**
	 * Set in initData; it looks up jobs by the dialog position, so jobs and titleJobs must stay in
	 * the same order.
	 */
	private SelectDialog.OnOptionClickListener finishSelectJob;

	/**
	 * Filled together with titleJobs by initJobs; titleJobs stays null until the first fetch
	 * returns, and onClick checks it to decide between fetching and showing the dialog.
	 */
	private List<ModelJob> jobs;
	private String[] titleJobs;
	private String[] titleDepartements;
	private List<ModelDepartment> departments;
	private SelectDialog.OnOptionClickListener finishSelectDepartment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_meeting_apply);
		initView();
	}

	private void initView() {
		met_name = (EditText) findViewById(R.id.et_mapply_name);
		met_phone = (EditText) findViewById(R.id.et_mapply_phone);
		met_hospital = (EditText) findViewById(R.id.et_mapply_hospital);
		met_keshi = (EditText) findViewById(R.id.et_mapply_keshi);
		met_zhicheng = (EditText) findViewById(R.id.et_mapply_zhicheng);
		met_hospital.setOnClickListener(this);
		met_keshi.setOnClickListener(this);
		met_zhicheng.setOnClickListener(this);

		mbtn_submit = (Button) findViewById(R.id.btn_mapply_submit);
		mbtn_submit.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// Reads CommonField.user directly, so a user must be set before this screen opens.
		met_name.setText(CommonField.user.getRealname());
		met_phone.setText(CommonField.user.getMobile());
		met_hospital.setText(CommonField.user.getHospital_title());
		met_keshi.setText(CommonField.user.getHospital_department_title());
		met_zhicheng.setText(CommonField.user.getJob_title());
		finishSelectJob = new SelectDialog.OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, int which) {
				met_zhicheng.setText(jobs.get(which).job_title);
			}
		};
		finishSelectDepartment = new SelectDialog.OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, int which) {
				// Same position lookup as finishSelectJob, but against departments.
				met_keshi.setText(departments.get(which).title);
			}
		};
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("会议报名");
		setTitleLeftDefaultReturn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_mapply_hospital:
			Intent intent = new Intent(this, ActivitySelectHospital.class);
			// Request code 0 is the one onActivityResult matches to read the chosen hospital.
			startActivityForResult(intent, 0);
			break;
		case R.id.et_mapply_keshi:
			// Until the first department list arrives, each tap starts a new request, and the
			// response handler opens the dialog itself.
			if (titleDepartements == null) {
				initDepartements();
			} else {
				CommonMethod.showBottomSelectDialog(mContext, "选择科室",
						this.titleDepartements, this.finishSelectDepartment);
			}
			break;
		case R.id.et_mapply_zhicheng:
			if (titleJobs == null) {
				initJobs();
			} else {
				CommonMethod.showBottomSelectDialog(mContext, "选择职称",
						this.titleJobs, this.finishSelectJob);
			}
			break;
		case R.id.btn_mapply_submit:
			// checkData shows its own toast on failure, so nothing more is needed here.
			if (checkData()) {
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("contact_name", met_name.getText().toString());
		params.put("mobile", met_phone.getText().toString());
		params.put("disease_name", met_hospital.getText().toString());
		params.put("keshi", met_keshi.getText().toString());
		params.put("disease_detail", met_zhicheng.getText().toString());
		// The meeting name comes from the launching intent's meetingName extra, not from any field
		// on this screen.
		params.put("bmdhmc", this.getIntent().getStringExtra("meetingName"));
		// The post runs off the main thread; both callbacks only forward the response to mHandler,
		// because the UI may only be touched on the main thread.
		ThreadHelper.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				URLConnectionUtil.post(
						CommonField.BaseDomainName + "/api/reg_hybmxx.php", params,
						new URLConnectionUtil.RequestHandler() {
							@Override
							public void OnSuccess(int statusCode, String responseString) {
								Message msg = new Message();
								// what 0 marks success and 1 marks error; handleMessage branches
								// on these values.
								msg.what = 0;
								msg.obj = responseString;
								mHandler.sendMessage(msg);
							}

							@Override
							public void OnError(int statusCode, String responseString) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = responseString;
								mHandler.sendMessage(msg);
							}
						});
			}
		});
	}

	/**
	 * Built with the no-argument constructor in a field initializer, so it binds to the looper of
	 * the thread that creates the activity, where the toasts and finish run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String respose = (String) msg.obj;
				Gson gson = new Gson();
				ModelMsg reply = gson.fromJson(respose, ModelMsg.class);
				// A reply that parses to null or carries no error counts as success; otherwise the
				// server's error text is shown and the screen stays open.
				if (reply == null || reply.getError() == null) {
					CommonMethod.showToast(Activity_MeetingApply.this, "报名成功");
					finish();
				} else {
					CommonMethod.showToast(Activity_MeetingApply.this,
							reply.getError());
				}

				break;
			case 1:
				String errorResponse = (String) msg.obj;
				Log.d("test", errorResponse);
				CommonMethod.showToast(Activity_MeetingApply.this, "报名失败请稍后再试");
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Checks the fields in order and stops at the first failure with one toast; it returns true
	 * only when every check passes.
	 */
	private boolean checkData() {
		boolean res = false;
		if (TextUtils.isEmpty(met_name.getText().toString())) {
			CommonMethod.showToast(this, "姓名不能为空");
		} else {
			String phone = met_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				CommonMethod.showToast(this, "电话不能为空");
			} else {
				// A phone passes only if it starts with 1 and is exactly 11 characters:
				// 12345678901 passes, 1234567890 fails on length, and 22345678901 fails on the
				// prefix.
				if (phone.startsWith("1") && 11 == phone.length()) {
					if (TextUtils.isEmpty(met_hospital.getText().toString())) {
						CommonMethod.showToast(this, "医院不能为空");
					} else if (TextUtils.isEmpty(met_keshi.getText().toString())) {
						CommonMethod.showToast(this, "科室不能为空");
					} else if (TextUtils.isEmpty(met_zhicheng.getText()
							.toString())) {
						CommonMethod.showToast(this, "职称不能为空");
					} else {
						res = true;
					}
				} else {
					CommonMethod.showToast(this, "电话格式不正确");
				}
			}
		}
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection leaves the hospital field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				ModelHospital hospital = (ModelHospital) data
						.getSerializableExtra("hospital");
				met_hospital.setText(hospital.getTitle());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gson fills these private fields by name from the response JSON, with ModelDataJob holding
	 * them under items.
	 */
	private class ModelJob {
		private int job_id;
		private String job_title;
	}

	private class ModelDataJob {
		private List<ModelJob> items;
	}

	private void initJobs() {
		// The request body is a JSON object with the user id as a string, so user id 42 gives
		// {"user_id":"42"}.
		new SimpleTextHttpResponse().excute("user/jobList",
				String.format("{\"user_id\":\"%s\"}", "" + CommonField.user.getUser_id()),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						ModelDataJob data = new Gson().fromJson(result,
								ModelDataJob.class);
						// Titles are copied in list order, so dialog position i maps back to
						// jobs.get(i).
						jobs = new ArrayList<ModelJob>(data.items);
						int count = jobs.size();
						titleJobs = new String[count];
						for (int i = 0; i < count; i++) {
							titleJobs[i] = jobs.get(i).job_title;
						}
						CommonMethod.showBottomSelectDialog(mContext, "选择职称",
								titleJobs, finishSelectJob);
					}
				});
	}

	private class ModelDataDepartment {
		private List<ModelDepartment> items;
	}

	private class ModelDepartment {
		private int hospital_department_id;
		private String title;
	}

	/**
	 * Mirrors initJobs for the department list: it caches departments and titleDepartements, then
	 * opens the dialog.
	 */
	public void initDepartements() {
		new SimpleTextHttpResponse().excute("hospitalDepartment/list",
				String.format("{\"user_id\":\"%s\"}", "" + CommonField.user.getUser_id()),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						ModelDataDepartment data = new Gson().fromJson(result,
								ModelDataDepartment.class);
						departments = new ArrayList<ModelDepartment>(
								data.items);
						int count = departments.size();
						titleDepartements = new String[count];
						for (int i = 0; i < count; i++) {
							ModelDepartment model = departments.get(i);
							titleDepartements[i] = model.title;
						}
						CommonMethod.showBottomSelectDialog(mContext, "选择科室",
								titleDepartements, finishSelectDepartment);
					}
				});
	}

}
