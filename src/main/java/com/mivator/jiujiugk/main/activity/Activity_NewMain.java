/*
 * Runs the app's main screen: a three-page ViewPager with bottom tabs, plus a right-hand
 * SlidingMenu panel that shows the user's name, avatar and QR code. On creation it stores the
 * display size in CommonField, builds the pager, tabs and panel, and registers a receiver that
 * refreshes the panel. It also asks for phone-state permission and, when online, fetches home
 * recommendations. The base-class hook initTitle starts loadUserInfo, which replaces
 * CommonField.user, caches images and preferences, then broadcasts and posts to mHandler. The
 * title QR button and the patients page's add button both run checkAuthEnterCode, which either
 * opens the QR panel or shows a certification dialog through checkUserAuth.
 */
package com.mivator.jiujiugk.main.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_FragmentViewPager;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.SqliteHomeUtil;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityPhysicianAuthenticate;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.fragment_2_0.FragmentHome;
import com.mivator.jiujiugk.main.fragment_2_0.FragmentMyPatients_new;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_MyCenter;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelHomeRecommend;
import com.mivator.jiujiugk.model.ModelShare;
import com.mivator.jiujiugk.model.ModelUser;
import com.mivator.jiujiugk.view.common.MyDialog;
import com.mivator.jiujiugk.view.common.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as listener for page changes and tab clicks, so the pager position drives the
 * title and the tab highlight.
 */
public class Activity_NewMain extends ActivityBase implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private ViewPager mViewPager;
    private LinearLayout mLL_home, mLL_patient, mLL_center;
    /**
     * Titles indexed by pager position, 0 to 2; onPageSelected reads this array, so its length
     * must match the number of fragments added in initViewPager.
     */
    private final String[] mStrMenu = {"玖玖骨科", "我的患者", "个人中心"};

    /**
     * Time of the back press that last showed the exit toast. It starts at zero, so the first
     * press always shows the toast, because the current time minus zero is far above 2000.
     */
    private long clickFirstTime;

    private SlidingMenu mSlidingMenu;
    private TextView mTV_name_menu;
    private RoundImageView mIV_avatar_menu;
    private ImageView miv_qr_code;
    private MainBroadcastReceiver mBroadcastReceiver;
    private Handler mHandler;
    /**
     * Message codes for mHandler. The code 0 is also used, by checkAuthEnterCode, to mean "run
     * checkUserAuth", so these two must stay different from 0.
     */
    private final int GET_SUCCESS = 1000, GET_FAIL = 1001;

    /**
     * Builds the screen, starts the Umeng update check, preloads recommendations when a network is
     * available and requests the phone-state permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // Umeng update check with debug output off; setUpdateOnlyWifi(false) is called after
        // update(this) has already been started.
        UpdateConfig.setDebug(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // initView also creates mHandler, which the network callbacks started later post to.
        initView();

        //推荐文章
        if (CommonMethod.isNetworkConnections(mContext)) {
            loadHomeRecommendImg();
        }

        // Asked on every creation; the answer arrives in onRequestPermissionsResult with this same
        // request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, CommonField.CODE_PERMISSION_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("test", "result = " + Arrays.toString(grantResults));
        // CommonMethod.initRong runs only when this request's first permission is READ_PHONE_STATE
        // and it was granted; a denial or a cancelled request with empty arrays skips it.
        if (requestCode == CommonField.CODE_PERMISSION_READ_PHONE_STATE && permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CommonMethod.initRong(getApplicationContext());
        }
    }

    /**
     * Wires up all views, the broadcast receiver, an optional web page to open, and the message
     * handler.
     */
    private void initView() {
        // Must run before initSlidingMenu, because initSecondaryMenu sizes the QR image from
        // CommonField.windowHeight and the panel's swipe check reads CommonField.windowWidth.
        getWindowInfo();
        initViewPager();
        initBottomMenu();
        initSlidingMenu();
        // Sets the first page's title and tab highlight by calling the listener directly, since no
        // page change has happened yet.
        onPageSelected(0);
        // Unregistered in onDestroy; all three actions only update views inside the sliding panel.
        mBroadcastReceiver = new MainBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivator.jiujiugk.change_avatar");
        filter.addAction("com.mivator.jiujiugk.change_user_name");
        filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
        registerReceiver(mBroadcastReceiver, filter);
        // A non-empty "openWebView" extra is opened at once in ActivityWebView on top of this
        // screen; a missing or empty extra is ignored.
        String url = getIntent().getStringExtra("openWebView");
        if (!TextUtils.isEmpty(url)) {
            Intent intent2 = new Intent(getApplicationContext(), ActivityWebView.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("url", url);
            startActivity(intent2);
        }
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread and
        // network callbacks can show dialogs through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Posted by checkAuthEnterCode after the certification state has been
                    // refreshed, or after that refresh failed.
                    case 0:
                        checkUserAuth();
                        break;
                    // Posted 200 ms after loadUserInfo has replaced CommonField.user.
                    case GET_SUCCESS:
                        CommonMethod.checkUserBaseInfo(mContext);
                        CommonMethod.checkUserAuth(mContext);
                        break;

                    case GET_FAIL:
                        // Skips the toast when mContext is null.
                        if (mContext != null) {
                            CommonMethod.showToast(mContext, "用户信息加载失败,请稍后再试");
                        }
                        break;

                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pairs with registerReceiver in initView; the receiver lives exactly as long as this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The order of adding fragments fixes the positions: 0 home, 1 patients, 2 personal centre.
     * mStrMenu, onPageSelected and onClick all rely on this order.
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vp_new_main);
        ArrayList<Fragment> fragments = new ArrayList<>();
        Fragment home = new FragmentHome();
        FragmentMyPatients_new myPatient = new FragmentMyPatients_new();
        Fragment mUserCenter = new Fragment_MyCenter();
        fragments.add(home);
        fragments.add(myPatient);
        fragments.add(mUserCenter);
        // The patients page's add button leads into the same QR-code flow as the title button,
        // with the same statistics event.
        myPatient.setOnAddPatientClickListener(new FragmentMyPatients_new.OnAddPatientClickListenter() {

            @Override
            public void onClick() {
                CommonMethod.umengStatistics(Activity_NewMain.this, "click_qrcode", null);
                checkAuthEnterCode();

            }
        });
        mViewPager.setAdapter(new Adapter_FragmentViewPager(
                getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(this);

    }

    private void initBottomMenu() {
        mLL_home = ((LinearLayout) findViewById(R.id.ll_main_home));
        mLL_patient = ((LinearLayout) findViewById(R.id.ll_main_patient));
        mLL_center = ((LinearLayout) findViewById(R.id.ll_main_center));
        mLL_home.setOnClickListener(this);
        mLL_patient.setOnClickListener(this);
        mLL_center.setOnClickListener(this);
    }

    /**
     * TOUCHMODE_NONE stops the panel from being dragged open over the content, so it opens only
     * through showSecondaryMenu.
     */
    private void initSlidingMenu() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setBackgroundResource(R.color.base_bg);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.5f);
        // With SLIDING_CONTENT, only the activity's content view slides and the window decor stays
        // in place.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        initSecondaryMenu();
    }

    /**
     * Builds the right-hand panel from view_qr_code. CommonField.user must already be set, because
     * its name, avatar and QR URL are read at once.
     */
    private void initSecondaryMenu() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_qr_code, null);
        mTV_name_menu = ((TextView) view.findViewById(R.id.textView1));
        mTV_name_menu.setText(CommonField.user.getRealname());
        mIV_avatar_menu = ((RoundImageView) view.findViewById(R.id.imageView1));
        miv_qr_code = ((ImageView) view.findViewById(R.id.iv_qr_code));
        String UserAvatarPath = CommonMethod.getUserAvatarPath(this);
        String UserQRPath = CommonMethod.getUserQRCodePath(this);

        // Uses the local copy written by loadUserInfo through saveImageToSD when it exists,
        // otherwise loads the remote URL. The QR image below follows the same rule.
        if (new File(UserAvatarPath).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(UserAvatarPath), mIV_avatar_menu);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), mIV_avatar_menu);
        }

        if (new File(UserQRPath).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(UserQRPath), miv_qr_code);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getQr_code(), miv_qr_code);
        }

        ViewGroup.LayoutParams params = miv_qr_code.getLayoutParams();
        // Makes the QR image square with a side of one third of the screen height; for example, a
        // height of 1920 px gives 640 x 640 px.
        params.width = CommonField.windowHeight / 3;
        params.height = params.width;
        miv_qr_code.setLayoutParams(params);

        ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the user id, for example {"user_id":42}, to "share/card", parses the reply
                // into ModelShare and passes its url, title and image to CommonMethod.share.
                new SimpleTextHttpResponse().excute("share/card", String.format("{\"user_id\":%d}", CommonField.user.getUser_id()), new SimpleTextHttpResponse.ISimpleResponseResult() {
                    @Override
                    public void resultSuceess(String result) {
                        ModelShare share = new Gson().fromJson(result, ModelShare.class);
                        CommonMethod.share(Activity_NewMain.this, share.url, share.title, share.img);
                    }
                });

            }
        });


        // Closes the panel on a rightward swipe longer than a third of the screen width. With a
        // width of 1080 the threshold is 360, so a touch down at x=100 and up at x=500 (400 px)
        // closes it. Returning true consumes ACTION_DOWN, which is needed for ACTION_UP to reach
        // this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPosition = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float passLength = event.getX() - downPosition;
                        if (passLength > CommonField.windowWidth / 3.0f) {
                            // Moves the above view back to the content position; onBackPressed
                            // uses the same step to close the panel.
                            mSlidingMenu.mViewAbove.setCurrentItem(1);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        mSlidingMenu.setSecondaryMenu(view);
    }

    /**
     * Stores the display size in pixels in the static CommonField fields, which other code reads
     * as the screen size.
     */
    private void getWindowInfo() {
        WindowManager manager = getWindowManager();
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        CommonField.windowWidth = point.x;
        CommonField.windowHeight = point.y;
    }

    /**
     * Runs loadUserInfo and puts a QR icon at the right of the title that starts
     * checkAuthEnterCode.
     */
    @Override
    protected void initTitle() {
        loadUserInfo();
        setTitleRightImage(R.mipmap.icon_qr, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonMethod.umengStatistics(Activity_NewMain.this, "click_qrcode", null);
                checkAuthEnterCode();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Sets the title from mStrMenu and marks only the icon and text of the chosen tab as selected.
     * Any position above 2 would throw on the array lookup.
     */
    @Override
    public void onPageSelected(int position) {
        setTitleCenterText(mStrMenu[position]);

        if (position == 0) {
            findViewById(R.id.iv_main_home).setSelected(true);
            findViewById(R.id.tv_main_home).setSelected(true);
            findViewById(R.id.iv_main_patient).setSelected(false);
            findViewById(R.id.tv_main_patient).setSelected(false);
            findViewById(R.id.iv_main_center).setSelected(false);
            findViewById(R.id.tv_main_center).setSelected(false);
        } else if (position == 1) {
            findViewById(R.id.iv_main_home).setSelected(false);
            findViewById(R.id.tv_main_home).setSelected(false);
            findViewById(R.id.iv_main_patient).setSelected(true);
            findViewById(R.id.tv_main_patient).setSelected(true);
            findViewById(R.id.iv_main_center).setSelected(false);
            findViewById(R.id.tv_main_center).setSelected(false);
        } else if (position == 2) {
            findViewById(R.id.iv_main_home).setSelected(false);
            findViewById(R.id.tv_main_home).setSelected(false);
            findViewById(R.id.iv_main_patient).setSelected(false);
            findViewById(R.id.tv_main_patient).setSelected(false);
            findViewById(R.id.iv_main_center).setSelected(true);
            findViewById(R.id.tv_main_center).setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps the radio button ids to pager positions 0 to 2, in the same order as the fragments.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb_my_patient:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rb_my_center:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Encrypts {"user_id":N} with 3DES-CBC under a fresh IV and sends it as the "iv" and "code"
     * parameters with route "user/info"; the reply arrives encrypted in the same way.
     */
    private void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("r", "user/info");
        String iv = CommonMethod.getKeyIV();
        String temp = "{\"user_id\":" + CommonField.user.getUser_id() + "}";
        String code = ThreeDESUtil.des3EncodeCBC(iv, temp);
        map.put("iv", iv);
        map.put("code", code);

        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // Error 0 means success; the payload is decrypted with the iv and code that the
                // server returns.
                if (json.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    MyLog.i(result);
                    ModelUser user = new Gson().fromJson(result, ModelUser.class);
                    if (user != null) {
                        // A reply for any id other than the current user is ignored entirely: no
                        // caching, no broadcast and no handler message.
                        if (user.getUser_id() == CommonField.user.getUser_id()) {
                            // The IM token of the current object is copied into the new one,
                            // replacing whatever the reply held.
                            user.setIm_token(CommonField.user.getIm_token());

                            String userAvatarPath = CommonMethod.getUserAvatarPath(Activity_NewMain.this);
                            String userQRPath = CommonMethod.getUserQRCodePath(Activity_NewMain.this);

                            // Downloads the avatar again when its URL has changed or the local
                            // file is missing; the QR code below follows the same rule.
                            if (!CommonField.user.getAvatar().equals(user.getAvatar()) || !new File(userAvatarPath).exists()) {
                                getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit().putString("user_avatar", user.getAvatar()).commit();
                                CommonMethod.saveImageToSD(user.getAvatar(), CommonMethod.getUserAvatarPath(Activity_NewMain.this), Activity_NewMain.this);
                            }
                            if (!user.getQr_code().equals(CommonField.user.getQr_code()) || !new File(userQRPath).exists()) {
                                CommonMethod.saveImageToSD(user.getQr_code(), userQRPath, Activity_NewMain.this);
                                getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit().putString("user_qr_code", user.getQr_code()).commit();
                            }


                            // Keeps the group, joint, title, hospital and certification fields in
                            // the "jiujiugk_shared" preferences. checkAuthEnterCode writes the
                            // same "user_cerit_id" key.
                            getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit().putInt("user_group_id", user.getGroup_id()).putInt("user_is_joint", user.getIs_joint()).putString("job_title", user.getJob_title()).putString("hospital_title", user.getHospital_title()).putInt("is_joint_reviewer", user.getIs_joint_reviewer()).putInt("user_cerit_id", user.getCerti_id()).commit();
                            // Replaced only after the comparisons above, because they read the old
                            // URLs from CommonField.user.
                            CommonField.user = user;


                            // The broadcast makes MainBroadcastReceiver reload the QR image; the
                            // delayed GET_SUCCESS then runs the base-info and auth checks.
                            Intent intent = new Intent("com.mivator.jiujiugk.loaded_userinfo");
                            sendBroadcast(intent);
                            mHandler.sendEmptyMessageDelayed(GET_SUCCESS, 200);

                        }
                    }

                } else {
                    // A non-zero error shows the server's message as a toast.
                    CommonMethod.showToast(Activity_NewMain.this, json.getMsg());
                    MyLog.i(json.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Network failure lets mHandler show the "load failed" toast.
                mHandler.sendEmptyMessage(GET_FAIL);
            }
        });
    }

    /**
     * Tab clicks only change the pager page; the title and tab highlight follow through
     * onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_home:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.ll_main_patient:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ll_main_center:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * An open panel is closed first. Otherwise a second press within 2000 ms exits: a press at
     * t=10000 shows the toast, a press at 11500 (1500 ms later) exits, but a press at 12500 (2500
     * ms later) shows the toast again and resets the time.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isSecondaryMenuShowing()) {
            mSlidingMenu.mViewAbove.setCurrentItem(1);
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - clickFirstTime) < 2000) {
                super.onBackPressed();
            } else {
                clickFirstTime = currentTime;
                Toast.makeText(this, "再按一次退出玖玖骨科", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the sliding panel in step with profile changes made elsewhere, without rebuilding it.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar":
                    String url = intent.getStringExtra("img_url");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(5, 10, 10, 5);
                    // Loads the broadcast "img_url" straight into the panel avatar; the params
                    // built above are not applied to any view.
                    ImageLoader.getInstance().displayImage(url, mIV_avatar_menu);
                    break;
                case "com.mivator.jiujiugk.loaded_userinfo":
                    // Sent by loadUserInfo; reloads the QR image, preferring the cached file as
                    // initSecondaryMenu does.
                    String UserQRPath = CommonMethod.getUserQRCodePath(Activity_NewMain.this);
                    if (new File(UserQRPath).exists()) {
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(UserQRPath), miv_qr_code);
                    } else {
                        ImageLoader.getInstance().displayImage(CommonField.user.getQr_code(), miv_qr_code);
                    }
                    break;
                case "com.mivator.jiujiugk.change_user_name":
                    // Shows whatever name CommonField.user holds when the broadcast arrives, so
                    // the sender must update it first.
                    mTV_name_menu.setText(CommonField.user.getRealname());
                    break;
            }
        }
    }

    /**
     * X position of the last ACTION_DOWN on the panel, read at ACTION_UP to measure the swipe.
     */
    float downPosition = 0f;

    /**
     * [二维码登入，医师认证，通过后，显示二维码。或者二维码登入，医师认证，认证失败，重新认证；二维码登入，审核中，无需认证；二维码登入，通过审核。]
     */
    private void checkAuthEnterCode() {
        // Offline, checkUserAuth decides from the cached state. Online, a state of 1 opens the
        // panel at once; any other state is first refreshed from "certi/return" and stored. A 0
        // message is then posted so checkUserAuth runs on the handler. A JSON error or network
        // failure also posts 0, so the old state is used.
        if (CommonMethod.isNetworkConnections(mContext)) {
            if (CommonField.user.getCerti_id() != 1) {
                String iv = CommonMethod.getKeyIV();
                String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
                Map<String, String> map = new HashMap<>();
                map.put("r", "certi/return");
                map.put("iv", iv);
                map.put("code", code);
                HttpUtil.get(map, new MyTextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        JsonEncode json = CommonMethod.getJsonEncode(responseString);
                        if (json.getError() == 0) {
                            String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                            try {
                                // Reads the "certi" integer from the decrypted reply and stores it
                                // both in memory and in preferences.
                                int state = new JSONObject(result).getInt("certi");
                                CommonField.user.setCerti_id(state);
                                getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit().putInt("user_cerit_id", state).commit();
                                mHandler.sendEmptyMessage(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(0);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        mHandler.sendEmptyMessage(0);
                    }
                });
            } else {
                mSlidingMenu.showSecondaryMenu();

            }
        } else {
            checkUserAuth();
        }
    }

    /**
     * Chooses by certification state: 0 offers a dialog to start certification, 1 opens the QR
     * panel, 2 offers to certify again, and 3 only reports that review is pending. Any other value
     * does nothing.
     */
    private void checkUserAuth() {
        String title = "医师认证";
        String strmsg = "";
        if (CommonField.user.getCerti_id() == 0) {
            strmsg = "通过医师认证后，才可查看个人专属二维码";
            MyDialog dialog = CommonMethod.getAlertDialog(mContext, title, strmsg, "去认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mContext.startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The animation style is set on the window before show so the dialog opens with it.
            dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
            dialog.show();
        } else if (CommonField.user.getCerti_id() == 1) {
            mSlidingMenu.showSecondaryMenu();
        } else if (CommonField.user.getCerti_id() == 2) {
            strmsg = "您未通过医师认证，通过认证后才可查看个人专属二维码";

            MyDialog dialog = CommonMethod.getAlertDialog(mContext, title, strmsg, "重新认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mContext.startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
            dialog.show();
        } else if (CommonField.user.getCerti_id() == 3) {
            strmsg = "您的医师资质正在认证中，请等待审核通过后，才可查看个人专属二维码";

            MyDialog dialog = CommonMethod.getAlertDialog(mContext, title, strmsg, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
            dialog.show();
        }

    }

    /**
     * 加载首页推荐文章
     */
    private void loadHomeRecommendImg() {
        // Requests route "home/return" with the same 3DES-CBC iv/code scheme and stores the
        // returned recommendation items.
        String iv = CommonMethod.getKeyIV();
        // The %d is inside quotes, so the id goes as a JSON string, for example {"user_id":"42"},
        // unlike the numeric form used in loadUserInfo.
        String code = String.format("{\"user_id\":\"%d\"}", CommonField.user.getUser_id());
        Map<String, String> map = new HashMap<>();

        map.put("r", "home/return");
        map.put("iv", iv);
        map.put("code", ThreeDESUtil.des3EncodeCBC(iv, code));
        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                if (json.getError() == 0) {

                    String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    Log.d("test", result);
                    ModelListHomeRecommend listHomeRecommend = new Gson().fromJson(result, ModelListHomeRecommend.class);
                    // Skipped when parsing gives null or no "items" key. Otherwise
                    // handleNewRecommend gets the list first, then deleteSdCordImg runs.
                    if (listHomeRecommend != null && listHomeRecommend.getItems() != null) {
                        SqliteHomeUtil.handleNewRecommend(mContext,listHomeRecommend.getItems());
                        SqliteHomeUtil.deleteSdCordImg(mContext);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is ignored; nothing is shown to the user.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Gson target for a reply of the form {"items":[...]}; the field name must match the JSON key
     * "items" for the list to be filled.
     */
    private class ModelListHomeRecommend {
        private ArrayList<ModelHomeRecommend> items;

        public ArrayList<ModelHomeRecommend> getItems() {
            return items;
        }

        public void setItems(ArrayList<ModelHomeRecommend> items) {
            this.items = items;
        }
    }
}
