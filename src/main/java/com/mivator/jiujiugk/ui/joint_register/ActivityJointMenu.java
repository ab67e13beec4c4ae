/*
 * Shows the completion menu of one joint medical record, whose id comes from the intent, and lets
 * a submitter or a reviewer change its status. initMedicalStatus fetches the record detail, sets
 * the title, fills the grid through AdapterJointMenu and sets up textView1, storing the status
 * code to post as its tag, based on the user's reviewer flag. Grid taps open ActivityWebView with
 * the URL held in the tapped view's tag, and returning from it fetches the detail again. Tapping
 * textView1 posts the tag as the new status and, on success, disables the button and broadcasts
 * the record id.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 资料完善菜单
 */
public class ActivityJointMenu extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the record id this menu works on.
	 */
	public static final String Extra_JointMedcal_Id = "Joint_medical_history_id";

	private GridView gridView1;
	private TextView textView1;
	private int medical_id;

	/**
	 * Any return from this request triggers a reload, whatever the result code.
	 */
	private final int Request_EditMedical = 256;

	/**
	 * Null until the first detail reply arrives; replaced on each reload.
	 */
	private ModelMedicaItemStatu medicaItemStatu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_menu);

		gridView1 = (GridView) findViewById(R.id.gridView1);
		textView1 = (TextView) findViewById(R.id.textView1);

		textView1.setOnClickListener(this);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(mContext, ActivityWebView.class);
				// The row's tag supplies the URL, so every grid row view needs a tag set before it
				// can be tapped.
				intent.putExtra("url", view.getTag().toString());
				startActivityForResult(intent, Request_EditMedical);
			}
		});

		// -1 when the extra is absent; the value is sent as it is in both requests.
		medical_id = getIntent().getIntExtra(Extra_JointMedcal_Id, -1);

		initMedicalStatus();
	}

	private void initMedicalStatus() {
		//执行获取状态
		HashMap<String, String> sendparams = new HashMap<String, String>();
		sendparams.put("r", "jointMedicalHistory/detail");

		HashMap<String, String> params = new HashMap<>();
		params.put("joint_medical_history_id", medical_id + "");
		// CommonField.user must already be set, since its id goes with the request.
		params.put("user_id", CommonField.user.getUser_id() + "");

		SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
		simpleTextRequest.execute("jointMedicalHistory/detail", params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				Gson gson = new Gson();
				medicaItemStatu = gson.fromJson(result,
						ModelMedicaItemStatu.class);

				setTitleCenterText(medicaItemStatu.getTitle());

				gridView1.setAdapter(new AdapterJointMenu(mContext, medicaItemStatu));

				// Reviewer flag 0 gets a submit button and flag 1 an approve or reject button; the
				// tag holds the status code that onClick posts.
				if(CommonField.user.getIs_joint_reviewer() == 0) {
					if (2 == medicaItemStatu.getStatus()) {//已通过，则隐藏按钮
						textView1.setVisibility(View.GONE);
					} else {
						textView1.setText("提交");
						// For example status 3 with no section at 3 enables it, status 0 with
						// diagnose at 3 leaves it disabled, and status 1 always leaves it
						// disabled.
						textView1.setEnabled((medicaItemStatu.getStatus() == 0 || 3 == medicaItemStatu
										.getStatus()) &&
								3 != medicaItemStatu.getStatus_complication() &&
								3 != medicaItemStatu.getStatus_diagnose() &&
								3 != medicaItemStatu.getStatus_operation() &&
								3 != medicaItemStatu.getStatus_userinfo() &&
								3 != medicaItemStatu.getStatus_prosthesis() &&
								3 != medicaItemStatu.getStatus_operation_complication());//当未提交（0）或者被拒绝（3）时可提交,且之前条目为不通过的时候置灰
						textView1.setTag(1);
					}
				} else if(1 == CommonField.user.getIs_joint_reviewer()) {
					if(1 == medicaItemStatu.getStatus()) {//正在审核才显示
						// Approval needs all six section statuses equal to 2; any other value,
						// such as prosthesis at 1, turns the button into a rejection that posts 3.
						if(2 == medicaItemStatu.getStatus_complication() &&
								2 == medicaItemStatu.getStatus_diagnose() &&
								2 == medicaItemStatu.getStatus_operation() &&
								2 == medicaItemStatu.getStatus_userinfo() &&
								2 == medicaItemStatu.getStatus_prosthesis() &&
								2 == medicaItemStatu.getStatus_operation_complication()) {//全部都通过点击通过
							textView1.setEnabled(true);
							textView1.setText("通过");
							textView1.setTag(2);
						} else {//某一项不通过则点击不通过
							textView1.setEnabled(true);
							textView1.setText("不通过");
							textView1.setTag(3);
						}
					} else textView1.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Request_EditMedical:
				// Reloading refreshes the grid and the button after the web page may have changed
				// a section.
				initMedicalStatus();
				break;
		}
	}

	@Override
	protected void initTitle() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			// A null tag means initMedicalStatus has not set a status code yet, so the click sends
			// nothing.
			if (textView1.getTag() == null) {
				break;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("user_id", CommonField.user.getUser_id() + "");
			map.put("joint_medical_history_id", medical_id + "");

			// The tag holds an Integer; it goes through its string form and back to an int before
			// being sent.
			map.put("status", Integer.parseInt(textView1.getTag().toString()) + "");

			SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
			simpleTextRequest.execute("jointMedicalHistory/updateStatus", map, new SimpleTextRequest.RequestCallback() {
				@Override
				public void onResultFail(ModelJsonEncode encode) {
					super.onResultFail(encode);
					if (encode == null) {
						// A null encode gets the generic submit error text, otherwise the server's
						// message is shown.
						CommonMethod.showToast(mContext, getString(R.string.submit_error));
					} else {
						CommonMethod.showToast(mContext, encode.getMsg());
					}
				}

				@Override
				public void onResultSuccess(String result) {
					final ModelJsonEncode encode = CommonMethod.getJsonEncode(result);
					// Error 0 means the status update was accepted.
					if (encode.getError() == 0) {
						//提交成功
						CommonMethod.showToast(mContext, "数据已提交");
						//通知列表
						textView1.setEnabled(false);
						// Carries the record id so any receiver for this action can tell which
						// record changed.
						Intent intent = new Intent("com.mivator.jiujiugk.submit_joint_medical");
						intent.putExtra("medical_id", medical_id);
						sendBroadcast(intent);
					} else {
						//提交失败
						CommonMethod.showToast(mContext, "提交失败" + encode.getMsg());
					}
				}
			});

			break;
		}
	}

	/**
	 * Gson target for the detail reply; each section has a status code, compared against 0, 2 and
	 * 3 above, and a URL.
	 */
	public static class ModelMedicaItemStatu {
		private int status;
		private String title;
		private int status_userinfo;
		private String url_userinfo;
		private int status_diagnose;
		private String url_diagnose;
		private int status_operation;
		private String url_operation;
		/**
		 * Gson fills this from the JSON key status_url_prosthesis; getStatus_prosthesis and
		 * setStatus_prosthesis read and write it.
		 */
		private int status_url_prosthesis;
		private String url_prosthesis;

		private int status_complication;
		private String url_complication;

		private String url_operation_complication;
		private int status_operation_complication;

		public String getUrl_operation_complication() {
			return url_operation_complication;
		}

		public void setUrl_operation_complication(String url_operation_complication) {
			this.url_operation_complication = url_operation_complication;
		}

		public int getStatus_operation_complication() {
			return status_operation_complication;
		}

		public void setStatus_operation_complication(int status_operation_complication) {
			this.status_operation_complication = status_operation_complication;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getStatus_userinfo() {
			return status_userinfo;
		}

		public void setStatus_userinfo(int status_userinfo) {
			this.status_userinfo = status_userinfo;
		}

		public String getUrl_userinfo() {
			return url_userinfo;
		}

		public void setUrl_userinfo(String url_userinfo) {
			this.url_userinfo = url_userinfo;
		}

		public int getStatus_diagnose() {
			return status_diagnose;
		}

		public void setStatus_diagnose(int status_diagnose) {
			this.status_diagnose = status_diagnose;
		}

		public String getUrl_diagnose() {
			return url_diagnose;
		}

		public void setUrl_diagnose(String url_diagnose) {
			this.url_diagnose = url_diagnose;
		}

		public int getStatus_operation() {
			return status_operation;
		}

		public void setStatus_operation(int status_operation) {
			this.status_operation = status_operation;
		}

		public String getUrl_operation() {
			return url_operation;
		}

		public void setUrl_operation(String url_operation) {
			this.url_operation = url_operation;
		}

		public int getStatus_prosthesis() {
			return status_url_prosthesis;
		}

		public void setStatus_prosthesis(int status_url_prosthesis) {
			this.status_url_prosthesis = status_url_prosthesis;
		}

		public String getUrl_prosthesis() {
			return url_prosthesis;
		}

		public void setUrl_prosthesis(String url_prosthesis) {
			this.url_prosthesis = url_prosthesis;
		}

		public int getStatus_complication() {
			return status_complication;
		}

		public void setStatus_complication(int status_complication) {
			this.status_complication = status_complication;
		}

		public String getUrl_complication() {
			return url_complication;
		}

		public void setUrl_complication(String url_complication) {
			this.url_complication = url_complication;
		}
	}
}
