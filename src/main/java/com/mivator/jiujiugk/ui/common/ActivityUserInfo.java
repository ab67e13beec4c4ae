/*
 * Shows a profile screen for the user passed in the launching Intent, with a header of avatar,
 * name, signature, follow and fan counts, and a tabbed ViewPager of that user's lists. initView
 * wires the views, fills them from the passed user, then builds the pager, the collapsing-bar
 * listener and a server refresh, which re-fills the header through setUserInfo. mUser is shared
 * state: the network callbacks, the follow toggle and onActivityResult all update it and then
 * re-render from it. When the shown user id equals the signed-in id in CommonField.user, two extra
 * tabs appear and the signature and background become editable; otherwise a follow button is
 * shown.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.AppBarStateChangeListener;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.user.ActivitySetUserSignature;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户信息
 * if user = 自己 ：背景(可更改) + 研修班和会议tab + 个性签名
 */
public class ActivityUserInfo extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass a Context to
     * helpers.
     */
    private Context mContext;

    private ImageView mivBgTop;
    private TextView mtvTitle;
    private AppCompatImageButton btnBack;
    private ImageView mivAvatar;
    private TextView tvName;
    private ImageView mivRenzheng;
    private TextView mtvJianjie;
    private LinearLayout mllFollow;
    private TextView mtvFollow;
    private ImageView mivFollow;
    private LinearLayout mllTech;
    private LinearLayout mllMeet;

    /**
     * Header labels for the following and fan counts, rebuilt as a label plus the number each time
     * the counts change.
     */
    private TextView mtvGuanzhu;
    private TextView mtvFensi;
    private TextView mtvMedical;
    private TextView mtvDiscuss;
    private TextView mtvCollect;
    private TextView mtvTech;
    private TextView mtvMeet;
    /**
     * Count labels shown beside each tab title; the tech and meet ones are filled even when those
     * tabs are hidden.
     */
    private TextView mtvMedicalCount;
    private TextView mtvDiscussCount;
    private TextView mtvCollectCount;
    private TextView mtvTechCount;
    private TextView mtvMeetCount;

    /**
     * The user being shown; set from the Intent, replaced wholesale by the server response in
     * getUserInfo, and mutated in place by follow, updatePostNum and onActivityResult.
     */
    private ModelOtherUser mUser;
    /**
     * Pager pages in tab order, so list index i is tab i and matches the setCurrentItem indices
     * used in onClick and onPageSelected.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager mViewPager;
    private ViewPagerIndicator mVpi;
    private Toolbar mToolbar;

    /**
     * 去用户信息页
     * @param context
     * @param user
     * @param view
     */
    public static void startActivityUserInfo(Context context, ModelOtherUser user, View view) {
        // Only the user is attached here, so the screen opens on tab 0 because initViewPager
        // defaults the missing "tab_id" extra to 0.
        Intent in = new Intent(context, ActivityUserInfo.class);
        in.putExtra("user", user);
        context.startActivity(in);
    }

    /**
     * 去用户信息页的指定tab
     * @param context
     * @param user
     * @param tabId
     */
    public static void startActivityUserInfo(Context context, ModelOtherUser user, int tabId) {
        // tabId becomes the initial pager page; initViewPager reads it as "tab_id", and values
        // past the last page end on the last page because ViewPager clamps the index.
        Intent in = new Intent(context, ActivityUserInfo.class);
        in.putExtra("user", user);
        in.putExtra("tab_id", tabId);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there looks up
        // views in it.
        setContentView(R.layout.activity_user_info);
        mContext = this;

        initView();

    }

    private void initView() {
        // A missing or null "user" extra leaves mUser null; the error helper is called, but setup
        // still continues up to the early return below.
        mUser = getIntent().getParcelableExtra("user");
        if (mUser == null) {
            CommonMethod.showTransferParameterError(this, "获取用户信息失败，请返回重试");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar_user_info);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setContentInsetStartWithNavigation(0);

        btnBack = (AppCompatImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mivBgTop = (ImageView) findViewById(R.id.iv_top_bg);
        mivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mivRenzheng = (ImageView) findViewById(R.id.iv_renzheng);
        mtvJianjie = (TextView) findViewById(R.id.tv_jianjie);

        mllFollow = (LinearLayout) findViewById(R.id.ll_follow);
        mllTech = (LinearLayout) findViewById(R.id.ll_tech);
        mllMeet = (LinearLayout) findViewById(R.id.ll_meet);
        // All three optional rows start hidden, so a null user leaves none of them on screen; the
        // follow and own-profile branches below re-show the right ones.
        mllFollow.setVisibility(View.GONE);
        mllTech.setVisibility(View.GONE);
        mllMeet.setVisibility(View.GONE);
        // Everything after this point dereferences mUser, including initViewPager, initBarLayout
        // and getUserInfo, so a null user stops setup here with only the bare header wired.
        if (mUser == null) {
            return;
        }

        mtvFollow = (TextView) findViewById(R.id.tv_follow);
        mivFollow = (ImageView) findViewById(R.id.iv_follow);

        mllFollow.setOnClickListener(this);
        findViewById(R.id.ll_medical).setOnClickListener(this);
        findViewById(R.id.ll_discuss).setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_tech).setOnClickListener(this);
        findViewById(R.id.ll_meet).setOnClickListener(this);

        mtvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        mtvFensi = (TextView) findViewById(R.id.tv_fensi);

        mtvMedical = (TextView) findViewById(R.id.tv_medical);
        mtvMedicalCount = (TextView) findViewById(R.id.tv_medical_count);
        mtvDiscuss = (TextView) findViewById(R.id.tv_discuss);
        mtvDiscussCount = (TextView) findViewById(R.id.tv_discuss_count);
        mtvCollect = (TextView) findViewById(R.id.tv_collect);
        mtvCollectCount = (TextView) findViewById(R.id.tv_collect_count);

        mtvTech = (TextView) findViewById(R.id.tv_tech);
        mtvTechCount = (TextView) findViewById(R.id.tv_tech_count);
        mtvMeet = (TextView) findViewById(R.id.tv_meet);
        mtvMeetCount = (TextView) findViewById(R.id.tv_meet_count);

        // Always true at this point because of the early return above; the avatar and name are set
        // here and then set again by setUserInfo.
        if (mUser != null) {
        GlideImageLoader.getInstance().displayCircleImage(mContext, mUser.getUser_img(), mivAvatar);
        tvName.setText(mUser.getUser_name());
        mtvTitle.setText(mUser.getUser_name());

        // The toolbar title starts invisible and is faded in by the AppBarLayout offset listener
        // only after the header is mostly collapsed.
        mtvTitle.setAlpha(0);

        setUserInfo();

        // Own-profile test by id equality with the signed-in user; this same comparison also
        // decides the tab set in initViewPager and the background handling in setUserInfo.
        if (mUser.getUser_id() == CommonField.user.getUser_id()) {
            mllFollow.setVisibility(View.GONE);
            mllTech.setVisibility(View.VISIBLE);
            mllMeet.setVisibility(View.VISIBLE);

            mtvJianjie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signature screen is started with 0, the same number onActivityResult
                    // treats as a signature change.
                    ActivitySetUserSignature.startActivitySetUserSignature(mContext, mUser.getSignature_gx(), 0);
                }
            });

            // Only on the own profile does tapping the background open the change screen; for
            // other users the header image gets no click listener.
            mivBgTop.setOnClickListener(this);
            if (!TextUtils.isEmpty(CommonField.user.getBackground())) {
            // Shows the locally known background first, with the bundled image as placeholder,
            // before the server refresh may replace it.
            GlideImageLoader.getInstance().displayImage(mContext, CommonField.user.getBackground(), R.mipmap.bg_user_info, mivBgTop);
            }

            // Falls back to the signed-in user's real name when the passed user has an empty name.
            if (TextUtils.isEmpty(mUser.getUser_name())) {
                tvName.setText(CommonField.user.getRealname());
            }
        } else {
            mllFollow.setVisibility(View.VISIBLE);
            mllTech.setVisibility(View.GONE);
            mllMeet.setVisibility(View.GONE);
        }
        }

        // Order matters: the pager creates the fragments list that initBarLayout iterates, and the
        // tab labels must be found before onPageSelected can style them.
        initViewPager();

        initBarLayout();

        getUserInfo();

        // On API 23 and up the layout is drawn behind a transparent status bar, so the header
        // image reaches the top edge of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置系统界面的状态：decorView 为window的顶级View
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // The cast requires the toolbar's parent to be a FrameLayout; the top margin equal to
            // the status bar height keeps the toolbar below the status bar.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            layoutParams.topMargin = CommonMethod.getStatusBarHeight(mContext);
            mToolbar.setLayoutParams(layoutParams);
        }
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vp_user_info);
        mVpi = (ViewPagerIndicator) findViewById(R.id.vpi);

        // The first three pages are built for every profile and each gets the shown user's id, so
        // they list that user's content rather than the signed-in user's.
        Fragment fragment1 = new FragmentRefreshMedicalDiscussList();
        Bundle b = new Bundle();
        b.putInt("type", 6);
        b.putInt("user_id", mUser.getUser_id());
        fragment1.setArguments(b);

        Fragment fragment2 = new FragmentRefreshMyComment();
        b = new Bundle();
        b.putInt("type", 6);
        b.putInt("user_id", mUser.getUser_id());
        fragment2.setArguments(b);

        Fragment fragment3 = new FragmentRefreshCollectList();
        b = new Bundle();
        b.putInt("type", 6);
        b.putInt("user_id", mUser.getUser_id());
        fragment3.setArguments(b);

        int pos = getIntent().getIntExtra("tab_id", 0);

        fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        // Own profile only: two more pages are added without a user id, and the indicator shows
        // five titles instead of three.
        if (mUser.getUser_id() == CommonField.user.getUser_id()) {
            Fragment fragment4 = new FragmentRefreshTechList();
            b = new Bundle();
            b.putInt("type", 1);
            fragment4.setArguments(b);

            Fragment fragment5 = new FragmentRefreshMeetingList();
            b = new Bundle();
            b.putInt("type", 1);
            fragment5.setArguments(b);
            fragments.add(fragment4);
            fragments.add(fragment5);

            // An offscreen limit of count minus one or more keeps every page alive, so switching
            // tabs does not recreate fragments or reload their lists.
            mViewPager.setOffscreenPageLimit(5);
            mVpi.setVisibleTabCount(5);
            mVpi.setTabItemTitle(new String[] {"病例", "评论", "收藏", "研修班", "会议"});
        } else {
            mViewPager.setOffscreenPageLimit(3);
            mVpi.setVisibleTabCount(3);
            mVpi.setTabItemTitle(new String[] {"病例", "评论", "收藏"});
        }

        AdapterFragmentViewPager adapterFragment = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapterFragment);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected tab's label is black and bold; all five labels are reset each
                // time so exactly one stays highlighted, including the hidden tech and meet labels
                // for other users.
                int colorText = CommonMethod.getColor(mContext, R.color.color_text);
                switch (position) {
                    case 0:
                        // 病例
                        mtvMedical.setTextColor(Color.BLACK);
                        mtvDiscuss.setTextColor(colorText);
                        mtvCollect.setTextColor(colorText);

                        mtvMedical.getPaint().setFakeBoldText(true);
                        mtvDiscuss.getPaint().setFakeBoldText(false);
                        mtvCollect.getPaint().setFakeBoldText(false);

                        mtvTech.setTextColor(colorText);
                        mtvMeet.setTextColor(colorText);
                        mtvTech.getPaint().setFakeBoldText(false);
                        mtvMeet.getPaint().setFakeBoldText(false);

                        break;
                    case 1:
                        // 评论
                        mtvMedical.setTextColor(colorText);
                        mtvDiscuss.setTextColor(Color.BLACK);
                        mtvCollect.setTextColor(colorText);

                        mtvMedical.getPaint().setFakeBoldText(false);
                        mtvDiscuss.getPaint().setFakeBoldText(true);
                        mtvCollect.getPaint().setFakeBoldText(false);

                        mtvTech.setTextColor(colorText);
                        mtvMeet.setTextColor(colorText);
                        mtvTech.getPaint().setFakeBoldText(false);
                        mtvMeet.getPaint().setFakeBoldText(false);

                        break;
                    case 2:
                        // 收藏
                        mtvMedical.setTextColor(colorText);
                        mtvDiscuss.setTextColor(colorText);
                        mtvCollect.setTextColor(Color.BLACK);

                        mtvMedical.getPaint().setFakeBoldText(false);
                        mtvDiscuss.getPaint().setFakeBoldText(false);
                        mtvCollect.getPaint().setFakeBoldText(true);

                        mtvTech.setTextColor(colorText);
                        mtvMeet.setTextColor(colorText);
                        mtvTech.getPaint().setFakeBoldText(false);
                        mtvMeet.getPaint().setFakeBoldText(false);

                        break;
                    case 3:
                        // 研修班
                        mtvMedical.setTextColor(colorText);
                        mtvDiscuss.setTextColor(colorText);
                        mtvCollect.setTextColor(colorText);

                        mtvMedical.getPaint().setFakeBoldText(false);
                        mtvDiscuss.getPaint().setFakeBoldText(false);
                        mtvCollect.getPaint().setFakeBoldText(false);

                        mtvTech.setTextColor(Color.BLACK);
                        mtvMeet.setTextColor(colorText);
                        mtvTech.getPaint().setFakeBoldText(true);
                        mtvMeet.getPaint().setFakeBoldText(false);

                        break;
                    case 4:
                        // 会议
                        mtvMedical.setTextColor(colorText);
                        mtvDiscuss.setTextColor(colorText);
                        mtvCollect.setTextColor(colorText);

                        mtvMedical.getPaint().setFakeBoldText(false);
                        mtvDiscuss.getPaint().setFakeBoldText(false);
                        mtvCollect.getPaint().setFakeBoldText(false);

                        mtvTech.setTextColor(colorText);
                        mtvMeet.setTextColor(Color.BLACK);
                        mtvTech.getPaint().setFakeBoldText(false);
                        mtvMeet.getPaint().setFakeBoldText(true);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Sets the highlight for page 0 by hand, because ViewPager does not call onPageSelected
        // when the current item does not change; when pos is 0 the call below leaves the page
        // where it is.
        mtvMedical.getPaint().setFakeBoldText(true);
        mtvMedical.setTextColor(Color.BLACK);

        mVpi.setViewPager(mViewPager, 0);
        // A nonzero pos, such as 2 from the tab overload, fires onPageSelected and moves the
        // highlight to the Collect label.
        mViewPager.setCurrentItem(pos);
    }

    private void initBarLayout() {
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.abl_user_info);
        // Every page must extend FragmentRefreshListBase because of the casts below;
        // pull-to-refresh is allowed only while the header is fully expanded, so scrolling the
        // header does not start a refresh.
        barLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == AppBarStateChangeListener.State.EXPANDED) {
                    for (Fragment fragment : fragments) {
                        ((FragmentRefreshListBase)fragment).setCanPullDown(true);
                    }
                } else {
                    for (Fragment fragment : fragments) {
                        ((FragmentRefreshListBase)fragment).setCanPullDown(false);
                    }
                }
            }

            @Override
            public void onOffsetChanging(AppBarLayout appBarLayout, int offset) {
                // Past 300 px of upward scroll the bar switches to its light style. The title
                // alpha is the scrolled share of the range; with a 600 px range, an offset of -450
                // gives 450 / 600 = 0.75. An offset of exactly -300 still takes the dark-header
                // branch.
                if (offset < -300) {
                    mtvTitle.setAlpha(Math.abs(offset) / (float)appBarLayout.getTotalScrollRange());
                    btnBack.setImageResource(R.mipmap.ic_back_b);

                    mllFollow.setBackgroundResource(R.drawable.bg_guanzhu_g);
                    mtvFollow.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                    // The icons, follow button and status bar text switch to dark colours so they
                    // stay visible against the lighter collapsed bar; the else branch restores the
                    // white set.
                    CommonMethod.setStatusBarTextColorBlack(mContext);

                } else {
                    mtvTitle.setAlpha(0);
                    btnBack.setImageResource(R.mipmap.ic_back_w);

                    mllFollow.setBackgroundResource(R.drawable.bg_guanzhu_w);
                    mtvFollow.setTextColor(CommonMethod.getColor(mContext, R.color.white));
                    CommonMethod.setStatusBarTextColorWhite(mContext);
                }
            }
        });
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // Re-renders the whole header from mUser, so it is safe to call again after the server
        // refresh replaces mUser.
        GlideImageLoader.getInstance().displayCircleImage(mContext, mUser.getUser_img(), mivAvatar);
        tvName.setText(mUser.getUser_name());
        mtvTitle.setText(mUser.getUser_name());

        // A fans_type of 1 is the followed state; follow() sends the opposite of this flag to the
        // server.
        if (mUser.getFans_type() == 1) {
            mtvFollow.setText("已关注");
        } else {
            mtvFollow.setText("+关注");
        }

        // The certification badge shows only when certi_id is exactly 1.
        if (mUser.getCerti_id() == 1) {
            mivRenzheng.setVisibility(View.VISIBLE);
        } else {
            mivRenzheng.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mUser.getSignature_gx())) {
            signIsEmpty();
        } else {
            mtvJianjie.setText(mUser.getSignature_gx());
        }

        mtvGuanzhu.setText("关注 " + mUser.getRelationship());
        mtvFensi.setText("粉丝 " + mUser.getFans());

        // The empty-string prefix turns each int count into text, so setText takes a string rather
        // than an int resource id.
        mtvMedicalCount.setText("" + mUser.getPost_count());
        mtvDiscussCount.setText("" + mUser.getDiscuss_count());
        mtvCollectCount.setText("" + mUser.getCollect_count());
        mtvTechCount.setText("" + mUser.getTech_count());
        mtvMeetCount.setText("" + mUser.getMeet_count());

        // An empty server background leaves the current header image unchanged rather than
        // clearing it.
        if (!TextUtils.isEmpty(mUser.getBackground())) {
            if (mUser.getUser_id() == CommonField.user.getUser_id()) {
                // 自己的背景：保存并显示
                SPUtils.getSP(mContext).edit().putString("user_background", mUser.getBackground()).apply();
                CommonField.user.setBackground(mUser.getBackground());
                GlideImageLoader.getInstance().displayImage(mContext, CommonField.user.getBackground(), R.mipmap.bg_user_info, mivBgTop);
            } else {
                GlideImageLoader.getInstance().displayImage(mContext, mUser.getBackground(), mivBgTop);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // The background screen is started with 1, matching the background branch in
            // onActivityResult.
            case R.id.iv_top_bg:
                ActivityUserInfoChangeBg.startActivityUserInfoChangeBg(mContext, 1);
                break;

            case R.id.ll_medical:
                // The indices here match the order pages were added in initViewPager; the tech and
                // meet rows that use indices 3 and 4 are visible only on the own profile.
                mViewPager.setCurrentItem(0);
                break;

            case R.id.ll_discuss:
                mViewPager.setCurrentItem(1);
                break;

            case R.id.ll_collect:
                mViewPager.setCurrentItem(2);
                break;

            case R.id.ll_tech:
                mViewPager.setCurrentItem(3);
                break;

            case R.id.ll_meet:
                mViewPager.setCurrentItem(4);
                break;

            case R.id.ll_follow:
                // 关注／取消关注
                follow();
                break;
        }
    }

    /**
     * Lowers the shown post count by one and never lets it go below 0; a count that is already 0
     * is left as is and the label is not touched.
     */
    public void updatePostNum() {
        if (mUser.getPost_count() > 0) {
            mUser.setPost_count(mUser.getPost_count() - 1);
            mtvMedicalCount.setText("" + mUser.getPost_count());
        }
    }

    private void signIsEmpty() {
        // Own profile shows a prompt to set a signature; another user's empty signature shows
        // blank text.
        if (mUser.getUser_id() == CommonField.user.getUser_id()) {
            mtvJianjie.setText("点击设置个性签名");
        } else {
            // 别人签名为空时，则中间不显示
            mtvJianjie.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK and a non-null Intent; any other result keeps the
        // current signature and background.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // 个人签名修改
                if (data != null) {
                    String sign = data.getStringExtra("sign");
                    // An empty returned signature is stored as given, and signIsEmpty then shows
                    // the own-profile prompt in its place.
                    mUser.setSignature_gx(sign);
                    if (TextUtils.isEmpty(sign)) {
                        signIsEmpty();
                    } else {
                        mtvJianjie.setText(sign);
                    }
                }
            } else if (requestCode == 1) {
                // 背景修改
                if (data != null) {
                    String bg = data.getStringExtra("bg");
                    // An empty "bg" extra is ignored; otherwise the value goes to preferences,
                    // CommonField.user and mUser so that a later setUserInfo shows the same image.
                    if (!TextUtils.isEmpty(bg)) {
                        SPUtils.getSP(mContext).edit().putString("user_background", bg).apply();
                        CommonField.user.setBackground(bg);

                        mUser.setBackground(bg);
                        GlideImageLoader.getInstance().displayImage(mContext, bg, mivBgTop);
                    }
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The looked-up id is sent as a string; the reply is parsed as a whole ModelOtherUser.
        params.put("look_user_id", "" + mUser.getUser_id());
        new SimpleTextRequest().execute("newuserinfo/userinfo", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode je) {
            }

            @Override
            public void onResultSuccess(String result) {
                ModelOtherUser user = new Gson().fromJson(result, ModelOtherUser.class);
                if (user != null) {
                    // The parsed object takes the known id before it replaces mUser, so the
                    // own-profile checks and later requests keep using the same id whatever the
                    // response holds.
                    user.setUser_id(mUser.getUser_id());
                    mUser = user;
                    // 关注的情况需要重新设置
                    setUserInfo();
                }
            }
        });
    }

    /**
     * 关注 or 取消关注
     */
    private void follow() {
        HashMap<String, String> params = new HashMap<>();
        // The user id is sent as the target; with fans_type 1 the request asks to unfollow ("0"),
        // and any other value asks to follow ("1").
        params.put("project_id", "" + mUser.getUser_id());
        params.put("is_collect", mUser.getFans_type() == 1 ? "0" : "1"); // 收藏类型（0 取消 1 收藏）
        params.put("type_id", "5"); // 5：用户

        new SimpleTextRequest().execute("newfbgkjsb/collect", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode je) {
                // A null failure object gets a fixed message; otherwise the server's own message
                // is shown.
                CommonMethod.showToast(mContext, je == null ? "关注失败，请稍后再试" : je.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // The branch reads fans_type before changing it, so it mirrors the request: 0
                // means the follow just succeeded. Any nonzero value, not only 1, is treated as an
                // unfollow here.
                if (mUser.getFans_type() == 0) {
                    // 关注
                    CommonMethod.showTostCenter(mContext, "已关注");
                    mUser.setFans_type(1);
                    mtvFollow.setText("已关注");
                    mUser.setFans(mUser.getFans() + 1);
                    mtvFensi.setText("粉丝 " + mUser.getFans());
                } else {
                    // 取消关注
                    CommonMethod.showTostCenter(mContext, "已取消关注");
                    mUser.setFans_type(0);
                    // The fan count is floored at 0: 3 becomes 2, 1 becomes 0, and 0 stays 0
                    // because -1 is not greater than 0.
                    mUser.setFans(mUser.getFans() - 1 > 0 ? mUser.getFans() - 1 : 0);
                    mtvFensi.setText("粉丝 " + mUser.getFans());
                    mtvFollow.setText("+关注");
                }
            }
        });
    }
}
