/*
 * Builds the home screen: a collapsing app bar whose search box, message icon and toolbar colour
 * follow the scroll, a top banner, an eight-entry menu grid, and stacked content sections
 * (reminders, posts, videos, classes, tech, meetings). Loading starts in refreshData, which
 * fetches the banner and popup ad and asks the presenter for reminders; each section setter then
 * asks the presenter for the next section before filling its own list, so sections arrive in that
 * fixed order and the last one hides the bottom progress bar. The banner is drawn from cache first
 * and then refreshed from the network. A Timer posts ModelHomeMsg ticks through EventBus, and the
 * handler rotates pairs of video titles in a ViewSwitcher on the main thread. EventBus
 * registration lives between onCreateView and onDestroyView.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelHomeMenu;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.AppBarStateChangeListener;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CommonRecyclerViewAdapter;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivitySearch;
import com.mivator.jiujiugk.ui.common.ActivitySystemMessageList;
import com.mivator.jiujiugk.ui.common.ActivityTicket;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.AdapterRemind;
import com.mivator.jiujiugk.ui.common.BaseFragment;
import com.mivator.jiujiugk.ui.common.DialogHomeActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.ui.expert_studio.ActivityExpertStudioInfo;
import com.mivator.jiujiugk.ui.home.presenter.HomePresenter;
import com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter;
import com.mivator.jiujiugk.ui.open_class.ActivityOpenClassCenter;
import com.mivator.jiujiugk.ui.technology.view.ActivityTechnologyCenter;
import com.mivator.jiujiugk.ui.user.ActivityMyTicket;
import com.mivator.jiujiugk.ui.video.ActivityVideoCenter;
import com.mivator.jiujiugk.widget.CirclePageIndicator;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.HomeScrollView;
import com.mivator.jiujiugk.widget.ShrinkLinearLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener, IFragmentHome {
    /**
     * Taken from getContext() in initView and used for every size conversion, cache, preference
     * and navigation call below.
     */
    private Context mContext;

    /**
     * Created in initView after every section list exists, because refreshData needs it to start
     * the section chain.
     */
    private HomePresenter mPresenter;

    private PullToRefreshLayout refreshLayout;
    /**
     * Search box in the toolbar that grows with the collapse scale; its final width is fixed in
     * setShrinkLayoutFinalWidth.
     */
    private ShrinkLinearLayout shrinkLayout;
    /**
     * Toolbar whose white background goes from transparent when expanded to opaque when collapsed.
     */
    private View mToolbar;
    /**
     * The message icon's alpha tracks the collapse scale, and setStatusBarTextColor reads it back
     * later to choose the status bar text colour.
     */
    private View mMsgIcon, mViewSearchRight;
    /**
     * mBanner is the top image carousel; mBannerHomeTech shows the tech section as a carousel
     * instead of a list.
     */
    private Banner mBanner, mBannerHomeTech;
    /**
     * mtvMoreRemind is shown only when the server's total reminder count exceeds the number of
     * reminders loaded.
     */
    private TextView mtvSystemMsgCount, mtvMoreRemind;
    /**
     * Overlay shown when there is no network; tapping it calls refreshData again.
     */
    private RelativeLayout mrlNoNetwork;
    /**
     * Visible from the start of an online refresh until setListMeeting, the last step of the
     * section chain, hides it.
     */
    private ProgressBar mpbBottom;

    /**
     * Each section container starts GONE and becomes visible only when its setter receives a
     * non-null list.
     */
    private LinearLayout mllRemind, mllVideo, mllPost, mllClass, mllTech, mllMeeting;

    /**
     * Each adapter is built on the matching mList field; the setters refill those same list
     * objects in place and then call notifyDataSetChanged.
     */
    private AdapterRemind mAdapterRemind;
    private AdapterHomePost mAdapterPost;
    private AdapterHomeVideo mAdapterVideo;
    private AdapterHomeOpenClass mAdapterClass;
    private AdapterHomeMeeting mAdapterMeeting;

    /**
     * Holds two rows of video titles; each tick fills the hidden child and slides it in.
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Top-right image showing the user's avatar or, once a popup ad arrives, the ad image; a tap
     * opens either the ad dialog or the user's profile.
     */
    private ImageView mSmallAdvStation;
    /**
     * Pull-to-refresh is enabled on this scroll view only while the app bar is fully expanded.
     */
    private HomeScrollView msvHome;
    /**
     * Bound to the tech banner's ViewPager in setListTech, once that banner has been started.
     */
    private CirclePageIndicator mHomeTechIndicator;

    /**
     * Timer thread that posts a tick every 3000 ms; views are not touched on that thread, because
     * EventBus delivers the tick on the main thread.
     */
    private Timer switcherTimer;
    /**
     * Videos the switcher rotates through; created in initSwitcherView and refilled by
     * loadVideoData.
     */
    private ArrayList<ModelVideo> mVideos;

    /**
     * Latest popup ad response; set to null when the request fails, and read by the top-right
     * image's click handling.
     */
    private ModelHomeBanner mPopupWindow;

    /**
     * Eight menu entries built in initMenu; resetMenuIcons and setUnreadNumDoctor change these
     * objects in place after the grid is built.
     */
    private final ArrayList<ModelHomeMenu> menus = new ArrayList<>();
    private Object[] mIcons;//从后台设置的图标，与默认的图标一一对应

    /**
     * Backing lists for the sections, refilled in place by the setIList callbacks so adapter
     * positions map straight to these items.
     */
    private ArrayList<ModelTicket> mListRemind;
    private ArrayList<ModelMedicalDiscuss> mListPost;
    private ArrayList<ModelVideo> mListVideo;
    private ArrayList<ModelOpenClass> mListClass;
    private ArrayList<ModelTechnology> mListTech;
    private ArrayList<ModelMeeting> mListMeeting;

    /**
     * Parallel arrays: index i gives a menu's title, default icon and jump type, so all three must
     * keep the same length and order (eight entries).
     */
    private static final int[] menuTitles;
    private static final Object[] menuImgs;
    private static final int[] menuType;

    static {
        // Filled once per class load; initMenu and resetMenuIcons index into these arrays by menu
        // position.
        menuTitles = new int[]{R.string.title_expert_studio, R.string.title_tech,
                R.string.title_meeting, R.string.title_consultation,
                R.string.title_class, R.string.title_video, R.string.title_medical_dis,
                R.string.title_activity_center};
        menuImgs = new Object[]{R.mipmap.ic_home_expert_stu,
                R.mipmap.ic_home_technology, R.mipmap.ic_home_meeting,
                R.mipmap.ic_home_consultation, R.mipmap.ic_home_openclass,
                R.mipmap.ic_home_video, R.mipmap.ic_home_bingliyantao,
                R.mipmap.ic_home_activity};
        //菜单对应的跳转类型
        menuType = new int[]{12, 3, 5, 7, 4, 2, 14, 19};
    }


    /**
     * Registers with EventBus before inflating; each register must be matched by the unregister in
     * onDestroyView, since EventBus rejects a second register of the same subscriber.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Inflating with a null parent means the root view's layout_ attributes from XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops timer ticks from reaching a fragment whose views are
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Each tick shows two consecutive videos and moves the index forward by two, wrapping to zero.
     * With 3 videos and the index at 2: video1 is index 2, the index wraps to 0, video2 is index
     * 0, and the index ends at 1. With one video both rows show it and the index stays 0; with
     * none the guard skips the tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandlerMessage(ModelHomeMsg msg) {
        // An index that is not below the list size makes the whole tick do nothing.
        if (mSwitchTime < mVideos.size()) {
            final ModelVideo video1 = mVideos.get(mSwitchTime);
            mSwitchTime++;
            if (mSwitchTime >= mVideos.size()) {
                mSwitchTime = 0;
            }
            final ModelVideo video2 = mVideos.get(mSwitchTime);
            showNext(video1, video2);
            mSwitchTime++;
            if (mSwitchTime >= mVideos.size()) {
                mSwitchTime = 0;
            }
        }
    }

    /**
     * Index of the next video to show; after each tick it is inside [0, size).
     */
    private int mSwitchTime = 0;

    /**
     * Binds the toolbar, refresh layout, banner, menu and every section before creating the
     * presenter, so no setter can run against a list that is not there yet.
     */
    private void initView(View view) {
        mContext = getContext();
        initToolbar(view);
        initRefreshView(view);
        initBanner(view);
        initMenu(view);
        mtvSystemMsgCount = (TextView) view.findViewById(R.id.tv_system_msg_count);
        mrlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);
        mpbBottom = (ProgressBar) view.findViewById(R.id.pb_bottom);

        initRemind(view);//近期提醒
        initPost(view);//推荐帖子
        initVideo(view);//推荐视频
        initOpenClass(view);//推荐课程
        initTech(view);//推荐科技产品
        initMeeting(view);//推荐会议

        mPresenter = new HomePresenter(this);
        // Online, the overlay is hidden and a full refresh runs. Offline, the overlay is shown and
        // only the banner is attempted, so a cached banner can still be drawn.
        if (CommonMethod.isNetworkConnections(mContext)) {
            mrlNoNetwork.setVisibility(View.GONE);
            refreshData();
        } else {
            getBanner();
            mrlNoNetwork.setVisibility(View.VISIBLE);
        }

        // The retry tap goes through refreshData, which checks the network again and either
        // reloads everything or ends the pull as failed.
        mrlNoNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        //将头像加载到右上角
        GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), mSmallAdvStation);
        //获取弹窗
        getPopupWindow();
    }


    //初始化功能模块
    private void initMenu(View view) {
        //设置菜单列表相关参数
        RecyclerView rvMenu = (RecyclerView) view.findViewById(R.id.rv_home_menu);
        // Four columns with eight menus gives two rows.
        rvMenu.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 4));
        rvMenu.setNestedScrollingEnabled(false);

        final Object[] icons;
        // mIcons is used only if resetMenuIcons ran before this grid existed and gave at least one
        // icon per title; otherwise the built-in icons are used.
        if (mIcons != null && mIcons.length >= menuTitles.length) {//是否重新设置过图标，默认为不设置
            icons = mIcons;
        } else {
            icons = menuImgs;
        }

        // Clearing first keeps a rebuild from appending a second set of eight entries.
        menus.clear();
        for (int i = 0; i < menuTitles.length; i++) {
            final ModelHomeMenu menu = new ModelHomeMenu();
            menu.setMenu_title(menuTitles[i]);
            menu.setMenu_img(icons[i]);
            // 50 dp matches the default-icon branch of resetMenuIcons; server-supplied icons are
            // drawn at 60 dp.
            menu.setMenu_size(CompatUtils.dp2px(mContext, 50));
            menu.setMenu_type(menuType[i]);
            menus.add(menu);
        }

        CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter(mContext, menus, R.layout.item_home_menu, 2);
        adapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the entry at click time, so the jump type is the one stored at that grid
                // position.
                ModelHomeMenu menu = menus.get(position);
                CommonMethod.doJump(mContext, menu.getMenu_type());
            }
        });
        rvMenu.setAdapter(adapter);
    }

    //初始化视频播放视图
    private void initSwitcherView(View view) {
        // Sets slide-in/out animations and the view factory, and creates mVideos. This must run
        // before onHandlerMessage or loadVideoData, which both read mVideos.
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.vs_video);
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
        mViewSwitcher.setInAnimation(in);
        mViewSwitcher.setOutAnimation(out);

        mVideos = new ArrayList<>();
        //设置切换使用的视图
        mViewSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // ViewSwitcher calls the factory for both of its children, so each one is a
                // separate inflation of the two-row layout.
                return LayoutInflater.from(FragmentHome.this.getContext()).inflate(R.layout.item_home_video_switcher, null);
            }
        });
    }

    //开始轮播
    private void startSwitcherViews() {
        // A cancelled Timer cannot schedule new tasks, so a fresh Timer is made each time.
        // Cancelling the old one keeps two timers from ticking at once.
        if (switcherTimer == null) {
            switcherTimer = new Timer("switcher");
        } else {
            switcherTimer.cancel();
            switcherTimer = new Timer("switcher");
        }
        // Delay 0 shows the first pair at once; after that a tick comes every 3000 ms.
        switcherTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ModelHomeMsg(0));
            }
        }, 0, 3000);
    }

    //切换
    private void showNext(ModelVideo video1, ModelVideo video2) {

        // Every lookup goes to the hidden next child, so the visible rows stay unchanged until
        // showNext animates the new ones in.
        TextView tvType1 = (TextView) mViewSwitcher.getNextView().findViewById(R.id.tv_video_type1);
        TextView tvType2 = (TextView) mViewSwitcher.getNextView().findViewById(R.id.tv_video_type2);
        TextView tvTitle1 = (TextView) mViewSwitcher.getNextView().findViewById(R.id.tv_video_title1);
        TextView tvTitle2 = (TextView) mViewSwitcher.getNextView().findViewById(R.id.tv_video_title2);

        // Type 1 gets the theme background and the 学术 label; any other type value gets the 会议
        // label.
        if (video1.getType() == 1) {
            tvType1.setBackgroundResource(R.drawable.bg_theme_coner);
            tvType1.setText("学术");
        } else {
            tvType1.setBackgroundResource(R.drawable.bg_zhicheng);
            tvType1.setText("会议");
        }
        tvTitle1.setText(video1.getName());

        if (video2.getType() == 1) {
            tvType2.setBackgroundResource(R.drawable.bg_theme_coner);
            tvType2.setText("学术");
        } else {
            tvType2.setBackgroundResource(R.drawable.bg_zhicheng);
            tvType2.setText("会议");
        }
        tvTitle2.setText(video2.getName());

        mViewSwitcher.showNext();
    }

    //隐藏右上角头像
    public void hideSmallAdvView() {
        mSmallAdvStation.setVisibility(View.INVISIBLE);
    }

    //显示右上角头像
    public void showSmallAdvView() {
        mSmallAdvStation.setVisibility(View.VISIBLE);
    }

    //数据刷新
    @OnNetworkConnected
    private void refreshData() {
        if (CommonMethod.checkNetwork(mContext)) {//网络可用
            mpbBottom.setVisibility(View.VISIBLE);
            mrlNoNetwork.setVisibility(View.GONE);
            getBanner();
            getPopupWindow();
            // Only the first link: each section setter triggers the next load.
            mPresenter.loadRemind();
        } else {
            mpbBottom.setVisibility(View.GONE);
            // Ends the pull gesture so the refresh header does not stay open when nothing was
            // requested.
            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }
    }

    /**
     * On API 23 and up, stretches the toolbar under the status bar: height becomes its minimum
     * height plus the status bar height, and top padding of the same size keeps its contents below
     * the bar. For example, a 168 px minimum with a 72 px status bar gives 240 px with 72 px
     * padding; the station view is pushed down by the same 72 px.
     */
    private void initToolbar(final View view) {
        mToolbar = view.findViewById(R.id.toolbar_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int statusBarH = CommonMethod.getStatusBarHeight(getContext());
            mToolbar = view.findViewById(R.id.toolbar_home);
            CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) mToolbar.getLayoutParams();
            params1.height = mToolbar.getMinimumHeight() + statusBarH;
            mToolbar.setLayoutParams(params1);
            mToolbar.setPadding(0, statusBarH, 0, 0);
            View toolbarStation = view.findViewById(R.id.toolbar_station);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) toolbarStation.getLayoutParams();
            params2.topMargin = statusBarH;
            toolbarStation.setLayoutParams(params2);
        }

        mSmallAdvStation = (ImageView) view.findViewById(R.id.iv_adv);
        mViewSearchRight = view.findViewById(R.id.ll_search_right);
        view.findViewById(R.id.ll_home_search).setOnClickListener(this);
        mMsgIcon = view.findViewById(R.id.iv_msg_b);
        view.findViewById(R.id.rl_msg).setOnClickListener(this);
        mSmallAdvStation.setOnClickListener(this);

        shrinkLayout = (ShrinkLinearLayout) view.findViewById(R.id.ll_home_search);
        // The final width is the screen width minus 115 dp; the boolean argument has no effect on
        // the result.
        setShrinkLayoutFinalWidth(false);

        //scrollView
        msvHome = (HomeScrollView) view.findViewById(R.id.sv_home);

        AppBarLayout barLayout = (AppBarLayout) view.findViewById(R.id.abl_home);
        final View ivSearch = view.findViewById(R.id.iv_home_search_b);
        final View tvSearch = view.findViewById(R.id.tv_home_search_b);
        // Fully expanded and fully collapsed states snap the search box, icons and toolbar to
        // their end values. Any other state only turns off pulling, so a drag moves the app bar
        // instead of refreshing.
        barLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout,
                                       State state) {
                // Pulling to refresh is allowed only in this state.
                if (state == State.EXPANDED) {
                    mMsgIcon.setAlpha(0f);
                    msvHome.setCanPull(true);
                    shrinkLayout.setScale(0f);
                    ivSearch.setAlpha(0f);
                    tvSearch.setAlpha(0f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shrinkLayout.getLayoutParams();
                    params.setMargins(0, 0, CompatUtils.dp2px(mContext, 0), 0);
                    shrinkLayout.setLayoutParams(params);
                    mToolbar.setBackgroundColor(0);
                } else if(state == State.COLLAPSED){
                    mMsgIcon.setAlpha(1f);
                    msvHome.setCanPull(false);
                    shrinkLayout.setScale(1f);
                    ivSearch.setAlpha(1f);
                    tvSearch.setAlpha(1f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shrinkLayout.getLayoutParams();
                    // A GONE avatar gives a 50 dp right margin, otherwise 10 dp; the same values
                    // are scaled in onOffsetChanging.
                    if (mSmallAdvStation.getVisibility() == View.GONE) {
                        params.setMargins(0, 0, CompatUtils.dp2px(mContext, 50), 0);
                    } else {
                        params.setMargins(0, 0, CompatUtils.dp2px(mContext, 10), 0);
                    }
                    shrinkLayout.setLayoutParams(params);
                    mToolbar.setBackgroundColor(Color.WHITE);
                }else {
                    msvHome.setCanPull(false);
                }
            }

            @Override
            public void onOffsetChanging(AppBarLayout appBarLayout, int i) {
                // Scale runs from 0 when expanded to 1 when collapsed. An offset of -150 with a
                // 300 px scroll range gives 0.5: icons at half alpha, toolbar alpha
                // (int)(255*0.5)=127, and a 5 dp margin when the avatar is showing. The status bar
                // switches to dark text only above 0.5.
                float scale = Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                mMsgIcon.setAlpha(scale);
                if (scale > 0.5) {
                    CommonMethod.setStatusBarTextColorBlack(mContext);
                } else {
                    CommonMethod.setStatusBarTextColorWhite(mContext);
                }
                shrinkLayout.setScale(scale);
                ivSearch.setAlpha(scale);
                tvSearch.setAlpha(scale);
                mToolbar.setBackgroundColor(Color.argb((int) (255 * scale), 255, 255, 255));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shrinkLayout.getLayoutParams();
                if (mSmallAdvStation.getVisibility() == View.GONE) {
                    params.setMargins(0, 0, CompatUtils.dp2px(mContext, 50 * scale), 0);
                } else {
                    params.setMargins(0, 0, CompatUtils.dp2px(mContext, 10 * scale), 0);
                }
                shrinkLayout.setLayoutParams(params);
            }
        });
    }

    private void setShrinkLayoutFinalWidth(boolean hasSmallAdv) {
        Point point = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int finalW;
        // For example, a 1080 px wide display at density 3 gives 1080 - 345 = 735 px.
        finalW = point.x - CompatUtils.dp2px(mContext, 115);

        shrinkLayout.setFinalWidth(finalW);
    }

    /**
     * Only onRefresh does anything; loading more is a no-op, because sections are not paged.
     */
    private void initRefreshView(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_rl_home);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    private void initBanner(View view) {
        mBanner = (Banner) view.findViewById(R.id.banner_home);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) mBanner.getLayoutParams();
        // Sets the banner height from CommonMethod.getCompatImgHeight with 1.8f before any images
        // are loaded.
        params.height = CommonMethod.getCompatImgHeight(mContext, 1.8f);
    }



    //近期提醒
    private void initRemind(View view) {
        mllRemind = (LinearLayout) view.findViewById(R.id.ll_remind);
        mtvMoreRemind = (TextView) view.findViewById(R.id.tv_more_remind);
        mtvMoreRemind.setVisibility(View.GONE);
        mtvMoreRemind.setOnClickListener(this);
        RecyclerView mrvRemind = (RecyclerView) view.findViewById(R.id.rv_remind);
        mrvRemind.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mrvRemind.setFocusable(false);
        mrvRemind.setNestedScrollingEnabled(false);
        mllRemind.setVisibility(View.GONE);
        mListRemind = new ArrayList<>();
        mAdapterRemind = new AdapterRemind(mContext, mListRemind);

        mAdapterRemind.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the ticket screen with its order number and type; null entries are
                // skipped.
                ModelTicket ticket = mListRemind.get(position);
                if (ticket != null)
                    ActivityTicket.startActivityTick(mContext,ticket.getOrder_sn(),ticket.getType_id());
            }
        });
        mrvRemind.setAdapter(mAdapterRemind);
    }

    //推荐帖子
    private void initPost(View view) {
        // Post rows get no item click handler here; the "more" link opens the studio of the first
        // post's room.
        mllPost = (LinearLayout) view.findViewById(R.id.ll_recommend_post);
        RecyclerView mrvPost = (RecyclerView) view.findViewById(R.id.rv_recommend_post);
        mrvPost.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view.findViewById(R.id.tv_more_post).setOnClickListener(this);
        mrvPost.setFocusable(false);
        mrvPost.setNestedScrollingEnabled(false);
        mllPost.setVisibility(View.GONE);
        mListPost = new ArrayList<>();
        mAdapterPost = new AdapterHomePost(mContext, mListPost);
        mrvPost.setAdapter(mAdapterPost);
    }

    //推荐视频
    private void initVideo(View view) {
        mllVideo = (LinearLayout) view.findViewById(R.id.ll_recommend_video);
        RecyclerView rvVideo = (RecyclerView) view.findViewById(R.id.rv_recommend_video);
        // Two-column grid; tapping an item opens the video details with its id, name and small
        // image.
        rvVideo.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 2));
        rvVideo.setFocusable(false);
        rvVideo.setNestedScrollingEnabled(false);
        view.findViewById(R.id.tv_more_video).setOnClickListener(this);
        mllVideo.setVisibility(View.GONE);
        mListVideo = new ArrayList<>();
        mAdapterVideo = new AdapterHomeVideo(mContext, mListVideo);

        mAdapterVideo.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ModelVideo video = mListVideo.get(position);
                if (video != null) {
                    CommonMethod.openVideoInfo(mContext, video.getId(), video.getName(), video.getSmall_img());
                }
            }
        });

        rvVideo.setAdapter(mAdapterVideo);
    }

    //推荐课程
    private void initOpenClass(View view) {
        mllClass = (LinearLayout) view.findViewById(R.id.ll_recommend_class);
        RecyclerView rvClass = (RecyclerView) view.findViewById(R.id.rv_recommend_class);
        rvClass.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 2));
        rvClass.setFocusable(false);
        rvClass.setNestedScrollingEnabled(false);
        view.findViewById(R.id.tv_more_class).setOnClickListener(this);
        mllClass.setVisibility(View.GONE);
        mListClass = new ArrayList<>();
        mAdapterClass = new AdapterHomeOpenClass(mContext, mListClass);

        mAdapterClass.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ModelOpenClass openClass = mListClass.get(position);
                if (openClass != null) {
                    CommonMethod.openOpenClassInfo(mContext, openClass.getId(), openClass.getTitle(), openClass.getLitpic());
                }
            }
        });

        rvClass.setAdapter(mAdapterClass);
    }

    //推荐科技成果
    private void initTech(View view) {
        // Tech items are shown in a Banner instead of a RecyclerView. mListTech keeps the list so
        // that banner click positions map back to items.
        mllTech = (LinearLayout) view.findViewById(R.id.ll_recommend_tech);
        mBannerHomeTech = (Banner) view.findViewById(R.id.banner_home_tech);
        view.findViewById(R.id.tv_more_tech).setOnClickListener(this);
        mllTech.setVisibility(View.GONE);
        mHomeTechIndicator = (CirclePageIndicator) view.findViewById(R.id.vpi_home_tech);
        // Configured here, before setListTech binds the indicator to the banner's pager.
        mHomeTechIndicator.setHideFirstAndLast(true);
        mListTech = new ArrayList<>();
    }

    //推荐会议
    private void initMeeting(View view) {
        mllMeeting = (LinearLayout) view.findViewById(R.id.ll_recommend_meeting);
        RecyclerView mrvMeeting = (RecyclerView) view.findViewById(R.id.rv_recommend_meeting);
        mrvMeeting.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mrvMeeting.setFocusable(false);
        mrvMeeting.setNestedScrollingEnabled(false);
        view.findViewById(R.id.tv_more_meeting).setOnClickListener(this);
        mllMeeting.setVisibility(View.GONE);
        mListMeeting = new ArrayList<>();
        mAdapterMeeting = new AdapterHomeMeeting(mContext, mListMeeting);

        mAdapterMeeting.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ModelMeeting meeting = mListMeeting.get(position);
                if (meeting != null) {
                    CommonMethod.openMeetingInfo(mContext, meeting.getId());
                }
            }
        });

        mrvMeeting.setAdapter(mAdapterMeeting);
    }


    @Override
    public void onClick(View v) {
        // The top-right image opens the popup ad dialog when an ad image exists, otherwise the
        // current user's profile. Each "more" link opens its full list screen.
        switch (v.getId()) {
            case R.id.rl_msg:
                startActivity(new Intent(getContext(), ActivitySystemMessageList.class));
                break;
            case R.id.iv_adv:
                // No popup response, or one with an empty image, falls back to the user's own
                // profile.
                if (mPopupWindow == null || TextUtils.isEmpty(mPopupWindow.img_url)) {
                    ActivityUserInfo.startActivityUserInfo(mContext, new ModelOtherUser(CommonField.user.getUser_id()), v);
                } else {
                    showActivityDialog();
                }
                break;
            case R.id.ll_home_search:
                startActivity(new Intent(getContext(), ActivitySearch.class));
                break;
            case R.id.tv_more_remind://近期提醒
                startActivity(new Intent(getContext(), ActivityMyTicket.class));
                break;
            case R.id.tv_more_post:
                // An empty post list makes this tap do nothing; otherwise it opens the first
                // post's room_id with an empty first argument.
                if (!mListPost.isEmpty()) {
                    ActivityExpertStudioInfo.startActivityExpertStudioInfo(mContext,"",mListPost.get(0).getRoom_id());
                }
                break;
            case R.id.tv_more_video:
                startActivity(new Intent(getContext(), ActivityVideoCenter.class));
                break;
            case R.id.tv_more_class:
                startActivity(new Intent(getContext(), ActivityOpenClassCenter.class));
                break;
            case R.id.tv_more_tech:
                startActivity(new Intent(getContext(), ActivityTechnologyCenter.class));
                break;
            case R.id.tv_more_meeting:
                startActivity(new Intent(getContext(), ActivityMeetingCenter.class));
                break;
        }
    }

    //-----------------------------------------------------------Banner----------------------------------------------------------------------//
    private void getBanner() {
        final String request = "home/return";
        String cache = CacheUtil.getCachedData(mContext, request);
        if (!TextUtils.isEmpty(cache)) {
            setBanner(cache);
        }
        SimpleTextRequest mTextRequest = new SimpleTextRequest();
        mTextRequest.execute(request, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // A null encode ends the pull as FAIL; a non-null encode, which is a server reply
                // that reported failure, ends it as SUCCEED.
                refreshLayout.refreshFinish(encode == null ? PullToRefreshLayout.FAIL : PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // The cache is written before parsing; if parsing throws, setBanner deletes it
                // again.
                CacheUtil.saveCacheFile(mContext, request, result);
                setBanner(result);
            }
        });
    }

    /**
     * Image URLs are collected in item order, so a banner position indexes straight into
     * getItems() for the click. Any exception while parsing or starting the banner removes the
     * cached response, so it is not drawn again on the next start.
     */
    private void setBanner(String result) {
        try {
            final ModelItems<ModelHomeBanner> modelResult = ModelItems.fromJson(result, ModelHomeBanner.class);
            if (modelResult != null) {
                List<String> imgs = new ArrayList<>();
                for (ModelHomeBanner b : modelResult.getItems()) {
                    imgs.add(b.img_url);
                }

                mBanner.setImages(imgs)
                        .setIndicatorGravity(Gravity.NO_GRAVITY)
                        .setImageLoader(GlideImageLoader.getInstance())
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // The whole ModelJump item is handed to doJump, so the banner
                                // entry's own jump fields decide where it goes.
                                CommonMethod.doJump(mContext, modelResult.getItems().get(position));
                            }
                        }).start();
            }
        } catch (Exception e) {
            CacheUtil.removeCacheFile(mContext, "home/return");
        }
    }


    /**
     * A ModelJump with an image URL, used for both banner items and the popup ad. Gson fills the
     * private img_url field by its name through reflection.
     */
    private class ModelHomeBanner extends ModelJump {
        private String img_url;
    }

    //弹窗广告
    private void getPopupWindow() {
        final String requestUrl = "three_Six_Activity/popupwindow";
        SimpleTextRequest textRequest = new SimpleTextRequest();
        textRequest.execute(requestUrl, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                mPopupWindow = null;
                GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), mSmallAdvStation);
            }

            @Override
            public void onResultSuccess(String result) {
                mPopupWindow = new Gson().fromJson(result, ModelHomeBanner.class);
                if (mPopupWindow != null && !TextUtils.isEmpty(mPopupWindow.img_url)) {

                    // On the first run the stored value is empty, so any ad image differs and the
                    // dialog is shown.
                    String localUrl = SPUtils.getSP(mContext).getString("home_popup_window", "");
                    if (!mPopupWindow.img_url.equals(localUrl)) {
                        showActivityDialog();
                        SPUtils.getSP(mContext).edit().putString("home_popup_window", mPopupWindow.img_url).apply();
                    }
                    // The popup is fetched twice at start; a later reply leaves the slot hidden
                    // while the activity dialog is up.
                    if (getFragmentManager() == null || getFragmentManager().findFragmentByTag("activity") == null) {
                        mSmallAdvStation.setVisibility(View.VISIBLE);
                    }
                    GlideImageLoader.getInstance().displayCircleImage(mContext, mPopupWindow.img_url, mSmallAdvStation);
                }
            }
        });
    }

    /**
     * Passes the image and the jump type, id and URL to the dialog as arguments, then hands it to
     * loadImg with this fragment's manager.
     */
    private void showActivityDialog() {
        if (mPopupWindow != null) {
            DialogHomeActivity dialog = new DialogHomeActivity();
            Bundle bundle = new Bundle();
            bundle.putString("img_url", mPopupWindow.img_url);
            bundle.putInt("jump_type", mPopupWindow.getType_id());
            bundle.putInt("jump_id", mPopupWindow.getRec_id());
            bundle.putString("jump_url", mPopupWindow.getSrc_url());
            dialog.setArguments(bundle);
            // Back presses and outside taps do not dismiss a DialogFragment set non-cancelable.
            dialog.setCancelable(false);
            dialog.loadImg(mContext, getFragmentManager(), mPopupWindow.img_url);
        }
    }

    /**
     * The route goes into urlParams under "r" and the query sends type_id "0". Failures are
     * ignored, so the switcher keeps its previous videos.
     */
    private void loadVideoData() {
        final String requestUrl = "fbvideo/list";
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", requestUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "0");
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {

            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelVideo> modelResult = ModelItems.fromJson(result, ModelVideo.class);
                if (modelResult != null) {
                    // Contents are replaced in place, then startSwitcherViews cancels any running
                    // timer and starts ticking from the first pair.
                    mVideos.clear();
                    mVideos.addAll(modelResult.getItems());
                    startSwitcherViews();
                }
            }
        });
    }

    /**
     * Required by IFragmentHome; expert studio results are not shown on this screen.
     */
    @Override
    public void onLoadExpertStudioFail(int errorCode) {

    }

    @Override
    public void setListExpertStudio(ArrayList<ModelExpertStudio> list, int count) {

    }

    /**
     * loadPost is requested first, so the chain goes on even when reminders are null. A non-null
     * list, even an empty one, shows the section. count is the server total: with count 5 and 3
     * items loaded, the "more" link appears.
     */
    @Override
    public void setListRemind(ArrayList<ModelTicket> list, int count) {
        mPresenter.loadPost();
        if (list != null) {
            mListRemind.clear();
            mListRemind.addAll(list);
            mAdapterRemind.notifyDataSetChanged();
            if(count > mListRemind.size()){
                mtvMoreRemind.setVisibility(View.VISIBLE);
            }else{
                mtvMoreRemind.setVisibility(View.GONE);
            }
            mllRemind.setVisibility(View.VISIBLE);
        } else {
            mllRemind.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the video load before filling posts; a null list hides the post section.
     */
    @Override
    public void setListPost(ArrayList<ModelMedicalDiscuss> list, int count) {
        mPresenter.loadVideoData();
        if (list != null) {
            mListPost.clear();
            mListPost.addAll(list);
            mAdapterPost.notifyDataSetChanged();
            mllPost.setVisibility(View.VISIBLE);
        } else {
            mllPost.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the open-class load, then fills the video grid or hides it on null.
     */
    @Override
    public void setListVideo(ArrayList<ModelVideo> list, int count) {
        mPresenter.loadOpenClass();
        if (list != null) {
            mListVideo.clear();
            mListVideo.addAll(list);
            mAdapterVideo.notifyDataSetChanged();
            mllVideo.setVisibility(View.VISIBLE);
        } else {
            mllVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the tech load, then fills the class grid or hides it on null.
     */
    @Override
    public void setListClass(ArrayList<ModelOpenClass> list, int count) {
        mPresenter.loadTech();
        if (list != null) {
            mListClass.clear();
            mListClass.addAll(list);
            mAdapterClass.notifyDataSetChanged();
            mllClass.setVisibility(View.VISIBLE);
        } else {
            mllClass.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the meeting load. Each tech item's small image becomes one banner page in list order,
     * so a click position maps straight into mListTech. The indicator is bound only after the
     * banner has started and has its ViewPager.
     */
    @Override
    public void setListTech(ArrayList<ModelTechnology> list, int count) {
        mPresenter.loadMeeting();
        if (list != null) {
            mListTech.clear();
            mListTech.addAll(list);
            List<String> imgs = new ArrayList<>();
            for (ModelTechnology tech : list) {
                imgs.add(tech.getSmall_img());
            }

            mBannerHomeTech.setImages(imgs)
                    .setIndicatorGravity(Gravity.NO_GRAVITY)
                    .setImageLoader(GlideImageLoader.getInstance())
                    .setOnDoubleImgBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            ModelTechnology tech = mListTech.get(position);
                            if (tech != null) {
                                CommonMethod.openTechnologyInfo(mContext, tech.getId());
                            }
                        }
                    }).start();
            mHomeTechIndicator.setViewPager(mBannerHomeTech.getViewPager());
            mllTech.setVisibility(View.VISIBLE);
        } else {
            mllTech.setVisibility(View.GONE);
        }
    }

    /**
     * End of the chain: no further load is started, and the bottom progress bar is hidden whether
     * or not meetings arrived.
     */
    @Override
    public void setListMeeting(ArrayList<ModelMeeting> list, int count) {
        if (list != null) {
            mListMeeting.clear();
            mListMeeting.addAll(list);
            mAdapterMeeting.notifyDataSetChanged();
            mllMeeting.setVisibility(View.VISIBLE);
        } else {
            mllMeeting.setVisibility(View.GONE);
        }
        mpbBottom.setVisibility(View.GONE);
    }

    /**
     * 根据未读消息数显示或隐藏系统消息角标
     */
    public void setUnreadNumSystem() {
        if (mtvSystemMsgCount != null) {
            if (CommonField.UnreadMsgCountSystem + CommonField.UnreadMsgCountComment + CommonField.UnreadMsgCountService>0)
                mtvSystemMsgCount.setVisibility(View.VISIBLE);
            else
                mtvSystemMsgCount.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the doctor plus order unread count on menu index 3 (the consultation entry), or 0 when
     * there is none. It acts only once the menu list has been built.
     */
    public void setUnreadNumDoctor() {
        int count = CommonField.UnreadMsgCountDoctor + CommonField.UnreadMsgCountOrder;
        if (menus.size() > 0 && menus.size() > 4) {
            if (count > 0) {
                menus.get(3).setMenu_num(count);
            } else {
                menus.get(3).setMenu_num(0);
            }

        }
    }

    /**
     * @param icons 从后台设置首页图标
     */
    public void resetMenuIcons(String[] icons) {
        if (menus.size() >= 8) {
            if (icons == null || icons.length < 8) {
                for (int i = 0; i < menuImgs.length; i++) {
                    menus.get(i).setMenu_img(menuImgs[i]);
                    menus.get(i).setMenu_size(CompatUtils.dp2px(mContext, 50));
                }
            } else {
                for (int i = 0; i < icons.length; i++) {
                    if (!TextUtils.isEmpty(icons[i])) {
                        menus.get(i).setMenu_img(icons[i]);
                    }
                    menus.get(i).setMenu_size(CompatUtils.dp2px(mContext, 60));
                }
            }
        } else {
            mIcons = icons;
        }
    }

    /**
     * The message icon's alpha is the last collapse scale (0 expanded, 1 collapsed), so this
     * applies the same above-0.5 rule as onOffsetChanging; a null icon gives white text.
     */
    public void setStatusBarTextColor() {
        if (mMsgIcon != null && mMsgIcon.getAlpha() > 0.5) {
            CommonMethod.setStatusBarTextColorBlack(mContext);
        } else {
            CommonMethod.setStatusBarTextColorWhite(mContext);
        }
    }

    /**
     * Timer tick event; onHandlerMessage handles every instance the same way, whatever its what
     * value.
     */
    private class ModelHomeMsg {
        int what;
        public ModelHomeMsg(int what) {
            this.what = what;
        }
    }
}
