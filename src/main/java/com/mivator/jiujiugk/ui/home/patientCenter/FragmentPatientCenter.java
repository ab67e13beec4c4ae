/*
 * Builds the patient home screen. It has a top pager with a pie chart and a consultation list, a
 * search entry, a toolbar menu, and a second pager with two patient group lists of type 1 and type
 * 2. Group loads are reported by broadcasts, which this fragment receives from onCreate to
 * onDestroy. Each broadcast feeds the pie chart with the visible list's groups and grows the group
 * pager to fit the taller list. Pulling the scroll view down rotates the pie chart, and releasing
 * past 450 refreshes the chart, the consultation tasks and both group lists. isRefreshing blocks a
 * second refresh until a finish or fail broadcast arrives.
 */
package com.mivator.jiujiugk.ui.home.patientCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.ui.common.ActivityMyQRCode;
import com.mivator.jiujiugk.ui.common.BaseFragment;
import com.mivator.jiujiugk.ui.patient.ActivityPatientSearch;
import com.mivator.jiujiugk.widget.LinePageIndicator;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;
import com.mivator.jiujiugk.widget.overscroll.OverScrollDelegate;
import com.mivator.jiujiugk.widget.overscroll.OverScrollScrollView;

import java.util.ArrayList;

/**
 * 类描述：患者 Fragment
 */
public class FragmentPatientCenter extends BaseFragment implements View.OnClickListener {

    private ViewPager mvpTop;
    private ViewPager vpPatientGroup;
    private FragmentPatientPieChart mPatientPieChart;
    private FragmentPatientConsultation mFragmentConsultation;
    private FragmentPatientGroupList fragment1;
    private FragmentPatientGroupList fragment2;
    private PatientGroupLoadFinishReceiver mReceiver;
    /**
     * Starts as null, and onPullCancel refreshes only when it is false. So no pull refresh happens
     * until the receiver has handled its first broadcast. It is true while a refresh waits for its
     * broadcast.
     */
    private Boolean isRefreshing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mReceiver = new PatientGroupLoadFinishReceiver();
        // The receiver is registered here and unregistered in onDestroy, so it spans the
        // fragment's whole life, not just the life of its view.
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.load_group_finish");
        filter.addAction("com.mivator.jiujiugk.load_groups_fail");
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_center, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mvpTop = (ViewPager) view.findViewById(R.id.vp_patient_top);
        mPatientPieChart = new FragmentPatientPieChart();
        mFragmentConsultation = new FragmentPatientConsultation();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(mPatientPieChart);
        fragments.add(mFragmentConsultation);
        AdapterFragmentViewPager viewPagerAdapter = new AdapterFragmentViewPager(getChildFragmentManager(), fragments);
        mvpTop.setAdapter(viewPagerAdapter);
        // A limit of 2 covers both top pages, so neither page is dropped while the other is shown.
        mvpTop.setOffscreenPageLimit(2);
        mvpTop.setPageMargin(10);
        LinePageIndicator vpi = (LinePageIndicator) view.findViewById(R.id.vpi_patient_top);
        vpi.setViewPager(mvpTop);
        vpi.requestLayout();
        vpi.invalidate();
        view.findViewById(R.id.et_search).setOnClickListener(this);
        initMenu(view);
        initPatientGroupListViewPager(view);
        // On API 23 and up the title bar is pushed down by the status bar height, so it is not
        // drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View titleView = view.findViewById(R.id.ll_title);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            params.topMargin = CommonMethod.getStatusBarHeight(getContext());
            titleView.setLayoutParams(params);
        }
        OverScrollScrollView scrollView = (OverScrollScrollView) view.findViewById(R.id.sv_patient_group);
        scrollView.setOnOverScrollListener(new OverScrollDelegate.OnOverScrollListener() {
            @Override
            public void onOverScroll(float offsetY) {
                if (offsetY > 0) {
                    if (mPatientPieChart != null) {
                        // The scale grows without bound as the pull gets shorter, which damps
                        // small pulls. An offsetY of 2 gives tan(PI/4) = 1, a scale of 3 and a
                        // rotation of 2/3/450, about 0.0015. An offsetY of 450 gives a scale of
                        // about 2.0035 and a rotation of about 0.5.
                        float scale = (float) (2 + Math.tan(Math.PI / 2 / offsetY));
                        mPatientPieChart.rotatePieView(offsetY / scale / 450);
                    }
                }
            }

            @Override
            public void onPullCancel(float cancelOffsetY) {
                // A refresh starts only when none is running, the pull was released at 450 or
                // more, and the network check passes. isRefreshing is set true after refreshData,
                // so further pulls are ignored until a broadcast resets it.
                if (isRefreshing != null && !isRefreshing && cancelOffsetY >= 450
                        && CommonMethod.checkNetwork(getContext())) {
                    refreshData();
                    isRefreshing = true;
                }
            }
        });
    }

    @OnNetworkConnected
    private void refreshData() {
        // The chart starts spinning before the reloads begin. Group types 1 and 2 match fragment1
        // and fragment2, and their results come back through the broadcasts that
        // PatientGroupLoadFinishReceiver handles.
        mPatientPieChart.spinPieView();
        //重新加载会诊，咨询列表
        mFragmentConsultation.loadConsultationTask();
        //重新加载病人分组
        CommonMethod.loadPatientGroups(1, getContext());
        CommonMethod.loadPatientGroups(2, getContext());
    }

    private void initMenu(View view) {
        // Installs this toolbar as the activity's action bar, which requires the host to be an
        // AppCompatActivity. The title is cleared so the bar shows only the menu.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tb_patient);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    private void initPatientGroupListViewPager(View view) {
        vpPatientGroup = (ViewPager) view.findViewById(R.id.vp_patient_group);
        fragment1 = new FragmentPatientGroupList();
        Bundle bundle1 = new Bundle();
        // fragment1 gets type 1 and fragment2 gets type 2, the same numbers refreshData passes to
        // loadPatientGroups. The tab titles follow the same order.
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);
        fragment2 = new FragmentPatientGroupList();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        AdapterFragmentViewPager adapter = new AdapterFragmentViewPager(getChildFragmentManager(), fragments);
        vpPatientGroup.setAdapter(adapter);
        vpPatientGroup.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is fragment1 and page 1 is fragment2. The chart switches to the selected
                // list's groups, and a null or empty list leaves the chart as it was.
                if (position == 0) {
                    setPatientPieChart(fragment1.getPatientGroup());
                } else {
                    setPatientPieChart(fragment2.getPatientGroup());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ViewPagerIndicator indicator = (ViewPagerIndicator) view.findViewById(R.id.vpi_patient);
        indicator.setTabItemTitle(new String[]{"咨询患者", "会诊患者"});
        indicator.setViewPager(vpPatientGroup, 0);
        // Fills the chart from the first list now. If that list has no groups yet,
        // setPatientPieChart skips it, and the load-finish broadcast supplies the data later.
        setPatientPieChart(fragment1.getPatientGroup());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_center, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_patient:
                //添加患者
                startActivity(new Intent(getContext(), ActivityMyQRCode.class));
                break;
        }
        // After the QR code screen is launched, the item still goes to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void setPatientPieChart(ArrayList<ModelPatientGroup> groups) {
        // Null or empty groups, or a missing chart, are skipped, so the chart keeps its last data
        // instead of being cleared.
        if (groups == null || groups.size() <= 0 || mPatientPieChart == null) {
            return;
        }
        mPatientPieChart.setData(groups);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                startActivity(new Intent(getContext(), ActivityPatientSearch.class));
                break;
        }
    }

    /**
     * Reloads the consultation tasks and updates the unread total. Does nothing before initView
     * has created the consultation fragment.
     */
    public void refreshConsultationList() {
        if (mFragmentConsultation != null) {
            mFragmentConsultation.loadConsultationTask();
            mFragmentConsultation.setAllUnreadNum();
        }
    }

    /**
     * 取消两个患者分组列表的焦点
     */
    public void setPatientGroupUnfocusable() {
        if (fragment1 != null) {
            fragment1.setPatientGroupUnfocusable();
        }
        if (fragment2 != null) {
            fragment2.setPatientGroupUnfocusable();
        }
    }

    /**
     * 会诊列表有数据时，直接进入会诊列表
     */
    public void checkShowConsultationFragment() {
        if (mFragmentConsultation != null && mFragmentConsultation.hasTask()) {
            // Page 1 of the top pager is the consultation fragment, the second one added in
            // initView.
            mvpTop.setCurrentItem(1);
        }
    }

    public void showPatientChatFragment() {
        if (mvpTop != null) {
            // Records a "click_consult" statistics event before switching the top pager to the
            // consultation page.
            CommonMethod.umengStatistics(getContext(), "click_consult", null);
            mvpTop.setCurrentItem(1);
        }
    }

    private class PatientGroupLoadFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivator.jiujiugk.load_group_finish".equals(intent.getAction())) {
                // Both lists must exist. The chart takes the current page's groups directly, so
                // unlike setPatientPieChart, an empty list is passed on.
                if (fragment1 != null && fragment2 != null) {
                    if (vpPatientGroup.getCurrentItem() == 0) {
                        mPatientPieChart.setData(fragment1.getPatientGroup());
                    } else {
                        mPatientPieChart.setData(fragment2.getPatientGroup());
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpPatientGroup.getLayoutParams();
                    // The pager takes the taller list's height but never drops below its current
                    // height, so it only grows. Lists of 300 and 480 with a current height of 400
                    // give 480.
                    int height = Math.max(fragment1.getHeight(), fragment2.getHeight());
                    params.height = Math.max(height, params.height);
                    vpPatientGroup.setLayoutParams(params);
                }
            } else if ("com.mivator.jiujiugk.load_groups_fail".equals(intent.getAction())) {
                mPatientPieChart.loadFail();
            }
            // Reset on both finish and fail broadcasts, which allows the next pull refresh.
            isRefreshing = false;
        }
    }
}
