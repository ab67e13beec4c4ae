/*
 * Lets the user edit their work-experience text and save it to the server. onCreate wires a
 * watcher that enables the submit view only while the editor holds text, then fills the editor
 * from the cached user. submit builds a JSON payload, encrypts it with 3DES in CBC mode under a
 * fresh IV, and sends it with the route, iv and code as request parameters. Only when the reply's
 * error field is 0 is the cached user updated and the screen closed with RESULT_OK.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.text.Editable;

import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.MyTextWatcher;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivitySetUserExperience extends ActivityCommonUpdateMultiEdit{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editText1.addTextChangedListener(new MyTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				textView1.setEnabled(s.length() > 0);
			}
		});
		// Filled after the watcher is attached, so the watcher also runs for the initial text and
		// the submit view starts enabled only if saved experience exists.
		editText1.setText(CommonField.user.getWork_experience());
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleCenterText("执业经历");
	}
	@Override
	public void submit() {
		// The trimmed text is both what is sent and what is cached on success, so surrounding
		// whitespace never reaches the server or the local user.
		final String content = editText1.getText().toString().trim();
		Map<String,String> map = new HashMap<String, String>();
		map.put("r", "user/updateWorkExperience");
		// A new IV is generated for each request and travels in the clear next to the ciphertext.
		String iv = CommonMethod.getKeyIV();
		// the text is quoted and escaped as a JSON string literal
		String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"user_id\":\"%s\",\"work_experience\":%s}", (CommonField.user.getUser_id()+""),JSONObject.quote(content)));
		map.put("iv", iv);
		map.put("code", code);
		HttpUtil.get(map, new MyTextHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json = CommonMethod.getJsonEncode(responseString);
				if(json.getError() == 0){
					// The local copy changes only after the server confirms, so a rejected update
					// leaves the cached user as it was.
					CommonField.user.setWork_experience(content);
					CommonMethod.showToast(mContext, "数据提交成功");
					setResult(RESULT_OK, getIntent());
					finish();
				}else{
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
			};
		});
	}
}
