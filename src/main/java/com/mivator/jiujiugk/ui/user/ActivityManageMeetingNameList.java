/*
 * Hosts three tabs of FragmentMeetingNameList for one meeting: all, signed in, not signed in.
 * initView reads the meeting id from the intent, creates one fragment per tab with indices 0 to 2
 * and that id, and places them in a pager adapter. It then binds the tab indicator to the pager.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;

public class ActivityManageMeetingNameList extends BaseActivity {
    /**
     * Title order must match the index passed to each fragment: 0 all, 1 signed in, 2 not signed
     * in.
     */
    private static final String[] menus = {"全部","已签到", "未签到"};

    public static void startActivityManageMeetingNameList(Context context, int meetingId) {
        Intent intent = new Intent(context, ActivityManageMeetingNameList.class);
        intent.putExtra("meeting_id", meetingId);
        context.startActivity(intent);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("名单管理");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        initView();
    }


    private void initView() {
        // Uses -1 when the extra is missing. The same value is still passed to every fragment
        // below.
        int meetingId = getIntent().getIntExtra("meeting_id", -1);
        if (meetingId == -1) {
            CommonMethod.showTransferParameterError(this, "获取会议信息失败,请返回重试");
        }

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vpi);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        FragmentMeetingNameList fragment0 = FragmentMeetingNameList.newInstance(0, meetingId);
        FragmentMeetingNameList fragment1 = FragmentMeetingNameList.newInstance(1, meetingId);
        FragmentMeetingNameList fragment2 = FragmentMeetingNameList.newInstance(2, meetingId);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);
        AdapterFragmentViewPager adapter = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page alive, so swiping between tabs does
        // not recreate any fragment.
        viewPager.setOffscreenPageLimit(3);

        indicator.setVisibleTabCount(3);
        indicator.setTabItemTitle(menus);
        // Called after the adapter and titles are set. The 0 opens the screen on the "all" tab.
        indicator.setViewPager(viewPager, 0);
    }
}
