/*
 * Shows a searchable, paged list of doctors for the signed-in user; tapping a doctor opens
 * ActivityJointMedicalList for that doctor. Three triggers reload the list: a pull-down, an edit
 * in the search box and reaching the last item. The first two reset page to 1, and the last
 * advances the page while more pages remain. loadData sends the user id, the keyword and the page.
 * On first success it creates the adapter and the doctors list; page 1 then replaces the contents
 * and later pages are appended.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterJointMedicalOfDoctor;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.MyTextWatcher;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataDoctor;
import com.mivator.jiujiugk.model.ModelDoctor;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActivityJointDoctorList.java
 * @typeName:com.mivator.jiujiugk.main
 */
public class ActivityJointDoctorList extends ActivityBase {

	private PullToRefreshListView refreshListView1;
	private AutoCompleteTextView completeTextView1;
	private List<ModelDoctor> doctors;

	private AdapterJointMedicalOfDoctor mAdapter;
	/**
	 * page is 1-based. pageCount comes from the last successful response and is 0 before one
	 * arrives, so scrolling cannot request further pages until then.
	 */
	private int page = 1;
	private int pageCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_doctor_list);

		refreshListView1 = (PullToRefreshListView) findViewById(R.id.refreshListView1);

		refreshListView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// For example, with page 2 and pageCount 3, page 3 is requested; at page 3 no
				// further request is made.
				if (page < pageCount) {
					page++;
					loadData();
				}
			}
		});
		
		refreshListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData();
			}

			// Pulling up does nothing, because further pages come from the last-item listener.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});
		
		refreshListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header takes position 0
				showDoctorMedicalList(doctors.get(position - 1).getDoctor_id());
			}

		});

		completeTextView1 = (AutoCompleteTextView) findViewById(R.id.autoComplete1);
		// Each edit restarts from page 1 with the box's new text as the keyword.
		completeTextView1.addTextChangedListener(new MyTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				page = 1;
				loadData();
			}
		});
		// The first load uses whatever the search box holds at creation.
		loadData();
	}
	
	
	/**
	 * The doctor_id key matches ActivityJointMedicalList.Extra_Doctor_Id, which that screen passes
	 * on to its fragments.
	 */
	private void showDoctorMedicalList(int doctor_id) {
		Intent intent = new Intent(mContext, ActivityJointMedicalList.class);
		intent.putExtra("doctor_id", doctor_id);
		startActivity(intent);
	}

	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + page);
		SimpleTextHttpResponse response = new SimpleTextHttpResponse();
		// Gson serializes the keyword into a quoted, escaped JSON string, so he"y is sent as
		// "he\"y". user_id is sent as a quoted string, while page is sent as a number.
		response.excute("doctor/jointList",
				String.format("{\"user_id\":\"%d\",\"kw\":%s,\"page\":%d}", CommonField.user.getUser_id(),
						new Gson().toJson(completeTextView1.getText().toString()), page),
				new SimpleTextHttpResponse.ISimpleResponseResult() {

					@Override
					public void resultSuceess(String result) {
						// The adapter and doctors are created only on the first success, so both
						// are null until then.
						if (mAdapter == null) {
							refreshListView1.setAdapter(mAdapter = new AdapterJointMedicalOfDoctor(mContext,
									(doctors = new ArrayList<ModelDoctor>())));
						}
						ModelDataDoctor data = new Gson().fromJson(result, ModelDataDoctor.class);
						// The first page replaces the list, and each later page is appended to it.
						if (page == 1) {
							doctors.clear();
						}
						// pageCount is refreshed on every response, so a new search resets the
						// paging limit.
						pageCount = data.getPageCount();
						doctors.addAll(data.getItems());
						mAdapter.notifyDataSetChanged();
						refreshListView1.onRefreshComplete();
					}

					@Override
					public void resultError(JsonEncode json) {
						// A null doctors means no success has happened yet and there is no
						// adapter. Otherwise an error empties the list and ends the refresh
						// spinner.
						if (doctors != null) {
							doctors.clear();
							mAdapter.notifyDataSetChanged();
							refreshListView1.onRefreshComplete();
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivator.jiujiugk.main.ActivityBase#initTitle()
	 */
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("医生病历列表");
	}

}
