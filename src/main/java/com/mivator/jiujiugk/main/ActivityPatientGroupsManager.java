/*
 * Lists the patient groups of one type (1 or 2) from the shared lists in CommonField, with the
 * adapter highlighting the selected group. When launched with can_select, tapping a group either
 * cancels because it is the current group, or sends a patient/updateGroup request and returns the
 * new group's id and name as the result. The add button opens ActivityPatientGroupAdd, and a
 * broadcast receiver for the change-groups action refreshes the adapter when its type matches this
 * screen's type.
 */
package com.mivator.jiujiugk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterPatientGroups;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelPatientGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivityPatientGroupsManager extends ActivityBase {

	private List<ModelPatientGroup> groups;

	private ListView listView1;

	private AdapterPatientGroups mAdapter;

	/**
	 * Only 1 and 2 assign groups in onCreate; any other value leaves groups null.
	 */
	private int type = -1;

	/**
	 * When false, tapping a group only moves the adapter's highlight.
	 */
	private boolean canSelect;
	private int oldGroupdId = -1;

	private BroadcastReceiverChangeGroup receiverChangeGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint_groups);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		oldGroupdId = intent.getIntExtra("select_group_id", -1);
		canSelect = intent.getBooleanExtra("can_select", false);

		if (type == 1) {
			// groups refers to the shared list object itself, so changes made elsewhere appear
			// here once the adapter is notified.
			groups = CommonField.patientGroupsCommon;
		} else if (type == 2) {
			groups = CommonField.patientGroupsExpert;
		}
		mAdapter = new AdapterPatientGroups(mContext, groups,oldGroupdId,canSelect,type);

		listView1 = (ListView) this.findViewById(R.id.listView1);
		listView1.setAdapter(mAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ModelPatientGroup group = groups.get(position);
				// The highlight moves before the server confirms the change.
				mAdapter.changeSelect(group.getPatient_group_id());
				updatePatientGroup(group);
			}
		});

		receiverChangeGroup = new BroadcastReceiverChangeGroup();
		IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_groups");
		// Registered on mContext, and onDestroy unregisters it from the same context.
		mContext.registerReceiver(receiverChangeGroup, filter);

		this.findViewById(R.id.linearLayout1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ActivityPatientGroupAdd.class);
						intent.putExtra("type", type);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(receiverChangeGroup);
		super.onDestroy();
	}

	private void updatePatientGroup(final ModelPatientGroup group) {
		if(canSelect) {
			// Picking the patient's current group returns RESULT_CANCELED with the launching
			// intent and sends no request.
			if(oldGroupdId == group.getPatient_group_id()) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			} else {
				int patientId = getIntent().getIntExtra("patient_id", -1);
				// Without a "patient_id" extra, the tap does nothing beyond the highlight change.
				if(patientId != -1) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("r", "patient/updateGroup");
					String iv = CommonMethod.getKeyIV();
					String code = null;
					// Type 1 identifies the user as doctor_id and type 2 as expert_id. For any
					// other type, code stays null.
					if(type == 1) {
						code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"doctor_id\":\"%d\",\"patient_group_id\":\"%d\",\"patient_id\":\"%d\"}",
								CommonField.user.getUser_id(), group.getPatient_group_id(), patientId));
					} else if(type == 2) {
						code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"expert_id\":\"%d\",\"patient_group_id\":\"%d\",\"patient_id\":\"%d\"}",
								CommonField.user.getUser_id(), group.getPatient_group_id(), patientId));
					}
					map.put("iv", iv);
					map.put("code", code);
					HttpUtil.get(map, new MyTextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							JsonEncode json = CommonMethod.getJsonEncode(responseString);
							if(json.getError() == 0) {
								// The launching intent is reused as the result, so its original
								// extras are returned along with group_id and group_name.
								Intent intent = getIntent();
								intent.putExtra("group_id", group.getPatient_group_id());
								intent.putExtra("group_name", group.getTitle());
								setResult(RESULT_OK, intent);
								CommonMethod.loadPatients(type, mContext);
								MyLog.i("分组修改成功");
								finish();
							} else {
								CommonMethod.showToast(mContext, json.getMsg());
								MyLog.e(json.getMsg());
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("分组");
		setTitleLeftDefaultReturn();
	}

	private class BroadcastReceiverChangeGroup extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			// The type in the broadcast must match this screen's type; a missing extra gives -1,
			// which never matches.
			if (type > -1 && type == ActivityPatientGroupsManager.this.type) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
