/*
 * Reuses the edit text and submit flow of ActivityCommonUpdateText to create or rename a patient
 * group of the given type. A "groupd_id" extra greater than -1 switches to rename mode and
 * prefills the current name. Otherwise a new group is created. On success, either path reloads the
 * patient data for the type through CommonMethod.loadPatients and closes the screen.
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

public class ActivityPatientGroupAdd extends ActivityCommonUpdateText {

	private int type;
	/**
	 * Stays -1 in create mode, and submit branches on it.
	 */
	private int groupId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		// The extra keys are spelled "groupd_id" and "groupd_name", so callers must use the same
		// spelling.
		groupId = intent.getIntExtra("groupd_id", -1);
		if (groupId > -1) {
			String groupName = intent.getStringExtra("groupd_name");
			editText1.setText(groupName);
			setTitleCenterText("修改患者分组");
		} else {
			setTitleCenterText("新建患者分组");
		}
	}

	@Override
	protected void submit() {
		String name = editText1.getText().toString().trim();
		// A name that is empty after trimming is ignored without any message.
		if(name.equals(""))
			return;
		if (groupId > -1) {
			updateGroup(name);
		} else {
			addGroup(name);
		}
	}

	// escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again. For example, a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private void addGroup(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("r", "patientGroup/add");
		String iv = CommonMethod.getKeyIV();
		// The user id is turned into a string for %s, while type goes through %d. Type is -1 when
		// the launching intent gave none.
		String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":\"%s\",\"type_id\":\"%d\",\"title\":\"%s\"}",
					CommonField.user.getUser_id() + "", type, escapeJson(name)));
		map.put("iv", iv);
		map.put("code", code);
		HttpUtil.get(map, new MyTextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json = CommonMethod.getJsonEncode(responseString);
				if(json.getError() == 0) {
					String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
					MyLog.i(result);
					// Reloads the group data for this type before finishing, so screens showing
					// the shared group lists can refresh.
					CommonMethod.loadPatients(type, mContext);
					finish();
				} else {
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
			}
		});
	}

	private void updateGroup(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("r", "patientGroup/update");
		String iv = CommonMethod.getKeyIV();
		String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":\"%s\",\"patient_group_id\":\"%d\",\"title\":\"%s\"}",
					CommonField.user.getUser_id() + "", groupId, escapeJson(name)));
		map.put("iv", iv);
		map.put("code", code);
		HttpUtil.get(map, new MyTextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json = CommonMethod.getJsonEncode(responseString);
				if(json.getError() == 0) {
					CommonMethod.loadPatients(type, mContext);
					finish();
				} else {
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
			}
		});
	}
}
