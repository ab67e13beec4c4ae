/*
 * Edits the note a doctor keeps on a patient: the screen reuses the text form of
 * ActivityCommonUpdateText, prefilled from the "note" extra, and submit sends the new text
 * encrypted to the server. On success the edited note is put back into the launching intent and
 * returned with RESULT_OK, so the caller can show it without reloading.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;

import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置患者备注
 * 
 */
public class ActivitySetPatientNote extends ActivityCommonUpdateText {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleCenterText("备注");
		String oldValue = getIntent().getStringExtra("note");
		editText1.setText(oldValue);
	}

	@Override
	protected void submit() {
		final String remark = editText1.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		//patient/note 医生备注患者:  doctor_id医生ID  patient_id患者ID  note备注的消息内容
		map.put("r", "patient/note");
		String iv = CommonMethod.getKeyIV();
		String code;
		// Missing extras fall back to -1; the type field is "0" when the signed-in user is the
		// doctor named by doc_id and "1" otherwise.
		final int patientId = getIntent().getIntExtra("patient_id", -1);
		int docId = getIntent().getIntExtra("doc_id", -1);
		if (CommonField.user.getUser_id() == docId) {
			// JSONObject.quote both escapes the note and wraps it in quotes, which is why its
			// placeholder has no quotes in the format string.
			code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":\"%d\",\"patient_id\":\"%d\",\"note\":%s, \"type\":\"0\"}", CommonField.user.getUser_id(), patientId, JSONObject.quote(remark)));
		} else {
			code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":\"%d\",\"patient_id\":\"%d\",\"note\":%s, \"type\":\"1\"}", CommonField.user.getUser_id(), patientId, JSONObject.quote(remark)));
		}
		map.put("iv", iv);
		map.put("code", code);
		//执行数据请求
		HttpUtil.get(map, new MyTextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // An error code of 0 means the note was saved; any other code shows the server
                // message and keeps the screen open.
                if(json.getError() == 0){
                    CommonMethod.showToast(mContext, "备注已修改");
					Intent intent = getIntent();
					intent.putExtra("note", remark);
					setResult(RESULT_OK, intent);
					finish();
                }else{
                    CommonMethod.showToast(mContext, json.getMsg());
                    MyLog.i(json.getMsg());
                }
            }
        });
	}
}
