/*
 * Lets the user pick a hospital through four cascading spinners: province, city, district, then
 * hospital. Each level is requested from the server with the current user id and the id chosen one
 * level up. The response is parsed with Gson and kept in a list whose order matches the spinner's
 * titles. A selection in spinner1, 2 or 3 triggers the request for the next level. Confirming
 * returns the selected hospital as the "hospital" extra with RESULT_OK.
 */
package com.mivator.jiujiugk.main.activity;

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
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelHospital;

import java.util.ArrayList;
import java.util.List;

public class Activity_SelectHospital extends ActivityBase implements AdapterView.OnItemSelectedListener{
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	private TextView textView1;
	
	/**
	 * Each list is index-aligned with the titles in its spinner, so a spinner position picks the
	 * matching id.
	 */
	private List<ModelDistrict> provinces;
	private List<ModelDistrict> cites;
	private List<ModelDistrict> districts;
	private List<ModelHospital> hospitals;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_hospital);
		initViews();
		initProvince();
	}
	private void initViews(){
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		spinner2 = (Spinner)findViewById(R.id.spinner2);
		spinner3 = (Spinner)findViewById(R.id.spinner3);
		spinner4 = (Spinner)findViewById(R.id.spinner4);
		spinner1.setOnItemSelectedListener(this);
		spinner2.setOnItemSelectedListener(this);
		// spinner4 has no listener; the chosen hospital is read only in submit.
		spinner3.setOnItemSelectedListener(this);
		
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText("确定");
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		provinces = new ArrayList<Activity_SelectHospital.ModelDistrict>();
		cites = new ArrayList<Activity_SelectHospital.ModelDistrict>();
		districts = new ArrayList<Activity_SelectHospital.ModelDistrict>();
		hospitals = new ArrayList<ModelHospital>();
	}
	private void initProvince(){
		// The request body is a JSON object with the user id; Gson fills ModelDataDidstrict from
		// the response by matching field names.
		new SimpleTextHttpResponse().excute("area/provinceList", String.format("{\"user_id\":%d}", CommonField.user.getUser_id()),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String json) {
						ModelDataDidstrict data = new Gson().fromJson(json, ModelDataDidstrict.class);
						provinces.clear();
						// Old entries are replaced so the indices match the new adapter.
						provinces.addAll(data.items);
						int count = provinces.size();
						String datas[] = new String[count];
						for(int i=0;i<count;i++){
							datas[i] = provinces.get(i).title;
						}
						spinner1.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, datas));
					}
				});
	}
	private void initCites(int pid){
		// Same pattern as initProvince, filtered by the chosen province id, with the result
		// filling spinner2.
		new SimpleTextHttpResponse().excute("area/cityList", String.format("{\"user_id\":%d,\"province_id\":%d}", CommonField.user.getUser_id(),pid),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String json) {
						ModelDataDidstrict data = new Gson().fromJson(json, ModelDataDidstrict.class);
						cites.clear();
						cites.addAll(data.items);
						int count = cites.size();
						String datas[] = new String[count];
						for(int i=0;i<count;i++){
							datas[i] = cites.get(i).title;
						}
						spinner2.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, datas));
					}
				});
	}
	private void initDistricts(int cid){
		// Same pattern again, filtered by city id, with the result filling spinner3.
		new SimpleTextHttpResponse().excute("area/districtList", String.format("{\"user_id\":%d,\"city_id\":%d}", CommonField.user.getUser_id(),cid),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String json) {
						ModelDataDidstrict data = new Gson().fromJson(json, ModelDataDidstrict.class);
						districts.clear();
						districts.addAll(data.items);
						int count = districts.size();
						String datas[] = new String[count];
						for(int i=0;i<count;i++){
							datas[i] = districts.get(i).title;
						}
						spinner3.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, datas));
					}
				});
	}
	private void initHospitals(int did){
		// At the hospital step, a success enables the confirm text and an error empties spinner4
		// and disables it.
		new SimpleTextHttpResponse().excute("area/hospitalList", String.format("{\"user_id\":%d,\"district_id\":%d}", CommonField.user.getUser_id(),did),
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String json) {
						ModelDataHospital data = new Gson().fromJson(json, ModelDataHospital.class);
						hospitals.clear();
						hospitals.addAll(data.items);
						int count = hospitals.size();
						String datas[] = new String[count];
						for(int i=0;i<count;i++){
							datas[i] = hospitals.get(i).getTitle();
						}
						spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_text, datas));
						textView1.setEnabled(true);
					}
					@Override
					public void resultError(JsonEncode json) {
						// Clearing both the list and the spinner keeps submit from picking a
						// hospital from an earlier district.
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
	private void submit(){
		int position = spinner4.getSelectedItemPosition();
		// INVALID_POSITION when spinner4 has no items.
		if (position == AdapterView.INVALID_POSITION) {
			return;
		}
		ModelHospital hospital = hospitals.get(position);
		Intent intent = new Intent();
		intent.putExtra("hospital", hospital);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		MyLog.i("position:"+position);
		// The parent's id tells which level changed; that level's list gives the id used to
		// request the level below.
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
	/**
	 * Shapes for Gson: each response holds an items array, and each district entry has an id and a
	 * title.
	 */
	private class ModelDataDidstrict{
		private List<ModelDistrict> items;
	}
	private class ModelDataHospital{
		private List<ModelHospital> items;
	}
	private class ModelDistrict{
		private int id;
		private String title;
	}
}
