/*
 * Shows a patient's medical-history records on two ViewPager pages. Page 0 holds all records for
 * the patient, and page 1 holds only records written by the current doctor. Both lists are built
 * in code, and each has its own backing list and adapter. loadMedicals sends a 3DES-encrypted JSON
 * query with a fresh IV, then decrypts the reply and refills the matching list in place. Tapping a
 * record encrypts its id into a URL and opens ActivityWebView. The tab headers switch pages, and
 * page changes update the header indicators.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterMedicalHistory;
import com.mivator.jiujiugk.adapter.Adapter_ViewPagerBase;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataPage;
import com.mivator.jiujiugk.model.ModelMedicalHistory;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivityMedicalHistory extends ActivityBase implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager mVP_case;

	private PullToRefreshListView mLV_all;
	private PullToRefreshListView mLV_my;
	
	private AdapterMedicalHistory mAdapter1, mAdapter2;

	private View textView1, textView2;
	private View view1, view2;
	
	private List<ModelMedicalHistory> medicals1, medicals2;
	
	/**
	 * Holds -1 when the "patient_id" extra is absent; that value is still formatted into both
	 * requests.
	 */
	private int patient_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_list);
		
		findViews();
		
		// Read before initData because loadMedicals formats patient_id into its request JSON.
		patient_id = getIntent().getIntExtra("patient_id", -1);
		
		initData();
	}

	private void findViews() {
		mLV_all = new PullToRefreshListView(ActivityMedicalHistory.this);
		mLV_all.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		medicals1 = new ArrayList<ModelMedicalHistory>();
		mAdapter1 = new AdapterMedicalHistory(mContext, medicals1);
		mLV_all.setAdapter(mAdapter1);
		// With pull gestures disabled, a list only changes when a loadMedicals response arrives.
		mLV_all.setMode(PullToRefreshBase.Mode.DISABLED);

		mLV_my = new PullToRefreshListView(ActivityMedicalHistory.this);
		mLV_my.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		medicals2 = new ArrayList<ModelMedicalHistory>();
		mAdapter2 = new AdapterMedicalHistory(mContext, medicals2);
		mLV_my.setAdapter(mAdapter2);
		mLV_my.setMode(PullToRefreshBase.Mode.DISABLED);

		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);

		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);

		// positions are offset by one for the pull-to-refresh header
		mLV_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showMedicalInfo(medicals1.get(position - 1).getMedical_history_id());
			}
		});

		mLV_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showMedicalInfo(medicals2.get(position - 1).getMedical_history_id());
			}
		});
		mVP_case = (ViewPager) findViewById(R.id.vp_case_list);
		// The order of this list fixes the page indices: 0 is all records and 1 is the doctor's
		// own. onClick and onPageSelected rely on this order.
		ArrayList<View> list = new ArrayList<View>();
		list.add(mLV_all);
		list.add(mLV_my);
		PagerAdapter adapter = new Adapter_ViewPagerBase(list);
		mVP_case.setAdapter(adapter);
		mVP_case.addOnPageChangeListener(this);
	}
	
	/**
	 * medical_id is inserted with %s and no quotes, so it becomes a bare JSON value. For example,
	 * id "42" and user 7 give {"medical_history_id":42,"doctor_id":7}. HttpUtil.getURL then turns
	 * the r, iv and code parameters into the URL the web view loads.
	 */
	private void showMedicalInfo(String medical_id) {
		String iv = CommonMethod.getKeyIV();
		String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"medical_history_id\":%s,\"doctor_id\":%d}",
				medical_id, CommonField.user.getUser_id()));
		Map<String, String> map = new HashMap<String, String>();
		map.put("iv", iv);
		map.put("r", "medicalHistory/view");
		map.put("code", code);
		String url = HttpUtil.getURL(map);
		Intent intent = new Intent(mContext, ActivityWebView.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	private void initData() {
		// The two requests are independent and may complete in either order; each callback writes
		// only its own list.
		loadMedicals(1);
		loadMedicals(2);
	}
	
	private void loadMedicals(final int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("r", "medicalHistory/list");
		String iv = CommonMethod.getKeyIV();
		String code;
		// For patient 15 and user 7, type 2 sends {"patient_id":15,"doctor_id":7,"is_self":1},
		// while type 1 sends {"patient_id":"15"} with the id quoted as a string.
		if(type == 2) {
			code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"patient_id\":%d,\"doctor_id\":%d,\"is_self\":1}",
					patient_id, CommonField.user.getUser_id()));
		} else {
			code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"patient_id\":\"%d\"}",
					patient_id));
		}
		map.put("iv", iv);
		map.put("code", code);
		HttpUtil.get(map, new MyTextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json = CommonMethod.getJsonEncode(responseString);
				List<ModelMedicalHistory> list;
				AdapterMedicalHistory adapter;
				// The final type captured by this callback decides which list and adapter the
				// response updates.
				if(type == 1) {
					list = medicals1;
					adapter = mAdapter1;
				} else {
					list = medicals2;
					adapter = mAdapter2;
				}
				if(json.getError() == 0) {
					String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
					MyLog.i(result);
					ModelDataMedical data = new Gson().fromJson(result,
							ModelDataMedical.class);
					// The list is cleared and refilled rather than replaced, because the adapter
					// holds a reference to this same list object.
					list.clear();
					list.addAll(data.items);
					adapter.notifyDataSetChanged();
				} else if(json.getError() == 1006) {
					list.clear();
					adapter.notifyDataSetChanged();
					MyLog.i(json.getMsg());
				} else {
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
					
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the page changes here; the header indicators are updated through onPageSelected.
		if (v.getId() == R.id.linearLayout1) {
			mVP_case.setCurrentItem(0);
		} else if (v.getId() == R.id.linearLayout2) {
			mVP_case.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			textView1.setSelected(true);
			textView2.setSelected(false);
			break;
		case 1:
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);
			textView1.setSelected(false);
			textView2.setSelected(true);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void initTitle() {
		setTitleCenterText("病历");
		setTitleLeftDefaultReturn();
	}
	
	/**
	 * Gson fills the private items field by reflection from the decrypted JSON.
	 */
	private class ModelDataMedical extends ModelDataPage {
		private List<ModelMedicalHistory> items;
	}

}
