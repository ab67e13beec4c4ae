/*
 * Edits, previews, saves and finally publishes the final report for the patient passed in the
 * intent. On start it loads the existing report text and its medical_history_id from
 * medicalHistory/detail. Every later request sends that id, so it is 0 until the load succeeds.
 * Save draft and preview both write the trimmed text through medicalHistory/updateReport, and
 * preview then opens the preview page in ActivityWebView. Submit asks for confirmation, publishes
 * via medicalHistory/publishReport, and returns SUBMIT_FINALSUGGESTION to the caller before
 * closing.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.view.common.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 最终建议界面
 *
 */
public class Activity_FinalSuggestion extends ActivityBase implements View.OnClickListener{
	
	/**
	 * Result code set after a successful submit, so the caller can tell that the report was
	 * published.
	 */
	public static final int SUBMIT_FINALSUGGESTION = 291;	//提交最终建议，关闭界面。
	
	private int mPatientId;
	
	private EditText mET_suggestion;
	private Button mBtn_preview;
	private Button mBtn_saveDraft;
	private Button mBtn_submit;
	
	private ModelPatient mPatient;
	
	/**
	 * 报告单id
	 */
	private int mMedicalHistoryId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_suggestion);
		// The patient extra is required; its id, order number and consultation fields feed the
		// requests below.
		mPatient = (ModelPatient) this.getIntent().getSerializableExtra("patient");
		mPatientId =  mPatient.getPatient_id();
		initView();
	}

	private void initView() {
		mET_suggestion = (EditText) findViewById(R.id.et_sugg_suggestion);
		mBtn_preview = (Button) findViewById(R.id.btn_sugg_preview);
		mBtn_saveDraft = (Button) findViewById(R.id.btn_sugg_save_draft);
		mBtn_submit = (Button) findViewById(R.id.btn_sugg_submit);
		
		mBtn_preview.setOnClickListener(this);
		mBtn_saveDraft.setOnClickListener(this);
		mBtn_submit.setOnClickListener(this);
		
		initReportData();
	}
	
	private void initReportData() {
		String code = null;
		// If the patient is not a consultation, the request is made as the doctor. If it is a
		// consultation and the current user is its expert, the request is made as the expert. In
		// any other case code stays null. For example, patient 7, user 3 and order A1 give
		// {"patient_id":7,"doctor_id":3,"order_sn":"A1"}.
		if(mPatient.getIs_consultation() == 0){
			code = String.format("{\"patient_id\":%d,\"doctor_id\":%d,\"order_sn\":\"%s\"}", mPatientId,CommonField.user.getUser_id(),mPatient.getOrder_sn());
		}else if(mPatient.getIs_consultation()==1 && mPatient.getExpert_id()==CommonField.user.getUser_id()){
			code = String.format("{\"patient_id\":%d,\"expert_id\":%d,\"order_sn\":\"%s\"}", mPatientId,CommonField.user.getUser_id(),mPatient.getOrder_sn());
		}
		new SimpleTextHttpResponse().excute("medicalHistory/detail", code, new SimpleTextHttpResponse.ISimpleResponseResult() {
			@Override
			public void resultSuceess(String result) {
				ModelReport report = new Gson().fromJson(result, ModelReport.class);
				// A null parse leaves the box empty and mMedicalHistoryId at 0.
				if(report != null){
					mET_suggestion.setText(report.report);
					mMedicalHistoryId = report.medical_history_id;
				}
			}
		});
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("最终建议");
		setTitleLeftDefaultReturn();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//预览
		case R.id.btn_sugg_preview:
			// Preview and save refuse only an empty box, while submit also refuses text made only
			// of spaces because it checks after trimming.
			if(TextUtils.isEmpty(mET_suggestion.getText())){
				Toast.makeText(this, "最终建议不能为空", Toast.LENGTH_SHORT).show();
			}else{
				preview();
			}
			break;
		//保存草稿
		case R.id.btn_sugg_save_draft:
			if(TextUtils.isEmpty(mET_suggestion.getText())){
				Toast.makeText(this, "最终建议不能为空", Toast.LENGTH_SHORT).show();
			}else{
				saveDraft();
			}
			break;
		//提交
		case R.id.btn_sugg_submit:
			if(TextUtils.isEmpty(mET_suggestion.getText().toString().trim())){
				Toast.makeText(this, "最终建议不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// Publishing ends the order and locks the content, so the user must confirm first.
				MyDialog.Builder tempBuilder = new MyDialog.Builder(mContext).setTitle("提交后订单即结束，且内容不可再更改。您是否确认提交？").
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							submit();
						}
				}).setNegativeButton("取消", null);
				tempBuilder.create().show();
			}
			break;

		default:
			break;
		}
	}
	
	private void preview(){
		// The report is saved first so the preview shows the current text; the page opens only
		// after that save succeeds.
		String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}",mPatientId,mMedicalHistoryId,new Gson().toJson(mET_suggestion.getText().toString().trim()));
		new SimpleTextHttpResponse().excute("medicalHistory/updateReport", code, new SimpleTextHttpResponse.ISimpleResponseResult(){
			@Override
			public void resultSuceess(String result) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("r", "medicalHistory/preview");
				String keyiv = CommonMethod.getKeyIV();
				map.put("iv", keyiv);
				map.put("code", ThreeDESUtil.des3EncodeCBC(keyiv, String.format("{\"patient_id\":%d,\"medical_history_id\":%d}",mPatientId,mMedicalHistoryId)));
				// The preview address is built from the route, a fresh iv and the encrypted ids,
				// and is then loaded by ActivityWebView instead of being fetched here.
				String url = HttpUtil.getURL(map);
				Intent intent = new Intent(mContext,ActivityWebView.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Field names match the JSON keys so Gson can fill them by reflection; only report and
	 * medical_history_id are read here.
	 */
	protected static class ModelReport{
		String complaint;
		String created_at;
		String doctor;
		int doctor_id;
		String expert;
		String expert_id;
		int medical_history_id;
		String past_history;
		String report;
		String title;
		String updated_at;
	}
	
	/**
	 * 保存草稿
	 */
	public void saveDraft(){
		// Same request as the first step of preview; Gson escapes the trimmed text into a JSON
		// string.
		String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}",mPatientId,mMedicalHistoryId,new Gson().toJson(mET_suggestion.getText().toString().trim()));
		new SimpleTextHttpResponse().excute("medicalHistory/updateReport", code, new   SimpleTextHttpResponse.ISimpleResponseResult(){
			@Override
			public void resultSuceess(String result) {
				CommonMethod.showToast(mContext, "草稿已保存");
			}
		});
	}
	
	
	/**
	 * 提交
	 */
	public void submit(){
		String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}",mPatientId,mMedicalHistoryId,new Gson().toJson(mET_suggestion.getText().toString().trim()));
		
		new SimpleTextHttpResponse().excute("medicalHistory/publishReport", code, new   SimpleTextHttpResponse.ISimpleResponseResult(){
			@Override
			public void resultSuceess(String result) {
				CommonMethod.showToast(mContext, "最终建议已提交");
				// No data intent is attached, so the caller gets only the result code.
				setResult(SUBMIT_FINALSUGGESTION,null);
				finish();
			}
		});
	}
}
