/*
 * Lists the communication history between the signed-in doctor and one patient. onCreate binds the
 * adapter to the list field, and initData then fetches patient/medicalRecord asynchronously. The
 * callback refills that same list in place and notifies the adapter, so the list object must stay
 * the one handed to the adapter.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterhistoryCommunication;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.model.ModelHistoryCommunication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivityHistoryCommunication extends ActivityBase {
	private ListView listView1;
	private AdapterhistoryCommunication mAdapter;
	private List<ModelHistoryCommunication> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_communication);
		listView1 = (ListView) findViewById(R.id.listView1);
		list = new ArrayList<ModelHistoryCommunication>();
		mAdapter = new AdapterhistoryCommunication(mContext, list);
		listView1.setAdapter(mAdapter);
		initData();
		
	}
	
	private void initData() {
		// A missing patient_id extra becomes -1 and is still sent.
		int patient_id = getIntent().getIntExtra("patient_id",-1);
		Map<String, String> pamars = new HashMap<String, String>();
		pamars.put("r", "patient/medicalRecord");
		String iv = CommonMethod.getKeyIV();
		// Both ids go in as JSON strings; user 5 and patient 42 give
		// {"doctor_id":"5","patient_id":"42"}, which is encrypted under the iv sent alongside it.
		String code = ThreeDESUtil.des3EncodeCBC(iv,String.format("{\"doctor_id\":\"%s\",\"patient_id\":\"%d\"}", 
				""+CommonField.user.getUser_id(),patient_id));
		pamars.put("iv", iv);
		pamars.put("code", code);
		HttpUtil.get(pamars, new MyTextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				ModelJsonEncode json = CommonMethod.getJsonEncode(responseString);
				// Error 0 carries an encrypted payload, decrypted with the response's own iv and
				// parsed into items; a null items array leaves the list empty. Malformed JSON is
				// only logged and the old rows stay, because clear runs after parsing.
				if (json.getError() == 0) {
					String string = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
					MyLog.i(string);
					try {
						Gson gson = new Gson();
						ModelDataHistoryCommunication fromJson = gson.fromJson(string, ModelDataHistoryCommunication.class);
						list.clear();
						if (fromJson.items != null)
							list.addAll(fromJson.items);
						mAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						MyLog.e(e.toString(),e);
					}
				}else if(json.getError() == 1006){//没有历史沟通记录时
					// 1006 empties the list without a toast; any other error keeps the current
					// rows and shows the server message.
					list.clear();
					mAdapter.notifyDataSetChanged();
					MyLog.i(json.getMsg());
				}else {
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
				
			}
		});
	}
	
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("历史沟通记录");
	}
	
	/**
	 * Gson target for the decrypted payload; only its items array is read.
	 */
	private class ModelDataHistoryCommunication{
		List<ModelHistoryCommunication> items;
	}
}
