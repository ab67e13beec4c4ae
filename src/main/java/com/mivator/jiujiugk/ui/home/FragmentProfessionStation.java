/*
 * Drives a profession-station screen: a header with the user's avatar, name and an optional
 * background image, a three-column menu grid filtered by a stored preference, and a points score
 * with a daily sign-in. onCreate registers a receiver that refreshes the name and avatar until
 * onDestroy unregisters it. onCreateView builds the views through initView, which fills the menu
 * and fires loadCurrentScore and then checkSignIn. signIn measures the points it gained against
 * the mCurScore baseline left by loadCurrentScore. The "more" button opens the option screen with
 * request code 12, and its result rebuilds the menu through setMenu.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelStationOption;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CommonRecyclerViewAdapter;
import com.mivator.jiujiugk.common.ConstantValue;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseFragment;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;
import com.mivator.jiujiugk.widget.WaveView;
import com.mivator.jiujiugk.widget.overscroll.OverScrollDelegate;
import com.mivator.jiujiugk.widget.overscroll.OverScrollScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfessionStation extends BaseFragment implements View.OnClickListener {

    /**
     * Option type per menu slot, matched by index in setMenu; it must have at least as many
     * entries as CommonField.PROSTATION_MENU_IDS, or setMenu fails with an index error.
     */
    private static final int[] PROSTATIONI_MENU_TYPE = new int[]{9, 6, 21, 4, 2, 14, 22};


    private ImageView mivAvatar, mivTop;
    private TextView mtvUserName, mtvCurrentScore, mtvQiandaoState, mtvQiandaoScore;
    private LinearLayout mllSignIn;
    /**
     * Set by checkSignIn and signIn from the server's answer; onClick reads it to choose between
     * sending a sign-in and showing the "already signed" toast.
     */
    private boolean mHasSignIn;
    /**
     * Score baseline: signIn shows the gain as the new total minus this value, then stores the new
     * total here.
     */
    private int mCurScore;
    private Context mContext;
    private WaveView waveView;
    /**
     * Kept so a URL passed to setTopBg before the view exists is still applied when initView runs.
     */
    private String mTopBgUrl;
    private StationBroadcastReceiver mReceiver;
    private AppCompatImageButton mBtnQiandao;
    private ArrayList<ModelStationOption> mFunctions;
    private CommonRecyclerViewAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole fragment, not just its view.
        mReceiver = new StationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivator.jiujiugk.change_user_name");
        intentFilter.addAction("com.mivator.jiujiugk.change_avatar");
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_profession_station, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Reset on each view build; checkSignIn sets the real state once the server answers.
        mHasSignIn = false;
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_profession);
        rv.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mFunctions = new ArrayList<>();
        // The adapter keeps this same list, so setMenu clears and refills mFunctions in place
        // instead of replacing it.
        mAdapter = new CommonRecyclerViewAdapter(mContext, mFunctions, R.layout.item_professtion_menu, 11);
        rv.setAdapter(mAdapter);
        mivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        view.findViewById(R.id.ll_more).setOnClickListener(this);
        rv.addItemDecoration(new RecyclerViewDecoration(1,
                CommonMethod.getColor(mContext, R.color.color_line), 2));
        mtvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        if (CommonField.user != null) {
            mtvUserName.setText(CommonField.user.getRealname() + " 职业站");
        }
        mtvCurrentScore = (TextView) view.findViewById(R.id.tv_current_score);
        mivTop = (ImageView) view.findViewById(R.id.iv_top_bg);
        // Applies a background URL stored earlier by setTopBg; with no URL, the layout's own image
        // stays.
        if (!TextUtils.isEmpty(mTopBgUrl)) {
            GlideImageLoader.getInstance().displayImage(mContext, mTopBgUrl, R.mipmap.pic_profession_station, mivTop);
        }
        mllSignIn = (LinearLayout) view.findViewById(R.id.ll_qiandao);
        mllSignIn.setOnClickListener(this);
        mBtnQiandao = (AppCompatImageButton) view.findViewById(R.id.btn_qiandao);
        mtvQiandaoState = (TextView) view.findViewById(R.id.tv_qiandao_state);
        mtvQiandaoScore = (TextView) view.findViewById(R.id.tv_sign_in_result);
        // Hidden until checkSignIn parses the server's state, so the user cannot tap sign-in
        // before it is known.
        mllSignIn.setVisibility(View.GONE);
        waveView = (WaveView) view.findViewById(R.id.waveView);
        waveView.setWaveHeight(50);
        CommonMethod.showUserAvatar(mContext, mivAvatar);

        // On API 23 and up, the title bar gets a top margin equal to the status-bar height.
        if (Build.VERSION.SDK_INT >= 23) {
            View titleView = view.findViewById(R.id.tb_patient);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = CommonMethod.getStatusBarHeight(getContext());
            titleView.setLayoutParams(layoutParams);
        }

        setMenu();
        setOverScrollView(view);

        // Both requests are asynchronous; loadCurrentScore sets mCurScore first, and signIn later
        // uses it as its baseline.
        loadCurrentScore();
        checkSignIn();
    }

    /**
     * Builds the menu from the fixed id, title, image and type arrays, keeping only entries whose
     * id is listed in the "station_option" preference. Items follow the order of
     * PROSTATION_MENU_IDS, not the order in the preference. With the default "0,1,2,3,4,5,6",
     * every id from 0 to 6 is kept. It does nothing before initView has created the list and the
     * adapter.
     */
    public void setMenu() {
        if (mFunctions != null && mAdapter != null) {
            ArrayList<ModelStationOption> functions = new ArrayList<>();
            // Each comma-separated entry must parse as an integer, or Integer.parseInt throws.
            String[] optionIds = SPUtils.getSP(mContext).getString("station_option", "0,1,2,3,4,5,6").split(",");
            int[] optionCodes = CommonField.PROSTATION_MENU_IDS;
            int[] menuImgs = ConstantValue.PROSTATION_MENU_IMGS;
            String[] labels = ConstantValue.PROSTATION_MENU_TITLES;
            for (int i = 0; i < optionCodes.length; i++) {
                ModelStationOption function = new ModelStationOption();
                function.setId(optionCodes[i]);
                function.setTitle(labels[i]);
                function.setImgId(menuImgs[i]);
                function.setOption_type(PROSTATIONI_MENU_TYPE[i]);
                function.setState(0);
                // The break adds a function at most once, even when its id is listed twice in the
                // preference.
                for (String strId : optionIds) {
                    if (function.getId() == Integer.parseInt(strId)) {
                        functions.add(function);
                        break;
                    }
                }
            }
            // When no id matches, the previous menu stays on screen rather than becoming empty.
            if (functions.size() > 0) {
                mFunctions.clear();
                mFunctions.addAll(functions);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Links the pull distance of the over-scroll view to the wave height, which initView sets to
     * 50.
     */
    private void setOverScrollView(View view) {
        OverScrollScrollView overScrollScrollView = (OverScrollScrollView) view.findViewById(R.id.os_pro_sta);
        overScrollScrollView.setOnOverScrollListener(new OverScrollDelegate.OnOverScrollListener() {
            @Override
            public void onOverScroll(float offsetY) {
                // Pulling the other way lowers the wave from 50: offsetY -200 gives 50 - 20 = 30,
                // and -600 gives -10, which is clamped to 0. Offsets from 0 to 50 leave the height
                // unchanged.
                if (offsetY < 0) {
                    float t = offsetY / 10 + 50;
                    if (t >= 0) {
                        waveView.setWaveHeight(t);
                    } else if (t < 0) {
                        waveView.setWaveHeight(0);
                    }
                } else if (offsetY > 50) {
                    // This simplifies to 100 - 2500 / offsetY: offsetY 100 gives 75, and 500 gives
                    // 95, so the height rises from 50 toward 100 as the pull grows.
                    float t = 50 - 50 / offsetY * 50 + 50;
                    waveView.setWaveHeight(t);
                }
            }

            @Override
            public void onPullCancel(float cancelOffsetY) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 matches the startActivityForResult call in onClick, so returning from
        // the option screen reloads the menu from the preference it may have changed.
        if (requestCode == 12) {
            setMenu();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more:
                startActivityForResult(new Intent(mContext, ActivityProfessionStationOption.class), 12);
                break;
            case R.id.ll_qiandao://签到
                if (!mHasSignIn) {
                    signIn();
                } else {
                    CommonMethod.showToast(mContext, "已签到");
                }
                break;

        }
    }

    /**
     * 请求积分
     */
    @OnNetworkConnected
    private void loadCurrentScore() {
        // Reset first, so a failed request leaves the baseline at 0, and a later sign-in then
        // shows the whole returned total as the gain.
        mCurScore = 0;
        new SimpleTextRequest().execute("jfgoods/current", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "integral" or "text" key throws JSONException, which the catch
                    // below turns into the failure message.
                    String score = jsonObject.getString("integral");
                    String address = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(address)) {
                        // The "text" value is cached in preferences under "receipt_address" only
                        // when it is non-empty, so an empty reply keeps the earlier address.
                        SPUtils.getSP(mContext).edit().putString("receipt_address", address).apply();
                    }
                    mCurScore = Integer.decode(score);
                    // A large size for the number; both failure paths switch to 14 so the longer
                    // message fits.
                    mtvCurrentScore.setTextSize(28);
                    mtvCurrentScore.setText(score);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCurScore = 0;
                    mtvCurrentScore.setTextSize(14);
                    mtvCurrentScore.setText("获取积分信息失败");
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mtvCurrentScore.setTextSize(14);
                mtvCurrentScore.setText("获取积分信息失败");
            }
        });
    }

    @OnNetworkConnected
    private void checkSignIn() {
        new SimpleTextRequest().execute("jfgoods/sign", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int isSign = jsonObject.getInt("sign");
                    // A "sign" of 0 means not yet signed in today; any other value counts as
                    // signed in and disables the button.
                    if (isSign == 0) {
                        mBtnQiandao.setEnabled(true);
                        mtvQiandaoState.setText("签到");
                        mHasSignIn = false;
                    } else {
                        mBtnQiandao.setEnabled(false);
                        mtvQiandaoState.setText("已签到");
                        mHasSignIn = true;
                    }
                    // The sign-in row appears only after a successful parse; on a JSON error it
                    // stays hidden.
                    mllSignIn.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 签到
     */
    private void signIn() {
        // The progress dialog is dismissed on every path: no network, failure, success and parse
        // error.
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, "处理中...");
        progress.show();
        // Unlike the two methods marked @OnNetworkConnected, this one checks the connection itself
        // and shows a toast when it is offline.
        if (CommonMethod.isNetworkConnections(mContext)) {
            new SimpleTextRequest().execute("jfgoods/whatsign", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String data) {
                    try {
                        // Dismissed before parsing, so a JSONException still closes the dialog.
                        progress.dismiss();
                        JSONObject jsonObject = new JSONObject(data);
                        int isSign = jsonObject.getInt("sign");
                        if (isSign == 0) {
                            mBtnQiandao.setEnabled(true);
                            mtvQiandaoState.setText("签到");
                            CommonMethod.showToast(mContext, "签到失败");
                            mHasSignIn = false;
                        } else {
                            mHasSignIn = true;
                            mBtnQiandao.setEnabled(false);
                            mtvQiandaoState.setText("已签到");

                            String score = jsonObject.getString("integral");
                            mtvCurrentScore.setText(score);
                            int newScore = Integer.decode(score);
                            // The gain comes from the returned total minus the baseline: mCurScore
                            // 120 and an "integral" of 125 show "+5", and 125 becomes the new
                            // baseline.
                            mtvQiandaoScore.setText("+" + (newScore - mCurScore));
                            mCurScore = newScore;
                            mtvQiandaoScore.setVisibility(View.VISIBLE);
                            // The gain label floats up with the animation, and the listener hides
                            // it again when the animation ends.
                            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.move_to_top_disappear);
                            mtvQiandaoScore.startAnimation(operatingAnim);
                            operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mtvQiandaoScore.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse error, the label goes back to "签到", and mHasSignIn keeps
                        // its old value, so a later tap can try again.
                        mtvQiandaoState.setText("签到");
                        CommonMethod.showToast(mContext, "签到失败");
                    }
                }

                @Override
                public void onResultFail(ModelJsonEncode modelJsonEncode) {
                    CommonMethod.showToast(mContext, "签到失败");
                    progress.dismiss();
                }
            });
        } else {
            progress.dismiss();
            CommonMethod.showToast(mContext, "请检查网络连接");
        }
    }

    /**
     * Stores the URL for initView and, if the view already exists, loads it at once; an empty or
     * null URL loads the built-in station image, which is also the placeholder.
     */
    public void setTopBg(String imgUrl) {
        mTopBgUrl = imgUrl;
        if (mivTop != null) {
            if (!TextUtils.isEmpty(imgUrl)) {
                GlideImageLoader.getInstance().displayImage(mContext, imgUrl, R.mipmap.pic_profession_station, mivTop);
            } else {
                GlideImageLoader.getInstance().displayImage(mContext, Integer.valueOf(R.mipmap.pic_profession_station), R.mipmap.pic_profession_station, mivTop);
            }
        }
    }

    /**
     * Handles the two actions registered in onCreate: a name change rewrites the title from
     * CommonField.user, and an avatar change reloads the avatar image.
     */
    private class StationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_user_name":
                    mtvUserName.setText(CommonField.user.getRealname() + " 职业站");
                    break;
                case "com.mivator.jiujiugk.change_avatar":
                    CommonMethod.showUserAvatar(mContext, mivAvatar);
                    break;
            }
        }
    }
}
