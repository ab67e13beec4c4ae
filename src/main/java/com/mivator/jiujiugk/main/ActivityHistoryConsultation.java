/*
 * Shows two lists of consultation records for the signed-in user under two tabs. The first tab
 * lists records where the user is the doctor, and the second lists records where the user is the
 * expert. onCreate picks the starting tab and wires each pull-to-refresh list to its own data list
 * and adapter. It then starts both requests and shows the chosen tab. Each response refills its
 * own list in place, and tapping either tab header changes mPage and re-applies indicator, label
 * and list visibility.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterHistoryConsultation;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.ModelConsultation;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityHistoryConsultation.java
 * 
 * @typeName:com.mivator.jiujiugk.main
 */
public class ActivityHistoryConsultation extends ActivityBase implements View.OnClickListener {

	/**
	 * Tab 0 uses listView1, consultations1 and mAdapter1, and tab 1 uses the second set. Each
	 * adapter holds its list object, so a response must change that list in place rather than
	 * replace it.
	 */
	private PullToRefreshListView listView1;
	private List<ModelConsultation> consultations1;

	private AdapterHistoryConsultation mAdapter1;

	private PullToRefreshListView listView2;
	private List<ModelConsultation> consultations2;

	private AdapterHistoryConsultation mAdapter2;

	/**
	 * view1 and view2 are the tab indicators and textView1 and textView2 the tab labels. They are
	 * held as plain View because only visibility and selected state are set.
	 */
	private View view1;
	private View textView1;
	private View view2;
	private View textView2;
	/**
	 * A value of 0 shows the first tab, and any other value shows the second tab.
	 */
	private int mPage;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivator.jiujiugk.main.ActivityBase#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_consultation);

		// If the extra is absent this defaults to 0, the first tab; a value of 1 opens the second
		// tab.
		mPage = getIntent().getIntExtra("page", 0);

		// findViews must run before initData, because the loads and setCurrentPage use the lists,
		// adapters and views it creates.
		findViews();

		initData();

	}

	private void findViews() {
		listView1 = (PullToRefreshListView) findViewById(R.id.refreshListView1);
		listView2 = (PullToRefreshListView) findViewById(R.id.refreshListView2);

		// Pulling is disabled, so each list is filled only by the load made at creation.
		listView1.setMode(PullToRefreshBase.Mode.DISABLED);
		listView2.setMode(PullToRefreshBase.Mode.DISABLED);

		listView1.setDividerDrawable(null);
		listView2.setDividerDrawable(null);

		consultations1 = new ArrayList<ModelConsultation>();
		consultations2 = new ArrayList<ModelConsultation>();

		mAdapter1 = new AdapterHistoryConsultation(mContext, consultations1);
		mAdapter2 = new AdapterHistoryConsultation(mContext, consultations2);

		listView1.setAdapter(mAdapter1);
		listView2.setAdapter(mAdapter2);

		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);

		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);

	}

	private void initData() {
		// Both requests start at once and setCurrentPage runs straight away, so the shown tab
		// stays empty until its response arrives.
		loadConsultations(1);
		loadConsultations(2);
		setCurrentPage();
	}

	/**
	 * Type 1 requests the records filed under the user as doctor, and any other type requests
	 * those under the user as expert. The id is written with %d, so a user id of 42 gives
	 * {"doctor_id":42}.
	 */
	private void loadConsultations(final int type) {
		String r = "";
		String code = "";

		if (type == 1) {
			r = "medicalRecord/list";
			code = String.format("{\"doctor_id\":%d}", CommonField.user
					.getUser_id());
		} else {
			r = "medicalRecord/consultationList";
			code = String.format("{\"expert_id\":%d}", CommonField.user
					.getUser_id());
		}
		SimpleTextHttpResponse response = new SimpleTextHttpResponse();
		response.excute(r, code,
				new SimpleTextHttpResponse.ISimpleResponseResult() {

					@Override
					public void resultSuceess(String result) {
						ModelDataConsulation data = new Gson().fromJson(result,
								ModelDataConsulation.class);

						// The final type is captured so the callback knows which list to refill.
						// Calling clear then addAll keeps the adapter's list reference.
						if (type == 1) {
							consultations1.clear();
							consultations1.addAll(data.items);
							mAdapter1.notifyDataSetChanged();
						} else if (type == 2) {
							consultations2.clear();
							consultations2.addAll(data.items);
							mAdapter2.notifyDataSetChanged();
						}

					}
				});
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("历史出诊记录");
	}

	/**
	 * This is the Gson target for the response; only its items field is read.
	 */
	private class ModelDataConsulation {

		List<ModelConsultation> items;

	}

	@Override
	public void onClick(View v) {
		// A click from any other view leaves mPage unchanged but still re-applies the current tab.
		if (v.getId() == R.id.linearLayout1) {
			mPage = 0;

		} else if (v.getId() == R.id.linearLayout2) {
			mPage = 1;
		}

		setCurrentPage();
	}

	private void setCurrentPage() {
		// The indicator of the hidden tab stays INVISIBLE and keeps its space, while the hidden
		// list is GONE and drops out of the layout.
		if (mPage == 0) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);

			textView1.setSelected(true);
			textView2.setSelected(false);

			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);

		} else {
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);

			textView1.setSelected(false);
			textView2.setSelected(true);

			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);

		}
	}

}
