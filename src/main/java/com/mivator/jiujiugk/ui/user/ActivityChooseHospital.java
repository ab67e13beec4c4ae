/*
 * Lets the user choose a hospital by drilling down from province to city to district to
 * hospital-level menu to hospital, filling each list from a server request. Provinces load at
 * creation into a list that also holds one letter header row per initial, with a side letter bar
 * that jumps the list to a letter. Tapping a province opens a city drawer, a city opens a district
 * drawer, and a district shows the hospital panel with its level menus. Picking a hospital sends
 * an update request, stores its title and id in CommonField.user, returns RESULT_OK and finishes.
 * Back closes the innermost open layer first.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospitalChoose;
import com.mivator.jiujiugk.bean.ModelHospitalMenu;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelProvince;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.LetterComparator;
import com.mivator.jiujiugk.common.PinyinComparator;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;
import com.mivator.jiujiugk.widget.SideLetterBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivityChooseHospital extends BaseActivity implements
		View.OnClickListener {

	private static final int ANIMATION_TIME = 400;

	private RecyclerView rvProvince;
	private ArrayList<ModelProvince> mProvinces;
	private AdapterProvince mAdapterProvince;
	/**
	 * Cities and districts share the ModelDistrict row type, so one AdapterDistrict class renders
	 * both lists.
	 */
	private ArrayList<ModelDistrict> mCites, mDistricts;
	private AdapterDistrict mAdapterCity, mAdapterDistrict;
	private DrawerLayout mViewCity, mViewDistrict;
	private View mllCity, mllDistrict, mllHospital;
	/**
	 * Index into mProvinces of the highlighted row; getCity also reads it to drop responses for a
	 * province that is no longer selected.
	 */
	private int mSelectedProvince;

	private ArrayList<ModelHospitalMenu> mHosMenus;
	private ArrayList<ModelHospitalChoose> mHospitals;
	private AdapterHosMenu mAdapterHosMenu;
	/**
	 * Index into mHosMenus of the selected level menu; getHospital sets it to -1 so that selecting
	 * menu 0 afterwards is not skipped as a repeat tap.
	 */
	private int mCurrentMenu;
	private AdapterHospitalChoose mAdapterHospital;
	private SideLetterBar sideLetterBar;


	@Override
	protected void initTitle() {
		setTitleCenterText("选择医院");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital);

		mProvinces = new ArrayList<>();
		rvProvince = (RecyclerView) findViewById(R.id.rv_province);
		rvProvince
				.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mAdapterProvince = new AdapterProvince(mContext, mProvinces);
		mAdapterProvince
				.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						// Letter header rows added by getProvince have id 0, so tapping a header
						// neither highlights it nor opens the city drawer.
						if (mProvinces.get(position).getId() > 0) {
							setSelectedProvince(position);
							showCites(mProvinces.get(position).getId());
						}
					}
				});
		rvProvince.setAdapter(mAdapterProvince);

		// initSideLetterBar reads the layout manager already set on rvProvince, so it must run
		// after that setup.
		initSideLetterBar();
		getProvince();
		initCityView();
		initDistrictView();
		initHospital();
	}

	/**
	 * targetPostion hands the letter bar's target row to the scroll listener, and rvProvinceMoving
	 * marks that a second alignment pass is still due.
	 */
	private   int targetPostion ;
	private  boolean rvProvinceMoving = false ;

	private void initSideLetterBar(){
		TextView textView = (TextView)findViewById(R.id.text_dialog);

		sideLetterBar = (SideLetterBar)findViewById(R.id.slb);
		sideLetterBar.setTextDialog(textView);
		final LinearLayoutManager manager = ((LinearLayoutManager) rvProvince.getLayoutManager());
		sideLetterBar.setOnTouchingLetterChangedListener(new SideLetterBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int firstPos = manager.findFirstVisibleItemPosition();
				int endPos = manager.findLastVisibleItemPosition();
				// Returns -1 when no row starts with the touched letter, and the touch is then
				// ignored.
				targetPostion = mAdapterProvince.getPositionByFirstLetter(s);
				if (targetPostion == -1)
					return;
				// Three cases, assuming rows 3 to 10 are visible. A target at or above row 3 is
				// brought to the top by scrollToPosition. A target of 6 is child 6 - 3 = 3, and
				// scrolling by that child's top moves it to the top. A target of 15 is only
				// scrolled into view at the bottom, so the flag is set for onScrolled to finish
				// aligning it.
				if (targetPostion <= firstPos) {
					rvProvince.scrollToPosition(targetPostion);
				} else if (targetPostion <= endPos) {
					int top = rvProvince.getChildAt(targetPostion - firstPos).getTop();
					rvProvince.scrollBy(0, top);
				} else {
					rvProvince.scrollToPosition(targetPostion);
					rvProvinceMoving = true;
				}
			}
		});

		rvProvince.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstPos = manager.findFirstVisibleItemPosition();
				if (rvProvinceMoving) {
					rvProvinceMoving = false;
					// Converts the target row into a child index among the visible rows. For
					// example, target 15 with first visible row 8 gives child 7, whose top offset
					// is then scrolled away.
					int n = targetPostion - firstPos;
					if (n >= 0 && n < mProvinces.size()) {
						rvProvince.scrollBy(0, rvProvince.getChildAt(n).getTop());
					}
				}
				// Highlights the letter of the first visible row, so the bar also follows manual
				// scrolling.
				sideLetterBar.setChoosed(mProvinces.get(firstPos).getFirstLetter());
			}
		});
	}

	private void initCityView() {
		mViewCity = (DrawerLayout) findViewById(R.id.view_city);
		mViewCity.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Hiding the whole drawer layout once it closes stops it from covering the
				// province list; showCites makes it visible again before reopening.
				mViewCity.setVisibility(View.GONE);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		mllCity = findViewById(R.id.ll_city);
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		ViewGroup.LayoutParams params = mllCity.getLayoutParams();
		// The city panel is two thirds of the screen width, with the division done first: 1080 / 3
		// * 2 = 720.
		params.width = point.x / 3 * 2;
		mllCity.setLayoutParams(params);

		mCites = new ArrayList<>();
		RecyclerView rvCity = (RecyclerView) findViewById(R.id.rv_city);
		rvCity.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		rvCity.addItemDecoration(new RecyclerViewDecoration(
				2, CommonMethod.getColor(
				mContext, R.color.color_line)));
		mAdapterCity = new AdapterDistrict(mContext, mCites);
		mAdapterCity.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				showDistrict(mCites.get(position).id);
			}
		});
		rvCity.setAdapter(mAdapterCity);
	}

	private void initDistrictView() {
		mViewDistrict = (DrawerLayout) findViewById(R.id.view_distrcit);
		mViewDistrict.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mViewDistrict.setVisibility(View.GONE);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		mllDistrict = findViewById(R.id.ll_district);
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		ViewGroup.LayoutParams params = mllDistrict.getLayoutParams();
		// The district panel is half the screen width, for example 1080 / 2 = 540, so it sits over
		// part of the city panel.
		params.width = point.x / 2;
		mllDistrict.setLayoutParams(params);

		mDistricts = new ArrayList<>();
		RecyclerView rvDistrict = (RecyclerView) findViewById(R.id.rv_distrcit);
		rvDistrict.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		rvDistrict.addItemDecoration(new RecyclerViewDecoration(
				2, CommonMethod.getColor(
				mContext, R.color.color_line)));
		mAdapterDistrict = new AdapterDistrict(mContext, mDistricts);
		mAdapterDistrict
				.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						showHospital(mDistricts.get(position).id);
					}
				});
		rvDistrict.setAdapter(mAdapterDistrict);
	}

	private void initHospital() {
		mllHospital = findViewById(R.id.ll_hospital);
		RecyclerView rvHosMenu = (RecyclerView) findViewById(R.id.rv_hospital_menu);
		RecyclerView rvHospital = (RecyclerView) findViewById(R.id.rv_hospital);
		rvHosMenu.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		rvHospital.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		findViewById(R.id.tv_set_hospital_add).setOnClickListener(this);

		mHosMenus = new ArrayList<>();
		mHospitals = new ArrayList<>();
		mAdapterHosMenu = new AdapterHosMenu(mContext, mHosMenus);
		mAdapterHosMenu.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// 相同
				if (mCurrentMenu == position) {
					return;
				} else {
					// mHospitals backs the hospital adapter and is refilled from the chosen menu's
					// items; a menu with null items shows an empty list.
					mHospitals.clear();
					if (mHosMenus.get(position).getItems() !=  null)
						mHospitals.addAll(mHosMenus.get(position).getItems());
					mAdapterHospital.notifyDataSetChanged();

					// The bounds checks also cover the -1 that getHospital sets before it selects
					// menu 0.
					if (mCurrentMenu >= 0 && mCurrentMenu < mHosMenus.size())
						mHosMenus.get(mCurrentMenu).setSelected(false);
					if (position >= 0 && position < mHosMenus.size())
						mHosMenus.get(position).setSelected(true);
					mAdapterHosMenu.notifyDataSetChanged();

					mCurrentMenu = position;
				}
			}
		});
		mAdapterHospital = new AdapterHospitalChoose(mContext, mHospitals);
		View nullHosView = findViewById(R.id.ll_null);
		View loadingView = findViewById(R.id.view_loading);
		mAdapterHospital.setNullView(nullHosView);
		mAdapterHospital.setLoadingView(loadingView);
		mAdapterHospital
				.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						ModelHospitalChoose hospital = mHospitals
								.get(position);
						// submit only starts an asynchronous request, so the user fields are also
						// set here and the caller sees the new hospital as soon as this activity
						// returns.
						submit(hospital);
						CommonField.user
								.setHospital_title(hospital.getTitle());
						CommonField.user.setHospital_id(hospital
								.getHospital_id());
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});

		rvHosMenu.addItemDecoration(new RecyclerViewDecoration(
				2, CommonMethod.getColor(
				mContext, R.color.color_line)));
		rvHospital.addItemDecoration(new RecyclerViewDecoration(
				2, CommonMethod.getColor(
				mContext, R.color.color_line)));
		rvHosMenu.setAdapter(mAdapterHosMenu);
		rvHospital.setAdapter(mAdapterHospital);
	}

	/**
	 * Does nothing when the row is already selected. Otherwise it clears the old flag, sets the
	 * new one and refreshes only those two rows.
	 */
	private void setSelectedProvince(final int position) {
		if (mSelectedProvince != position) {
			final int oldPosition = mSelectedProvince;
			mSelectedProvince = position;

			if (oldPosition >= 0 && oldPosition < mProvinces.size()) {
				mProvinces.get(oldPosition).setSelected(false);
				mAdapterProvince.notifyItemChanged(oldPosition);
			}
			if (mSelectedProvince >= 0 && mSelectedProvince < mProvinces.size()) {
				mProvinces.get(mSelectedProvince).setSelected(true);
				mAdapterProvince.notifyItemChanged(mSelectedProvince);
			}
		}
	}

	/**
	 * The drawer layout must be visible before openDrawer can show its panel; getCity then empties
	 * the list before loading the new province's cities.
	 */
	private void showCites(int provinceId) {
		mViewCity.setVisibility(View.VISIBLE);
		mViewCity.openDrawer(mllCity);
		getCity(provinceId);
	}

	private void showDistrict(int cityId) {
		mViewDistrict.setVisibility(View.VISIBLE);
		mViewDistrict.openDrawer(mllDistrict);
		getDistrict(cityId);
	}

	/**
	 * The hospital panel is a plain view rather than a drawer, so it is only shown and hidden.
	 */
	private void showHospital(int districtId) {
		mllHospital.setVisibility(View.VISIBLE);
		getHospital(districtId);
	}

	/**
	 * Loads all provinces and, the first time each initial appears, adds a header row with id 0
	 * whose title is that letter. For example, two provinces with the initial G produce one G
	 * header. The final row order comes from PinyinComparator. indexStr keeps each letter once, is
	 * sorted with LetterComparator, and becomes the side bar's letters.
	 */
	private void getProvince() {
		SimpleTextRequest request = new SimpleTextRequest();
		request.execute("area/provinceList", null,
				new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						ModelDataDidstrict data = new Gson().fromJson(result,
								ModelDataDidstrict.class);
						ArrayList<String> indexStr = new ArrayList<String>();
						for (ModelDistrict item : data.items) {
							ModelProvince province = new ModelProvince();
							province.setId(item.id);
							province.setTitle(item.title);
							String fl = CommonMethod.getFirstLetter(item.title);
							province.setFirstLetter(fl);
							if (!indexStr.contains(fl)){
								indexStr.add(fl);
								ModelProvince p = new ModelProvince();
								p.setId(0);
								p.setTitle(fl);
								p.setFirstLetter(fl);
								mProvinces.add(p);

							}
							mProvinces.add(province);
						}
						Collections.sort(mProvinces,new PinyinComparator());
						mAdapterProvince.notifyDataSetChanged();
						Collections.sort(indexStr,new LetterComparator());
						sideLetterBar.setLetterList(indexStr);
					}
				});
	}

	private void getCity(final int provinceId) {
		// The list is cleared immediately so the drawer does not show the previous province's
		// cities while loading.
		mCites.clear();
		mAdapterCity.notifyDataSetChanged();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", CommonField.user.getUser_id() + "");
		params.put("province_id", provinceId + "");
		SimpleTextRequest request = new SimpleTextRequest();
		request.execute("area/cityList", params,
				new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						// Drops stale replies. If the user taps province 5 and then province 7, a
						// late reply for 5 finds the selected id is 7 and is discarded.
						if (mProvinces.get(mSelectedProvince).getId() != provinceId) {
							return;
						}
						ModelDataDidstrict data = new Gson().fromJson(result,
								ModelDataDidstrict.class);
						mCites.clear();
						mCites.addAll(data.items);
						mAdapterCity.notifyDataSetChanged();
					}

					@Override
					public void onResultFail(ModelJsonEncode encode) {
					}
				});
	}

	/**
	 * Clears the list at call time, then appends the response items to it.
	 */
	private void getDistrict(int cityId) {
		mDistricts.clear();
		mAdapterDistrict.notifyDataSetChanged();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId + "");
		SimpleTextRequest request = new SimpleTextRequest();
		request.execute("area/districtList", params,
				new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						ModelDataDidstrict data = new Gson().fromJson(result,
								ModelDataDidstrict.class);
						mDistricts.addAll(data.items);
						mAdapterDistrict.notifyDataSetChanged();
					}

					@Override
					public void onResultFail(ModelJsonEncode encode) {
					}
				});
	}

	/**
	 * Shows the loading view and hides the empty view until the level list answers.
	 */
	private void getHospital(int districtId) {
		mAdapterHospital.showLoadingView();
		mAdapterHospital.hideNullView();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("district_id", districtId + "");
		SimpleTextRequest request = new SimpleTextRequest();
		request.execute("area/levelList", params,
				new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						mAdapterHospital.hideLoadingView();
						ModelItems<ModelHospitalMenu> data = ModelItems
								.fromJson(result, ModelHospitalMenu.class);
						mHosMenus.clear();
						mHosMenus.addAll(data.getItems());

						// When there are no level menus, the hospital list is emptied and the
						// empty view is shown in its place.
						if (mHosMenus.isEmpty()) {
							mHospitals.clear();
							mAdapterHospital.notifyDataSetChanged();
							mAdapterHosMenu.notifyDataSetChanged();
							mAdapterHospital.showNullView();
							return;
						}

						// the first menu collects the hospitals of all other menus
						if (mHosMenus.get(0).getItems() == null){
							// Gives menu 0 a list so that the items of the other menus can be
							// added to it below.
							mHosMenus.get(0).setItems(new ArrayList<ModelHospitalChoose>());
						}
						// Starts at 1 so menu 0 keeps its own items plus every other menu's items.
						// For example, menus with 2, 3 and 4 hospitals leave menu 0 with 9.
						// data.getItems() has the same size as mHosMenus here, because mHosMenus
						// was just refilled from it.
						for(int i = 1; i < data.getItems().size(); i++){
							if (mHosMenus.get(i).getItems() != null)
								mHosMenus.get(0).getItems().addAll(mHosMenus.get(i).getItems());
						}

						mAdapterHosMenu.notifyDataSetChanged();

						// Simulates a tap on menu 0. The -1 makes the repeat-tap check pass, and
						// the handler never reads the null view argument.
						mCurrentMenu = -1;
						mAdapterHosMenu.getOnItemClickListener()
								.onItemClick(null, 0);
					}

					@Override
					public void onResultFail(ModelJsonEncode encode) {
						// On failure, the loading view is hidden, the menus are cleared and the
						// empty view is shown.
						mAdapterHospital.hideLoadingView();
						mHosMenus.clear();

						mAdapterHosMenu.notifyDataSetChanged();
						mAdapterHospital.showNullView();
					}
				});
	}

	/**
	 * Sends the hospital id to the server. On failure it toasts the server's message, or a generic
	 * error when no response body is given. On success it stores the hospital on CommonField.user
	 * and broadcasts the change_hospital action.
	 */
	private void submit(final ModelHospitalChoose hospital) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("hospital_id", hospital.getHospital_id() + "");

		SimpleTextRequest request = new SimpleTextRequest();
		request.execute("user/updateHospital", params,
				new SimpleTextRequest.RequestCallback() {

					@Override
					public void onResultFail(ModelJsonEncode encode) {
						if (encode != null)
							CommonMethod.showToast(mContext, encode.getMsg());
						else
							CommonMethod.showToast(mContext, getString(R.string.submit_error));
					}

					@Override
					public void onResultSuccess(String result) {
						CommonField.user.setHospital_title(hospital.getTitle());
						CommonField.user.setHospital_id(hospital.getHospital_id());
						sendBroadcast(new Intent("com.mivator.jiujiugk.change_hospital"));
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the add-hospital button is registered with this listener; it opens
		// ActivityAddHospital with request code 0.
		switch (v.getId()) {
			case R.id.tv_set_hospital_add:
				startActivityForResult(new Intent(this,
						ActivityAddHospital.class), 0);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press closes one layer. Closing a drawer fires onDrawerClosed, which hides it,
		// so the next press moves one layer outward.
		if (mllHospital.getVisibility() == View.VISIBLE)
			mllHospital.setVisibility(View.GONE);
		else if (mViewDistrict.getVisibility() == View.VISIBLE)
			mViewDistrict.closeDrawer(mllDistrict);
		else if (mViewCity.getVisibility() == View.VISIBLE)
			mViewCity.closeDrawer(mllCity);
		else
			super.onBackPressed();
	}

	/**
	 * Gson fills these fields by name from the JSON, and the same type is used for the province,
	 * city and district responses.
	 */
	private class ModelDistrict {
		private int id;
		private String title;
	}

	/**
	 * Top-level shape of the area list responses: an items array of id and title pairs.
	 */
	private class ModelDataDidstrict {
		private List<ModelDistrict> items;
	}

	/**
	 * Shows only each row's title with one layout, and is used for both the city list and the
	 * district list.
	 */
	public class AdapterDistrict extends
			RecyclerViewBaseAdapter<ModelDistrict> {

		public AdapterDistrict(Context context, ArrayList<ModelDistrict> data) {
			super(context, data);
		}

		@Override
		public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
			return new DistrictHolder(LayoutInflater.from(mContext).inflate(
					R.layout.item_district, parent, false));
		}

		class DistrictHolder extends BaseViewHolder {

			TextView textView;

			public DistrictHolder(View itemView) {
				super(itemView);

				textView = (TextView) itemView.findViewById(R.id.tv_district);
			}
		}

		@Override
		public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
			DistrictHolder holder = (DistrictHolder) baseHolder;
			// Reads the row at position from the base adapter's mData.
			ModelDistrict district = mData.get(position);
			holder.textView.setText(district.title);
		}
	}
}
