/*
 * A video center with tabs on a ViewPager of FragmentVideo pages. It starts with three fixed tab
 * titles. initMenu asks the "functionswitch/switch" endpoint with type_id 10 whether to append a
 * fourth "other" tab. initData runs only after that decision, so the title list is final when the
 * fragments are built. The title-bar icon opens ActivityPublishVideo.
 */
package com.mivator.jiujiugk.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoCenter extends BaseActivity {

    private ViewPagerIndicator mViewPagerIndicator;
    private ViewPager mViewPager;

    /**
     * These titles always come first, at positions 0 to 2; their order sets the index passed to
     * each fragment.
     */
    private static final String[] ARR_TITLE = {"热门推荐", "学术视频", "会议视频"};
    /**
     * Added as the fourth tab, at index 3, by initMenu depending on the switch response or a
     * request failure.
     */
    private static final String STR_OTHER = "其他视频";

    private List<String> mTitles;

    @Override
    protected void initTitle() {
        setTitleCenterText("视频中心");

        setTitleRightIcon0(R.mipmap.ic_release, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityPublishVideo.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_center);
        initView();
        initMenu();
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_video_center", null);
        mViewPager = (ViewPager) findViewById(R.id.vp_video_center);
        mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.vpi_video_center);
        mTitles = new ArrayList<>();
        for (String s : ARR_TITLE) {
            mTitles.add(s);
        }
    }

    /**
     * Each title gets FragmentVideo.newInstance(index), with the index equal to the tab position;
     * with four titles the indexes are 0 to 3.
     */
    private void initData() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        Fragment fragment_videoPart;
        int i = 0;
        for (String title : mTitles) {
            fragment_videoPart = FragmentVideo.newInstance(i++);
            fragments.add(fragment_videoPart);
        }

        AdapterFragmentViewPager adapter = new AdapterFragmentViewPager(
                getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so every page stays alive once it is created.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mViewPagerIndicator.setVisibility(View.VISIBLE);
        mViewPagerIndicator.setTabItemTitle(mTitles);
        mViewPagerIndicator.setVisibleTabCount(mTitles.size());
        mViewPagerIndicator.setViewPager(mViewPager, 0);
    }

    private void initMenu() {
        // Offline, no request is made and only the three fixed tabs are built.
        if (CommonMethod.checkNetwork(mContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type_id", "10");
            SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
            simpleTextRequest.execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode errorModel) {
                    // On a failed request the "other" tab is still added, giving four tabs.
                    mViewPagerIndicator.setVisibleTabCount(4);
                    mTitles.add(STR_OTHER);
                    initData();
                }

                @Override
                public void onResultSuccess(String info) {
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        // A switch value of 0 adds the fourth tab and any other value keeps three;
                        // a missing key or bad JSON falls into the catch block, which builds the
                        // three tabs already in the list.
                        int isShow = jsonObject.getInt("switch");
                        if (isShow == 0) {
                            mTitles.add(STR_OTHER);
                        }
                        initData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        initData();
                    }
                }
            });
        } else {
            mViewPagerIndicator.setVisibleTabCount(3);
            initData();
        }
    }

    /**
     * Applies a fixed configuration string to the PolyvSDKClient singleton, then initializes its
     * database service and starts PolyvService with the application context.
     */
    private void initPolyv() {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        String temp = "YyvyQhaPQ2o1GGuXjDXucXsToeIc1vZcX2wLuJW23SEz2ZckFEoqaO6pLoTqDLnHWVaUerOE5ShqdLYBKyfchw75yAROCY3UQvklv+7i3CqU/az+xxlH4GGsMEF5IQuxv/tmy7E7cPtDkeCn5BDNuQ==";
        client.setConfig(temp);
        client.initDatabaseService(this);
        client.startService(getApplicationContext(), PolyvService.class);
    }

}
