/*
 * Activity that shows a tabbed, paged set of list screens, where the tabs and their fragments are
 * chosen by an integer "type" carried in the launching Intent. The static launchers put the title,
 * the type, and either room_id or to_tab into the Intent. onCreate inflates the layout, then
 * initView reads those extras, picks a label array and builds the matching fragments. Each
 * fragment gets a Bundle with the type and room id. The fragments go into a ViewPager through an
 * adapter, and the indicator is bound to that pager, opening on the to_tab page.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;

public class ActivityTab extends BaseActivity {
    /**
     * Each label array must list tabs in the same order that initView adds fragments for its type,
     * because page i is titled tabs[i]. For example, type 1 adds the medical discuss, meeting and
     * tech fragments in the order of these labels.
     */
    private final static String[] tabs_publish = new String[]{"病例", "会议", "研修班"};          //已发布
    private final static String[] tabs_collection = new String[]{"研修班", "会议", "病例", "视频"};    //我的收藏
    private final static String[] tabs_es_study = new String[]{"研修班", "会议", "公开课", "视频"};     //跟师学习
    private final static String[] tabs_all = new String[]{"研修班", "会议", "病例", "公开课", "视频"};     //首页公共部分
    private final static String[] tabs_comment = new String[]{"病例"};//我的评论，只有病例一个标签

    /**
     * 跳转到ActivityTab
     *
     * @param title 标题
     * @param type  显示Tab的哪个type
     */
    public static void startActivityTab(Context context, String title, int type) {
        // Passes roomId 0, so the fragments receive room_id 0 rather than the -1 that initView
        // uses when the extra is absent.
        startActivityTab(context, title, type, 0);
    }

    /**
     * 跳转到ActivityTab
     *
     * @param title  标题
     * @param type   显示Tab的哪个type
     * @param roomId 传给各列表的room_id
     */
    public static void startActivityTab(Context context, String title, int type, int roomId) {
        Intent in = new Intent(context, ActivityTab.class);
        in.putExtra("title", title);
        in.putExtra("type", type);
        in.putExtra("room_id", roomId);
        context.startActivity(in);
    }

    /**
     * Sets to_tab but no room_id, so initView reads room_id as -1 for screens opened this way.
     * toTab is the zero-based page shown first.
     */
    public static void startActivityTabAndToTab(Context context, String title, int type, int toTab) {
        Intent in = new Intent(context, ActivityTab.class);
        in.putExtra("title", title);
        in.putExtra("type", type);
        in.putExtra("to_tab", toTab);
        context.startActivity(in);
    }

    /**
     * Left empty because the title text is read from the Intent and set in initView.
     */
    @Override
    protected void initTitle() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since initView looks up R.id.vpi and
        // R.id.view_pager with findViewById.
        setContentView(R.layout.activity_tab);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        int type = getIntent().getIntExtra("type", -1);
        int roomId = getIntent().getIntExtra("room_id", -1);
        int toTab = getIntent().getIntExtra("to_tab", 0);
        // A missing type only reports an error; execution continues, and the switch then takes the
        // default branch with no tabs.
        if (type == -1) {
            CommonMethod.showTransferParameterError(this, "获取数据失败，请返回重试");
        }
        setTitleCenterText(title);
        ViewPagerIndicator mIndocator = (ViewPagerIndicator) findViewById(R.id.vpi);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] tabs;
        // Type 4 builds five tabs, types 3 and 2 four each, type 1 three and type 5 one. In each
        // branch the fragment count equals its label array length.
        switch (type) {
            case 4:
                tabs = tabs_all;
                fragments.add(getTechFragment(type, roomId));
                fragments.add(getMeetingFragment(type, roomId));
                fragments.add(getMedicalDiscussFragment(type, roomId));
                fragments.add(getOpenClassFragment(type, roomId));
                fragments.add(getVideoFragment(type, roomId));
                break;
            case 3:
                tabs = tabs_es_study;
                fragments.add(getTechFragment(type, roomId));
                fragments.add(getMeetingFragment(type, roomId));
                fragments.add(getOpenClassFragment(type, roomId));
                fragments.add(getVideoFragment(type, roomId));
                break;
            case 2:
                tabs = tabs_collection;
                fragments.add(getTechFragment(type, roomId));
                fragments.add(getMeetingFragment(type, roomId));
                fragments.add(getMedicalDiscussFragment(type, roomId));
                fragments.add(getVideoFragment(type, roomId));
                break;
            case 1:
                tabs = tabs_publish;
                fragments.add(getMedicalDiscussFragment(type, roomId));
                fragments.add(getMeetingFragment(type, roomId));
                fragments.add(getTechFragment(type, roomId));
                break;
            case 5:
                tabs = tabs_comment;
                // This tab ignores the incoming type and roomId: it always passes type 1, and
                // getMedicalMyComment fixes room_id at -1.
                fragments.add(getMedicalMyComment(1));
                break;
            default:
                // An unknown type leaves both the labels and the fragment list empty, so the pager
                // gets an adapter with no pages.
                tabs = new String[0];
                CommonMethod.showToast(mContext, "type error");
                break;
        }
        AdapterFragmentViewPager mAdapter = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the tab count keeps every other page retained once created, so
        // switching tabs does not rebuild lists. For example, type 4 keeps all five.
        mViewPager.setOffscreenPageLimit(tabs.length);
        mIndocator.setVisibleTabCount(6);
        mIndocator.setTabItemTitle(tabs);
        // toTab defaults to 0, the first tab, and is not checked here against the number of tabs
        // for the chosen type.
        mIndocator.setViewPager(mViewPager, toTab); //显示第几个tab
    }

    /**
     * Each factory creates a new fragment and attaches getBundle(type, roomId) as its arguments,
     * so the list can read its screen type and room.
     */
    private FragmentRefreshTechList getTechFragment(int type, int roomId) {
        FragmentRefreshTechList f = new FragmentRefreshTechList();
        f.setArguments(getBundle(type, roomId));
        return f;
    }

    private FragmentRefreshMeetingList getMeetingFragment(int type, int roomId) {
        FragmentRefreshMeetingList f = new FragmentRefreshMeetingList();
        f.setArguments(getBundle(type, roomId));
        return f;
    }

    private FragmentRefreshMedicalDiscussList getMedicalDiscussFragment(int type, int roomId) {
        FragmentRefreshMedicalDiscussList f = new FragmentRefreshMedicalDiscussList();
        f.setArguments(getBundle(type, roomId));
        return f;
    }

    private FragmentRefreshOpenClassList getOpenClassFragment(int type, int roomId) {
        FragmentRefreshOpenClassList f = new FragmentRefreshOpenClassList();
        f.setArguments(getBundle(type, roomId));
        return f;
    }

    private FragmentRefreshVideoList getVideoFragment(int type, int roomId) {
        FragmentRefreshVideoList f = new FragmentRefreshVideoList();
        f.setArguments(getBundle(type, roomId));
        return f;
    }
    //我的 我的留言
    private FragmentRefreshMyComment getMedicalMyComment(int type) {
        FragmentRefreshMyComment f = new FragmentRefreshMyComment();
        f.setArguments(getBundle(type, -1));
        return f;
    }

    /**
     * Uses the same keys as the Intent extras. room_id is -1 when the activity was started without
     * it, and 0 through the three-argument launcher.
     */
    private Bundle getBundle(int type, int roomId) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putInt("room_id", roomId);
        return b;
    }
}
