/*
 * Lets the user pick their hospital through four cascading spinners: province, city, district,
 * then hospital. Each level is fetched from the server, and selecting an item in one spinner
 * requests the next level using the selected item's id. Each spinner's titles are built in order
 * from a matching list field, so a spinner position indexes that list directly. submit sends the
 * id of the hospital selected in the fourth spinner, encrypted, and on success updates the cached
 * user and broadcasts the change. A separate screen can add a hospital; if it returns RESULT_OK
 * this screen closes as well.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.activity.ActivityAddHospital;
import com.mivator.jiujiugk.model.JsonEncode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivitySetUserHospital extends ActivityBase implements AdapterView.OnItemSelectedListener, View.OnClickListener{
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    /**
     * The fourth spinner has no selection listener; its position is read only when submitting.
     */
    private Spinner spinner4;
    /**
     * Acts as the submit button; it is enabled only after a hospital list with at least one entry
     * arrives, and disabled when that request fails.
     */
    private TextView textView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_hospital);
		initViews();
        initProvince();
	}
	private void initViews() {
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner3.setOnItemSelectedListener(this);
        textView1 = (TextView) findViewById(R.id.textView1);
        findViewById(R.id.tv_set_hospital_add).setOnClickListener(this);
        textView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
        // The lists are created before initProvince runs because every response callback clears
        // and refills them.
        provinces = new ArrayList<ActivitySetUserHospital.ModelDistrict>();
        cites = new ArrayList<ActivitySetUserHospital.ModelDistrict>();
        districts = new ArrayList<ActivitySetUserHospital.ModelDistrict>();
        hospitals = new ArrayList<ActivitySetUserHospital.ModelHospital>();
	}
	/**
	 * Gson target for a response whose JSON object carries an "items" array.
	 */
	private class ModelDataDidstrict{
		private List<ModelDistrict> items;
	}
	private class ModelDistrict{
		/**
		 * Used as the parent key when requesting the next level down.
		 */
		private int id;
		private String title;
	}
    private List<ModelDistrict> provinces;
	private void initProvince() {
        // user_id is formatted as a JSON number here, while submit sends it as a quoted string.
        new SimpleTextHttpResponse().excute("area/provinceList", String.format("{\"user_id\":%d}", CommonField.user.getUser_id()),
        		new SimpleTextHttpResponse.ISimpleResponseResult() {
					public void resultSuceess(String result) {
						ModelDataDidstrict data = new Gson().fromJson(result,ModelDataDidstrict.class);
						provinces.clear();
						provinces.addAll(data.items);
						int count = provinces.size();
						String[] titles = new String[count];
						for (int i = 0; i < count; i++) {
							titles[i] = provinces.get(i).title;
						}
						// Setting a non-empty adapter makes the spinner report position 0 as
						// selected, which calls onItemSelected and loads the cities for the first
						// province without user action. The same chain continues down to
						// hospitals.
						spinner1.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, titles));			       
					}
				});
	}
	private List<ModelDistrict> cites;
	private void initCites(int provinceId) {
        new SimpleTextHttpResponse().excute("area/cityList", String.format("{\"user_id\":%d,\"province_id\":%d}", CommonField.user.getUser_id(),provinceId),
        		new SimpleTextHttpResponse.ISimpleResponseResult() {
					public void resultSuceess(String result) {
						ModelDataDidstrict data = new Gson().fromJson(result,ModelDataDidstrict.class);
						cites.clear();
						cites.addAll(data.items);
						int count = cites.size();
						String[] titles = new String[count];
						for (int i = 0; i < count; i++) {
							titles[i] = cites.get(i).title;
						}
						spinner2.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, titles));			       
					}
				});
	}
	private List<ModelDistrict> districts;
	private void initDistricts(int cityId) {
        new SimpleTextHttpResponse().excute("area/districtList", String.format("{\"user_id\":%d,\"city_id\":%d}", CommonField.user.getUser_id(),cityId),
        		new SimpleTextHttpResponse.ISimpleResponseResult() {
					public void resultSuceess(String result) {
						ModelDataDidstrict data = new Gson().fromJson(result,ModelDataDidstrict.class);
						districts.clear();
						districts.addAll(data.items);
						int count = districts.size();
						String[] titles = new String[count];
						for (int i = 0; i < count; i++) {
							titles[i] = districts.get(i).title;
						}
						spinner3.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, titles));			       
					}
				});
	}
	private class ModelDataHospital{
		private List<ModelHospital> items;
	}
	private class ModelHospital{
		private int hospital_id;
		private String title;
	}
	private List<ModelHospital> hospitals;
	/**
	 * Unlike the other three loaders, this one also handles errors. There, it empties the list and
	 * the spinner so submit cannot pick a hospital left over from the previous district.
	 */
	private void initHospitals(int districttId) {
        new SimpleTextHttpResponse().excute("area/hospitalList", String.format("{\"user_id\":%d,\"district_id\":%d}", CommonField.user.getUser_id(),districttId),
        		new SimpleTextHttpResponse.ISimpleResponseResult() {
					public void resultSuceess(String result) {
						ModelDataHospital data = new Gson().fromJson(result,ModelDataHospital.class);
						hospitals.clear();
						hospitals.addAll(data.items);
						int count = hospitals.size();
						String[] titles = new String[count];
						for (int i = 0; i < count; i++) {
							titles[i] = hospitals.get(i).title;
						}
						spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, titles));			       
						// An empty hospital list leaves submit disabled, which keeps the index
						// lookup in submit within range.
						textView1.setEnabled(count > 0);
					}
					@Override
					public void resultError(JsonEncode json) {
						hospitals.clear();
						spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, new String[]{}));			       
						textView1.setEnabled(false);
					}
				});
	}
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("选择医院");
	}
	private void submit() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("r", "user/updateHospital");
		String iv = CommonMethod.getKeyIV();
		// The spinner position indexes the list its titles came from. For example, with hospitals
		// [A(12), B(30)] and the second entry selected, position 1 sends hospital_id 30.
		final ModelHospital hospital = hospitals.get(spinner4.getSelectedItemPosition());
		String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"user_id\":\"%s\",\"hospital_id\":%d}", (CommonField.user.getUser_id()+""),hospital.hospital_id));
		map.put("iv", iv);
		map.put("code", code);
		HttpUtil.get(map, new MyTextHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json = CommonMethod.getJsonEncode(responseString);
				if(json.getError() == 0){
					// Title and id are cached together so the local user stays consistent with the
					// hospital the server accepted.
					CommonField.user.setHospital_title(hospital.title);
					CommonField.user.setHospital_id(hospital.hospital_id);
					setResult(RESULT_OK, getIntent());
					// Broadcast with a custom action so other components listening for it can
					// refresh their hospital display.
					sendBroadcast(new Intent("com.mivator.jiujiugk.change_hospital"));
					finish();
					CommonMethod.showToast(mContext, "数据提交成功");
				}else{
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
			};
		});
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MyLog.i("position:"+position);
		// Only the first three spinners are registered, and each maps to the list behind its
		// adapter. For example, position 2 on spinner2 requests districts for cites.get(2).id.
		switch (parent.getId()) {
		case R.id.spinner1:
			initCites(provinces.get(position).id);
			break;
		case R.id.spinner2:
			initDistricts(cites.get(position).id);
			break;
		case R.id.spinner3:
			initHospitals(districts.get(position).id);
			break;
		default:
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_hospital_add:
			Intent intent = new Intent(this,ActivityAddHospital.class);
			// Request code 0 is the only one handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A successful add closes this screen too, without setting a result of its own.
			if(resultCode == RESULT_OK){
				finish();
			}
			break;
		default:
			break;
		}
	}
}
