/*
 * Shows a technology-center screen with an image banner fetched from the server above a three-page
 * ViewPager. Each page is a FragmentTechnologyCenter created with a "type" argument of 0, 1 or 2.
 * Pull-to-refresh on the shared layout goes only to the page that mCurrentPage records as
 * selected. The banner's auto-play state and the adapter's current page view are passed to
 * PullableCoordinatorLayout, which uses them to decide when pulling is allowed and which
 * RecyclerView scrolls. A receiver registered in onCreate and unregistered in onDestroy pushes
 * collect-state changes for an item id into all three fragments, and a network reconnect reloads
 * every page and the banner.
 */
package com.mivator.jiujiugk.ui.technology.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.PullableCoordinatorLayout;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityTechnologyCenter extends BaseActivity {

    /**
     * Tab titles, one per page in the same order as fragment0, fragment1 and fragment2.
     */
    private static final String[] tabs = {"全部", "收藏", "已报名"};
    private FragmentTechnologyCenter fragment0;
    private FragmentTechnologyCenter fragment1;
    private FragmentTechnologyCenter fragment2;
    /**
     * Set by onPageSelected; the pull-to-refresh listener reads it to choose which single fragment
     * refreshes.
     */
    private int mCurrentPage;

    private Banner mBanner;
    private PullableCoordinatorLayout mpullCl;
    private ViewPager mViewPager;
    private TechBroadcastReceiver mReceiver;

    @Override
    protected void initTitle() {
        setTitleCenterText(R.string.technology_center);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_and_meeting_center);
        // The receiver accepts only the collect-state-change action and stays registered until
        // onDestroy.
        mReceiver = new TechBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.collect_state_change");
        registerReceiver(mReceiver, filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate never reached the point of creating the
        // receiver.
        if (mReceiver != null) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_technology_center", null);
        initBanner();
        initViewPager();
        mpullCl = (PullableCoordinatorLayout)findViewById(R.id.pull_cl);
        PullToRefreshLayout prl = (PullToRefreshLayout)findViewById(R.id.pull_refresh_layout);
        prl.setOnPullListener(new RefreshTechnologyListener());
    }

    private void initBanner() {
        mBanner = (Banner)findViewById(R.id.banner_header);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mBanner.getLayoutParams();
        // The height comes from CommonMethod.getCompatImgHeight with a factor of 2.0, and the
        // width is left as the layout sets it.
        params.height = CommonMethod.getCompatImgHeight(mContext, 2.0F);
        mBanner.setLayoutParams(params);

        mBanner.setOnAutoPlayStateChangeListener(new Banner.OnAutoPlayStateChangeListener() {
            @Override
            public void onAutoPlayStateChange(int state) {
                // The pull layout may start a pull only while the banner's pager reports
                // SCROLL_STATE_IDLE; dragging or settling turns pulling off.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mpullCl.setViewPagerCanPull(true);
                } else {
                    mpullCl.setViewPagerCanPull(false);
                }
            }
        });
        getBanner();
    }

    private void initViewPager() {
        mViewPager = (ViewPager)findViewById(R.id.vp_bottom);
        // A limit of 3 with only three pages keeps every fragment alive, so each one can still
        // take broadcast updates and reconnect refreshes when it is off screen.
        mViewPager.setOffscreenPageLimit(3);
        ViewPagerIndicator indicator = (ViewPagerIndicator)findViewById(R.id.vpi);
        fragment0 = new FragmentTechnologyCenter();
        Bundle bundle0 = new Bundle();
        // FragmentTechnologyCenter reads the "type" key and hands it to its presenter; the values
        // 0, 1 and 2 follow the tab order.
        bundle0.putInt("type", 0);
        fragment0.setArguments(bundle0);

        fragment1 = new FragmentTechnologyCenter();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);

        fragment2 = new FragmentTechnologyCenter();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);

        AdapterFragmentViewPager adapterFragmentViewPager = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapterFragmentViewPager);
        adapterFragmentViewPager.setOnPagerChangeListener(new AdapterFragmentViewPager.OnPagerChangeListener() {
            @Override
            public void onPagerChange(View currentView) {
                // The current page view is cast to RecyclerView, so each page's root view must be
                // a RecyclerView.
                mpullCl.setScrollRecyclerView((RecyclerView)currentView);
            }
        });

        indicator.setVisibleTabCount(3);
        indicator.setTabItemTitle(tabs);
        // The indicator starts on page 0, which matches the initial value of mCurrentPage set on
        // the next line.
        indicator.setViewPager(mViewPager, 0);
        mCurrentPage = 0;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_technology_center, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_publish:
                startActivity(new Intent(mContext, ActivityPublishTechnology.class));
                break;
            default:
                break;
        }
        // Any item, including menu_publish after it starts the publishing screen, is still passed
        // on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void getBanner() {
        // The banner request sends no parameters, and a failed request leaves the banner as it
        // was.
        new SimpleTextRequest().execute("fbgkjsb/fbjsbimgs", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
            }

            @Override
            public void onResultSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // If the parse returns a null list or null items, the banner stays untouched.
                    final ModelItems<ModelBanner> bannerList = ModelItems.fromJson(result, ModelBanner.class);
                    if (bannerList != null && bannerList.getItems() != null) {
                        List<String> imgs = new ArrayList<String>();
                        for (ModelBanner b : bannerList.getItems()) {
                            // The images are added in item order, so a click position maps
                            // straight back to the same ModelBanner in bannerList.
                            imgs.add(b.main_img);
                        }
                        mBanner.setImages(imgs)
                        .setIndicatorGravity(0)
                        .setImageLoader(GlideImageLoader.getInstance())
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                ModelBanner technology = bannerList.getItems().get(position);
                                if (technology != null) {
                                    CommonMethod.openTechnologyInfo(mContext, technology.id);
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Passing null reloads each page without a pull layout to report completion to.
        fragment0.refreshData(null);
        fragment1.refreshData(null);
        fragment2.refreshData(null);
        getBanner();
    }

    /**
     * ModelItems.fromJson fills these fields for each banner item: id opens the detail screen and
     * main_img is the image loaded into the banner.
     */
    private class ModelBanner {
        int id;
        String main_img;
    }

    private class TechBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.mivator.jiujiugk.collect_state_change".equals(intent.getAction())) {
                // Both extras default to -1; a missing id skips the update, but a missing
                // is_collect is still forwarded as -1.
                int id = intent.getIntExtra("id", -1);
                int isCollect = intent.getIntExtra("is_collect", -1);
                if (id != -1) {
                    if (fragment0 != null) fragment0.setCollectState(id, isCollect);
                    if (fragment1 != null) fragment1.setCollectState(id, isCollect);
                    if (fragment2 != null) fragment2.setCollectState(id, isCollect);
                }
            }
        }
    }

    private class RefreshTechnologyListener implements PullToRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Only the selected page refreshes and receives the pull layout, so the other pages
            // keep their data; the default case is never reached with three pages.
            switch (mCurrentPage) {
                case 0:
                    fragment0.refreshData(pullToRefreshLayout);
                    break;
                case 1:
                    fragment1.refreshData(pullToRefreshLayout);
                    break;
                case 2:
                    fragment2.refreshData(pullToRefreshLayout);
                    break;
                default:
                    break;
            }
        }

        /**
         * Load-more is left empty, so pulling up does nothing here.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
