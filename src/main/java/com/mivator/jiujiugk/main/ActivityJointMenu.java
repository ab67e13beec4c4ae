/*
 * Shows one joint medical history record as a grid of sections and a single action button whose
 * meaning depends on the user's role and the record's status. onCreate reads the record id from
 * the intent and calls initMedicalStatus, which posts the record id and user id, parses the reply
 * into ModelMedicaItemStatu and sets up both the grid and the button. Tapping a grid cell opens a
 * web view for that section, and coming back from it reloads the status. Tapping the button posts
 * the status number held in the button's tag and, on success, broadcasts the record id.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterJointMenu;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.JsonEncode;

public class ActivityJointMenu extends ActivityBase implements View.OnClickListener{

	/**
	 * Request code for the section web view; onActivityResult reloads the record only for this
	 * code.
	 */
	private final int Request_EditMedical = 0x100;
	private GridView gridView1;
	private TextView textView1;
	public static final String Extra_JointMedcal_Id = "Joint_medical_history_id";
	/**
	 * Record id taken from the intent, or -1 when the extra is absent; that value is sent to the
	 * server as it is.
	 */
	private int medical_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_menu);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setOnClickListener(this);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,ActivityWebView.class);
				// The page URL comes from the clicked cell's tag, so each cell view must carry a
				// non-null tag or toString throws here.
				intent.putExtra("url", view.getTag().toString());
				startActivityForResult(intent, Request_EditMedical);
			}
		});
		medical_id = getIntent().getIntExtra(Extra_JointMedcal_Id, -1);
		initMedicalStatus();
	}

	private void initMedicalStatus() {
		// Both ids are written with %d, so they reach the server as bare JSON numbers; each call
		// replaces medicaItemStatu with a freshly parsed instance.
		new SimpleTextHttpResponse().excute("jointMedicalHistory/detail", 
				String.format("{\"joint_medical_history_id\":%d,\"user_id\":%d}",medical_id,CommonField.user.getUser_id()),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					
					@Override
					public void resultSuceess(String result) {
						medicaItemStatu = new Gson().fromJson(result, ModelMedicaItemStatu.class);
						setTitleCenterText(medicaItemStatu.getTitle());
						gridView1.setAdapter(new AdapterJointMenu(mContext, medicaItemStatu));
						// Non-reviewer branch: a passed record (status 2) hides the button;
						// otherwise it becomes a submit button with tag 1, enabled only when the
						// record is being edited (0) or not passed (3) and no section is 3.
						// Example: status 3 with status_diagnose 3 leaves it disabled, while
						// status 3 with every section 2 enables it.
						if(CommonField.user.getIs_joint_reviewer()==0){
							if(2==medicaItemStatu.getStatus()){//已通过
								textView1.setVisibility(View.GONE);
							}else{
								textView1.setText("提交");
								textView1.setEnabled((0==medicaItemStatu.getStatus()||3==medicaItemStatu.getStatus())&&3!=medicaItemStatu.getStatus_complication()
										&&3!=medicaItemStatu.getStatus_diagnose()
										&&3!=medicaItemStatu.getStatus_operation()
										&&3!=medicaItemStatu.getStatus_userinfo()
										&&3!=medicaItemStatu.getStatus_prosthesis()
										&&3!=medicaItemStatu.getStatus_operation_complication());
								textView1.setTag(1);
							}
							
						}
						// Reviewer branch: the button acts only on a submitted record (status 1).
						// It becomes pass (tag 2) when all six sections are 2 and reject (tag 3)
						// otherwise; e.g. five sections at 2 and status_userinfo at 3 gives
						// reject.
						if(1==CommonField.user.getIs_joint_reviewer()){//审核人
							if(1==medicaItemStatu.getStatus()){//已提交
								if(2==medicaItemStatu.getStatus_complication()
										&&2==medicaItemStatu.getStatus_diagnose()
										&&2==medicaItemStatu.getStatus_operation()
										&&2==medicaItemStatu.getStatus_userinfo()
										&&2==medicaItemStatu.getStatus_prosthesis()
										&&2==medicaItemStatu.getStatus_operation_complication()){
									textView1.setEnabled(true);
									textView1.setText("通过");
									textView1.setTag(2);
								}else{
									textView1.setEnabled(true);
									textView1.setText("不通过");
									textView1.setTag(3);
								}
							}else{
								textView1.setVisibility(View.GONE);
							}
							
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever resultCode the web view returns, so any edit made there shows up in the
		// grid and button.
		switch (requestCode) {
		case Request_EditMedical:
			initMedicalStatus();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
	}
	/**
	 * Last record parsed by initMedicalStatus; null until the first reply arrives.
	 */
	private ModelMedicaItemStatu medicaItemStatu = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			// The tag stays null until a loaded status gives the button a role, so taps before
			// that send nothing.
			if (textView1.getTag() == null) {
				break;
			}
			// The status posted is the button's tag: 1 submits, 2 passes, 3 rejects the record.
			new SimpleTextHttpResponse().excute("jointMedicalHistory/updateStatus", 
					String.format("{\"user_id\":%d,\"joint_medical_history_id\":%d,\"status\":%d}",CommonField.user.getUser_id(),medical_id,Integer.parseInt(textView1.getTag().toString())), 
					new SimpleTextHttpResponse.ISimpleResponseResult() {
						
						@Override
						public void resultSuceess(String result) {
							JsonEncode jsonEncode = CommonMethod.getJsonEncode(result);
							if(0==jsonEncode.getError()){
								CommonMethod.showToast(mContext, "数据已提交");
								// Disabling the button keeps the same status from being posted
								// twice; the broadcast carries the record id to any receiver of
								// this action.
								textView1.setEnabled(false);
								Intent intent = new Intent("com.mivator.jiujiugk.submit_joint_medical");
								intent.putExtra("medical_id", medical_id);
								sendBroadcast(intent);
							}else {
								CommonMethod.showToast(mContext, "提交失败"+jsonEncode.getMsg());
							}
						}
						
						@Override
						public void resultError(JsonEncode jsonEncode) {
							CommonMethod.showToast(mContext, "提交失败"+jsonEncode.getMsg());
						}
					});
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Gson target for the detail reply; fields are filled by matching JSON keys to field names.
	 */
	public static class ModelMedicaItemStatu{
		/**
		 * 0，正在编辑中，1:已提交，2：已通过，3：未通过
		 */
		private String url_userinfo;
		private int status;
		private int status_userinfo;//基本信息
		private int status_diagnose;//诊断信息
		private int status_operation;//手术
		/**
		 * Filled from the JSON key status_url_prosthesis, but read and written through
		 * getStatus_prosthesis and setStatus_prosthesis.
		 */
		private int status_url_prosthesis;//假体
		private int status_complication;//合并症
		private int status_operation_complication;//手术合并症
		private String url_diagnose;
		private String url_operation;
		private String url_prosthesis;
		private String url_complication;
		private String url_operation_complication;
		private String title;
		
		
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
		public void setStatus_prosthesis(int status_prosthesis) {
			this.status_url_prosthesis = status_prosthesis;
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
