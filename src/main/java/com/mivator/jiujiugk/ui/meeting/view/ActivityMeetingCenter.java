/*
 * Shows meetings in a three-tab pager under a carousel banner, with one pull-to-refresh layout
 * wrapping both. onCreate registers a receiver for collect-state broadcasts and then builds the
 * banner and the pager. A pull refreshes only the fragment of the tab held in mCurrentPage. The
 * banner's auto-play position and the current page's list are passed to PullableCoordinatorLayout
 * so it can decide when a pull may start. Reconnecting to the network reloads all three tabs and
 * the banner, and onDestroy unregisters the receiver.
 */
package com.mivator.jiujiugk.ui.meeting.view;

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

import com.google.gson.Gson;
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

public class ActivityMeetingCenter extends BaseActivity {

    /**
     * Titles are indexed by tab position, so their order must match the fragment "type" arguments
     * 0, 1, 2 and the cases in RefreshTechnologyListener.
     */
    private static final String[] tabs = {"全部", "收藏", "已报名"};

    private Banner mBanner;
    private ViewPager mViewPager;
    private PullableCoordinatorLayout mpullCl;
    private FragmentMeeting fragment0, fragment1, fragment2;
    /**
     * Index of the selected tab, from 0 to 2. The page listener updates it, and a pull-to-refresh
     * reads it to pick the fragment.
     */
    private int mCurrentPage;

    private MeetingBroadcastReceiver mReceiver;

    @Override
    protected void initTitle() {
        setTitleCenterText(getString(R.string.str_meeting_center));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_and_meeting_center);
        // The receiver checks each fragment field for null, so a broadcast that arrives before
        // initViewPager has created the fragments does nothing.
        mReceiver = new MeetingBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.collect_state_change");
        registerReceiver(mReceiver, filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering is skipped when onCreate never got as far as creating the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_academic_meeting", null);
        initBanner();
        initViewPager();
        // The banner and pager listeners registered above dereference mpullCl, so they must not
        // fire before this assignment.
        mpullCl = (PullableCoordinatorLayout) findViewById(R.id.pull_cl);
        PullToRefreshLayout prl = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        prl.setOnPullListener(new RefreshTechnologyListener());
    }

    private void initBanner() {
        mBanner = (Banner) findViewById(R.id.banner_header);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
        // The height is set from getCompatImgHeight with factor 2f before layout. The cast
        // requires the banner's parent to be a FrameLayout.
        params.height = CommonMethod.getCompatImgHeight(mContext, 2f);
        mBanner.setLayoutParams(params);
        mBanner.setOnAutoPlayStateChangeListener(new Banner.OnAutoPlayStateChangeListener() {
            @Override
            public void onAutoPlayStateChange(int position) {
                // A pull may start only while the reported auto-play position is 0; any other
                // position blocks it.
                if (position == 0) {
                    mpullCl.setViewPagerCanPull(true);
                } else {
                    mpullCl.setViewPagerCanPull(false);
                }
            }
        });
        getBanner();
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vp_bottom);
        // A limit of 3 is more than the two neighbours any page can have, so all three pages stay
        // attached while the receiver and onNetworkConnected call into them.
        mViewPager.setOffscreenPageLimit(3);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vpi);

        fragment0 = new FragmentMeeting();
        Bundle bundle0 = new Bundle();
        // "type" tells FragmentMeeting which list to show; values 0, 1, 2 line up with the titles
        // in tabs.
        bundle0.putInt("type", 0);
        fragment0.setArguments(bundle0);
        fragment1 = new FragmentMeeting();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);
        fragment2 = new FragmentMeeting();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);

        //绑定Fragment的适配器
        AdapterFragmentViewPager adapterFragmentViewPager = new AdapterFragmentViewPager(
                getSupportFragmentManager(), fragments
        );
        mViewPager.setAdapter(adapterFragmentViewPager);
        adapterFragmentViewPager.setOnPagerChangeListener(new AdapterFragmentViewPager.OnPagerChangeListener() {
            @Override
            public void onPagerChange(View currentView) {
                // The current page's rv_meeting list becomes the one the coordinator layout checks
                // before allowing a pull. A null view, such as before the page is laid out, leaves
                // the previous list in place.
                if (currentView != null) {
                    mpullCl.setScrollRecyclerView((RecyclerView) currentView.findViewById(R.id.rv_meeting));
                }
            }
        });

        indicator.setVisibleTabCount(3);
        indicator.setTabItemTitle(tabs);
        // The indicator starts on tab 0, which matches the initial mCurrentPage value set just
        // below.
        indicator.setViewPager(mViewPager, 0);
        mCurrentPage = 0;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only selection matters here; refresh routing reads this value, and the scroll
                // callbacks are left empty.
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
            // Opens the publish screen, then still passes the item to the superclass.
            case R.id.menu_publish:
                startActivity(new Intent(mContext, ActivityPublishMeeting.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getBanner() {
        // Requests the carousel with no parameters. A failed request is ignored, so the banner
        // stays empty.
        new SimpleTextRequest().execute("newmeeting/carousel", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {

            }

            @Override
            public void onResultSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // Any exception while parsing the JSON or building the banner is swallowed
                        // and leaves the banner unchanged.
                        final ModelBannerList list = new Gson().fromJson(json, ModelBannerList.class);
                        if (list != null) {
                            List<String> imgUrls = new ArrayList<>();
                            // Images are added in item order, so a click position maps straight
                            // back to the same entry in list.getItems().
                            for (ModelBanner banner : list.getItems()) {
                                imgUrls.add(banner.img);
                            }
                            mBanner.setImages(imgUrls).setIndicatorGravity(0)
                                    .setImageLoader(GlideImageLoader.getInstance())
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            // For example, tapping the third image gives position
                                            // 2, so getItems().get(2).id is passed to
                                            // openMeetingInfo.
                                            ModelBanner banner = list.getItems().get(position);
                                            if (banner != null) {
                                                CommonMethod.openMeetingInfo(mContext, banner.id);
                                            }
                                        }
                                    }).start();
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Each tab reloads with a null layout because no pull gesture is in progress. The banner
        // is fetched again as well.
        fragment0.refreshData(null);
        fragment1.refreshData(null);
        fragment2.refreshData(null);
        getBanner();
    }

    public void showProgress(String msg) {
        showProgressDialog(msg);
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    private class RefreshTechnologyListener implements PullToRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Only the visible tab reloads, and it receives the layout so it can end the refresh
            // animation. A page value outside 0 to 2 would match no case and leave the pull
            // unfinished.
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
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

    private class MeetingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match both the filter registered in onCreate and the sender's
            // intent.
            if (intent != null && "com.mivator.jiujiugk.collect_state_change".equals(intent.getAction())) {
                // An intent without an id reads as -1 and is dropped. A missing is_collect still
                // forwards -1 to every fragment, for example setCollectState(42, -1).
                int id = intent.getIntExtra("id", -1);
                int isCollect = intent.getIntExtra("is_collect", -1);
                if (id != -1) {
                    if (fragment0 != null) {
                        fragment0.setCollectState(id, isCollect);
                    }
                    if (fragment1 != null) {
                        fragment1.setCollectState(id, isCollect);
                    }
                    if (fragment2 != null) {
                        fragment2.setCollectState(id, isCollect);
                    }
                }
            }
        }
    }

    /**
     * This subclass fixes the element type, so Gson can build ModelBanner entries from the items
     * array.
     */
    private class ModelBannerList extends ModelItems<ModelBanner> {
    }

    private class ModelBanner {
        /**
         * id is passed to openMeetingInfo on click, and img is the address handed to the image
         * loader.
         */
        int id;
        String img;
    }
}
