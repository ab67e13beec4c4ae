/*
 * Lets the user pick a province, then a city, then a district, and hands the choice back to the
 * calling activity as a result. Provinces load once at creation into a list that mixes real
 * provinces with one header row per first letter (id 0); the list is sorted with PinyinComparator,
 * and the distinct letters feed the side letter bar for quick jumps. Tapping a real province opens
 * the city drawer and requests its cities, tapping a city opens the district drawer and requests
 * its districts, and tapping a district packs all three into the result intent. The three position
 * fields record the chosen row at each level and are read together at the end, so the levels are
 * chosen in that order.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDistrict;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelProvince;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.LetterComparator;
import com.mivator.jiujiugk.common.PinyinComparator;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.ui.common.adapter.AdapterDistrict;
import com.mivator.jiujiugk.ui.user.AdapterProvince;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;
import com.mivator.jiujiugk.widget.SideLetterBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivitySelectRegion extends BaseActivity {

    /**
     * Result extra key for the joined region title; the three ids go under literal keys in
     * sendBackRegion.
     */
    public static final String TEXT = "text";

    private RecyclerView rvProvince;
    private SideLetterBar sideLetterBar;
    //省市
    private AdapterProvince mAdapterProvince;
    private ArrayList<ModelProvince> mProvinces;
    /**
     * Indices of the chosen row in mProvinces, mCites and mDistricts; all three start at 0 and are
     * read together by sendBackRegion.
     */
    private int mProPosition, mCityPosition, mDisPosition;
    //列表移动状态
    private boolean rvProvinceMoving = false;
    /**
     * Adapter position the letter bar last asked for; the scroll listener reads it when
     * rvProvinceMoving is set.
     */
    private int targetPostion;
    //市级
    private ArrayList<ModelDistrict> mCites;
    private AdapterDistrict mAdapterCity;
    /**
     * Drawer holding the city panel; it is made visible just before opening and set to GONE again
     * whenever it closes.
     */
    private DrawerLayout mViewCity;
    private View mllCity;
    //区县级
    private ArrayList<ModelDistrict> mDistricts;
    private AdapterDistrict mAdapterDistrict;
    /**
     * Drawer holding the district panel, shown and hidden the same way as the city drawer.
     */
    private DrawerLayout mViewDistrict;
    private View mllDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital);
        // The order matters: initView creates mProvinces and the province adapter that
        // initSideLetterBar and the getProvince callback use, and the callback also needs
        // sideLetterBar, so the bar is set up before the request starts.
        initView();
        initSideLetterBar();
        getProvince();
        initCityView();
        initDistrictView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mProvinces = new ArrayList<>();
        rvProvince = findViewById(R.id.rv_province);
        rvProvince.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        mAdapterProvince = new AdapterProvince(mContext, mProvinces);
        mAdapterProvince.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Letter header rows carry id 0, so only real provinces (positive id) react to a
                // tap.
                if(mProvinces.get(position).getId() > 0) {
                    setSelectedProvince(position);
                    showCites(mProvinces.get(position).getId());
                }
            }
        });
        rvProvince.setAdapter(mAdapterProvince);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("选择地区");
    }

    private void initSideLetterBar() {
        TextView textDialog = findViewById(R.id.text_dialog);
        sideLetterBar = findViewById(R.id.slb);
        sideLetterBar.setTextDialog(textDialog);
        final LinearLayoutManager manager = (LinearLayoutManager) rvProvince.getLayoutManager();
        sideLetterBar.setOnTouchingLetterChangedListener(new SideLetterBar
                .OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Three cases follow. A target at or above the first visible row is scrolled into
                // view directly. A target already on screen is scrolled by its child's top offset
                // so it lands at the top. A target below the screen is first scrolled into view,
                // and rvProvinceMoving asks the scroll listener to finish pulling it to the top.
                int firstPos = manager.findFirstVisibleItemPosition();
                int endPos = manager.findLastVisibleItemPosition();
                //该字母首次出现的位置
                targetPostion = mAdapterProvince.getPositionByFirstLetter(s);
                // -1 means no row starts with that letter, and nothing scrolls.
                if (targetPostion != -1) {
                    if (targetPostion <= firstPos) {
                        rvProvince.scrollToPosition(targetPostion);
                    } else if (targetPostion <= endPos) {
                        // getChildAt counts only attached children, so the adapter position is
                        // offset by firstPos; with rows 5 to 12 visible and a target of 8, child
                        // 3's top is the distance scrolled.
                        int top = rvProvince.getChildAt(targetPostion - firstPos).getTop();
                        rvProvince.scrollBy(0, top);
                    } else {
                        rvProvince.scrollToPosition(targetPostion);
                        rvProvinceMoving = true;
                    }
                }
            }
        });

        rvProvince.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPos = manager.findFirstVisibleItemPosition();
                // Runs once after a jump from the letter bar. The flag is cleared first, so the
                // scrollBy below, which raises onScrolled again, does not repeat the correction.
                if (rvProvinceMoving) {
                    rvProvinceMoving = false;
                    //获取要置顶的项在当前屏幕的位置，targetPosition是记录的要置顶项在RecyclerView中的位置
                    int n = targetPostion - firstPos;
                    if (n >= 0 && n < mProvinces.size())
                        rvProvince.scrollBy(0, rvProvince.getChildAt(n).getTop());
                }
                // Keeps the bar's highlighted letter matched to the first visible row after every
                // scroll.
                sideLetterBar.setChoosed(mProvinces.get(firstPos).getFirstLetter());
            }
        });
    }

    /**
     * 初始化市级界面
     */
    private void initCityView() {
        mViewCity = findViewById(R.id.view_city);
        mViewCity.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(android.view.View drawerView) {
            }

            @Override
            public void onDrawerClosed(android.view.View drawerView) {
                mViewCity.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        mllCity = findViewById(R.id.ll_city);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        ViewGroup.LayoutParams params = mllCity.getLayoutParams();
        // Integer math divides first: a display 1080 pixels wide gives 1080 / 3 * 2 = 720 for the
        // city panel.
        params.width = outSize.x / 3 * 2;
        mllCity.setLayoutParams(params);
        mCites = new ArrayList<>();
        RecyclerView rvCity = findViewById(R.id.rv_city);
        rvCity.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        rvCity.addItemDecoration(new RecyclerViewDecoration(2, CommonMethod.getColor(mContext, R
                .color.color_line)));
        mAdapterCity = new AdapterDistrict(mContext, mCites);
        mAdapterCity.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Stored for sendBackRegion; the district list opened next belongs to this city.
                mCityPosition = position;
                showDistrict(mCites.get(position).getId());
            }
        });
        rvCity.setAdapter(mAdapterCity);
    }

    /**
     * 初始化区县级界面
     */
    private void initDistrictView() {
        mViewDistrict = findViewById(R.id.view_distrcit);
        mViewDistrict.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(android.view.View drawerView) {
            }

            @Override
            public void onDrawerClosed(android.view.View drawerView) {
                mViewDistrict.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        mllDistrict = findViewById(R.id.ll_district);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        ViewGroup.LayoutParams params = mllDistrict.getLayoutParams();
        // The district panel takes half the display width, e.g. 540 of 1080 pixels.
        params.width = outSize.x / 2;
        mllDistrict.setLayoutParams(params);
        mDistricts = new ArrayList<>();
        RecyclerView rvDistrict = findViewById(R.id.rv_distrcit);
        rvDistrict.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        rvDistrict.addItemDecoration(new RecyclerViewDecoration(2, CommonMethod.getColor(mContext,
                R.color.color_line)));
        mAdapterDistrict = new AdapterDistrict(mContext, mDistricts);
        mAdapterDistrict.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View v, int position) {
                // Stored for sendBackRegion, which runs at once, so tapping a district ends the
                // picker.
                mDisPosition = position;
                sendBackRegion();
            }
        });
        rvDistrict.setAdapter(mAdapterDistrict);

    }

    /**
     * 设置点中省级
     */
    private void setSelectedProvince(int position) {
        // Moves the single selected flag from the old row to the new one and refreshes only those
        // two rows; the bounds checks skip an index outside the list, and tapping the same row
        // again changes nothing.
        if (mProPosition != position) {
            int oldPosition = mProPosition;
            mProPosition = position;
            if (oldPosition >= 0 && oldPosition < mProvinces.size()) {
                mProvinces.get(oldPosition).setSelected(false);
                mAdapterProvince.notifyItemChanged(oldPosition);
            }
            if (mProPosition >= 0 && mProPosition < mProvinces.size()) {
                mProvinces.get(mProPosition).setSelected(true);
                mAdapterProvince.notifyItemChanged(mProPosition);
            }
        }
    }

    /**
     * 显示市级界面
     */
    private void showCites(int provinceId) {
        // Made visible before opening, because the drawer's close listener sets it to GONE.
        mViewCity.setVisibility(android.view.View.VISIBLE);
        mViewCity.openDrawer(mllCity);
        // getCity empties the list before it requests, so the previous province's cities are not
        // shown while the new ones load.
        getCity(provinceId);
    }

    /**
     * 显示区县级界面
     */
    private void showDistrict(int cityId) {
        mViewDistrict.setVisibility(android.view.View.VISIBLE);
        mViewDistrict.openDrawer(mllDistrict);
        getDistrict(cityId);
    }

    /**
     * 查询 省级（城市）
     */
    private void getProvince() {
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/provinceList", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // Gson fills the private holder's items field from the response; the same holder
                // is used for all three levels.
                ModelDataDidstrict data = new Gson().fromJson(result, ModelDataDidstrict.class);
                ArrayList<String> indexStr = new ArrayList<>();
                for (ModelDistrict item : data.items) {
                    ModelProvince province = new ModelProvince();
                    province.setId(item.getId());
                    province.setTitle(item.getTitle());
                    String fl = CommonMethod.getFirstLetter(item.getTitle());
                    province.setFirstLetter(fl);
                    // The first province seen for each letter also inserts a header row with id 0
                    // and the letter as its title; two provinces sharing one letter add one header
                    // and two province rows.
                    if (!indexStr.contains(fl)) {
                        indexStr.add(fl);
                        ModelProvince p = new ModelProvince();
                        p.setId(0);
                        p.setTitle(fl);
                        p.setFirstLetter(fl);
                        mProvinces.add(p);
                    }
                    mProvinces.add(province);
                }
                // Sorting after the loop places each header among its provinces, since insertion
                // order follows the server's order.
                Collections.sort(mProvinces, new PinyinComparator());
                mAdapterProvince.notifyDataSetChanged();
                // indexStr holds each letter once, so the side bar gets no duplicates.
                Collections.sort(indexStr, new LetterComparator());
                sideLetterBar.setLetterList(indexStr);
            }
        });
    }

    /**
     * 查询 市级
     */
    private void getCity(final int provinceId) {
        mCites.clear();
        mAdapterCity.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        // The request sends the logged-in user's id from CommonField.user along with the province.
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("province_id", "" + provinceId);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/cityList", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // Drops a reply for a province other than the one now selected, so a slow answer
                // to an earlier tap cannot replace the current city list.
                if (mProvinces.get(mProPosition).getId() != provinceId) {
                    return;
                }
                ModelDataDidstrict data = new Gson().fromJson(result, ModelDataDidstrict.class);
                // Cleared again here because the list may have been refilled since the request was
                // sent.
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
     * 查询 区县级
     */
    private void getDistrict(int cityId) {
        mDistricts.clear();
        mAdapterDistrict.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        params.put("city_id", "" + cityId);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/districtList", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                ModelDataDidstrict data = new Gson().fromJson(result, ModelDataDidstrict.class);
                // Appends to the list emptied at the start of getDistrict.
                mDistricts.addAll(data.items);
                mAdapterDistrict.notifyDataSetChanged();
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
            }
        });
    }

    /**
     * Returns the three selected titles joined with no spaces, and their ids, as RESULT_OK, then
     * closes the picker.
     */
    private void sendBackRegion() {
        // Each lookup uses the last stored position for its level, indexing the lists as they
        // stand when the district is tapped.
        ModelProvince p = mProvinces.get(mProPosition);
        ModelDistrict c = mCites.get(mCityPosition);
        ModelDistrict d = mDistricts.get(mDisPosition);
        Intent intent = new Intent();
        intent.putExtra(TEXT, p.getTitle() + c.getTitle() + d.getTitle());
        intent.putExtra("province_id", p.getId());
        intent.putExtra("city_id", c.getId());
        intent.putExtra("district_id", d.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds only the items array of a list response; the province, city and district replies all
     * parse into it.
     */
    private class ModelDataDidstrict {
        private List<ModelDistrict> items;
    }
}
