/*
 * Shows medical records as tabs, one tab and one FragmentJointMedicalList for each record type the
 * server returns for the user. Each fragment gets its type_id, plus the status and doctor_id from
 * the intent when those extras are present. Tapping a grid cell hides every fragment and shows the
 * chosen one. A broadcast receiver, registered in onCreate and removed in onDestroy, takes
 * per-type counts and sets badges on the first three grid cells.
 */
package com.mivator.jiujiugk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterMyBase;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.fragment.FragmentJointMedicalList;

import java.util.List;

/**
 * ActivityJointMedicalList.java
 * @typeName:com.mivator.jiujiugk.main
 */
public class ActivityJointMedicalList extends ActivityBase {
	/**
	 * These keys are read from the incoming intent and are also used as the fragment argument
	 * keys.
	 */
	public static final String Extra_Status = "status";
	public static final String Extra_Doctor_Id = "doctor_id";

	private GridView gridView1;
	private List<ModelJointMedicalHistoryType> mJointTypes;

	private FragmentManager mFragmentManager;
	/**
	 * fragments is indexed like the grid positions and mJointTypes. It is null until the type list
	 * loads.
	 */
	private Fragment[] fragments;
	private AdapterBrowseNavigation adapterBrowseNavigation;
	private MyBroadcastReceiver receiver;

	/**
	 * These belong to this activity instance. -1 means the extra
	 * was absent, and the key is then left out of the fragment arguments.
	 */
	private int statu_id;
	private int doctor_id;

	/**
	 * These hold the badge state for type_id 1, 2 and 3, where 1 shows the badge and 0 hides it.
	 * They persist across broadcasts, so an update for one type redraws the others from their last
	 * values.
	 */
	private int typeOnePoint;
	private int typeTwoPoint;
	private int typeThreePoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_medical);

		// initViews runs before the request, so the fragment manager and grid exist when the
		// callback uses them.
		initViews();
		statu_id = getIntent().getIntExtra(Extra_Status, -1);
		doctor_id = getIntent().getIntExtra(Extra_Doctor_Id, -1);

		loadJointMedicalHistoryType();

		// 注册广播接收者
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter(
				"com.mivator.jiujiugk.set_red_point"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initViews() {
		mFragmentManager = getSupportFragmentManager();
		gridView1 = (GridView) findViewById(R.id.gridView1);

		gridView1
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This loops over the grid's current child views and compares each index
						// with the clicked position.
						int count = gridView1.getChildCount();
						FragmentTransaction tran = mFragmentManager
								.beginTransaction();
						View v;
						for (int i = 0; i < count; i++) {
							v = (View) gridView1.getChildAt(i);

							v.findViewById(R.id.view1).setVisibility(
									position == i ? View.VISIBLE : View.GONE);
							tran.hide(fragments[i]);
						}

						// Every fragment is hidden and the chosen one shown in one transaction, so
						// a single fragment is visible after commit.
						tran.show(fragments[position]).commit();

					}

				});

	}

	private void loadJointMedicalHistoryType() {
		SimpleTextHttpResponse response = new SimpleTextHttpResponse();
		response.excute("jointMedicalHistory/typeList", String.format(
				"{\"user_id\":%d}", CommonField.user.getUser_id()),
				new SimpleTextHttpResponse.ISimpleResponseResult() {

					@Override
					public void resultSuceess(String result) {
						ModelDataJointMedicalHistoryType data = new Gson()
								.fromJson(result,
										ModelDataJointMedicalHistoryType.class);
						mJointTypes = data.getItems();

						if (mJointTypes != null && mJointTypes.size() > 0) {
							int count = mJointTypes.size();
							// One column per type puts every tab in a single row.
							gridView1.setNumColumns(count);
							adapterBrowseNavigation = new AdapterBrowseNavigation(
									mContext, mJointTypes);
							gridView1.setAdapter(adapterBrowseNavigation);
							FragmentTransaction tran = mFragmentManager
									.beginTransaction();
							fragments = new Fragment[count];
							for (int i = 0; i < count; i++) {
								FragmentJointMedicalList frag = new FragmentJointMedicalList();
								// The 2 passed to Bundle is only an initial capacity; up to three
								// keys are stored.
								Bundle arg = new Bundle(2);
								arg.putInt("type_id", mJointTypes.get(i)
										.getType_id());
								if (statu_id != -1) {
									arg.putInt(Extra_Status, statu_id);
								}
								if (doctor_id != -1) {
									arg.putInt(Extra_Doctor_Id, doctor_id);
								}
								frag.setArguments(arg);
								fragments[i] = frag;

								// Every fragment is added hidden, and the first is shown after the
								// loop within the same single commit.
								tran.add(R.id.frameLayout1, frag).hide(frag);
							}

							tran.show(fragments[0]).commit();
						}
					}
				});
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("病历列表");
	}

	private class AdapterBrowseNavigation extends AdapterMyBase {

		/**
		 * selectPosition is fixed at 0, so drawing from the adapter marks the first tab.
		 */
		private int selectPosition = 0;

		private List<ModelJointMedicalHistoryType> types;

		protected AdapterBrowseNavigation(Context mContext,
				List<ModelJointMedicalHistoryType> types) {
			super(mContext);
			this.types = types;
		}

		@Override
		public int getCount() {
			return types == null ? 0 : types.size();
		}

		@Override
		public ModelJointMedicalHistoryType getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, and convertView is not reused.
			View view = mInfalter.inflate(
					R.layout.item_browse_navigation_with_red_point, null);
			View view1 = view.findViewById(R.id.view1);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);

			view1.setVisibility(position == selectPosition ? View.VISIBLE
					: View.GONE);
			textView1.setText(getItem(position).getType_title());

			return view;
		}

	}

	// 红点的广播接收者
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mivator.jiujiugk.set_red_point")) {
				Bundle bundle = intent
						.getBundleExtra("medical_list_data");
				// A missing key gives -1. A type_id of -1 matches no case, and a count of -1
				// clears the flag for its type; for example, type_id 2 with total_count 5 sets
				// typeTwoPoint to 1.
				int typeId = bundle.getInt("type_id", -1);
				int totalCount = bundle.getInt("total_count", -1);
				MyLog.d("type_id=" + typeId + "; count=" + totalCount);
				switch (typeId) {
				case 1:
					if (totalCount > 0) {
						typeOnePoint = 1;
					} else {
						typeOnePoint = 0;
					}
					break;
				case 2:
					if (totalCount > 0) {
						typeTwoPoint = 1;
					} else {
						typeTwoPoint = 0;
					}
					break;
				case 3:
					if (totalCount > 0) {
						typeThreePoint = 1;
					} else {
						typeThreePoint = 0;
					}
					break;
				default:
					break;
				}
				// Badges are redrawn only when status is not 2. The cells are taken by child index
				// 0, 1 and 2, which are grid positions and not type ids.
				if (statu_id != 2) {
					gridView1.getChildAt(0).findViewById(R.id.tv_red_point)
							.setVisibility(
									typeOnePoint == 0 ? View.INVISIBLE
											: View.VISIBLE);
					gridView1.getChildAt(1).findViewById(R.id.tv_red_point)
							.setVisibility(
									typeTwoPoint == 0 ? View.INVISIBLE
											: View.VISIBLE);
					gridView1.getChildAt(2).findViewById(R.id.tv_red_point)
							.setVisibility(
									typeThreePoint == 0 ? View.INVISIBLE
											: View.VISIBLE);
				}
			}
		}

	}

	/**
	 * This is the Gson wrapper for the type list response; only items is used.
	 */
	private static class ModelDataJointMedicalHistoryType {
		private List<ModelJointMedicalHistoryType> items;

		public List<ModelJointMedicalHistoryType> getItems() {
			return items;
		}

		public void setItems(List<ModelJointMedicalHistoryType> items) {
			this.items = items;
		}

	}

	/**
	 * type_id is passed to each fragment as its argument, and type_title is the tab label.
	 */
	private static class ModelJointMedicalHistoryType {
		private int type_id;
		private String type_title;

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getType_title() {
			return type_title;
		}

		public void setType_title(String type_title) {
			this.type_title = type_title;
		}

	}

}
