/*
 * Runs the launch screen: it restores a saved API domain, sends users who are not signed in to
 * login, and otherwise fetches a boot page image. If the image loads, a background Runnable posts
 * an event each second through EventBus and onHandlerMessage counts down on the main thread,
 * opening the main screen at zero. Every failure, the skip label and the finished countdown go
 * through launchFinish, which stops the timer, opens MainActivity and finishes. Tapping the image
 * opens its link page over the main screen.
 */
package com.mivator.jiujiugk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.home.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLaunchPage extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    private ImageView mivLaunch;
    private TextView mtvTimeLeft;

    /**
     * Counts down on the main thread from 3; with ticks at about 1, 2, 3 and 4 seconds the label
     * shows 3, 2 and 1, and the fourth tick finishes.
     */
    private int timeLeft = 3;

    private MyTimerThread mTimerThread;

    private ModelImg modelImg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch flagged as brought to front means the task is already running, so this screen
        // closes at once instead of restarting the flow.
        if (0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
        } else {
            setContentView(R.layout.activity_launch_page);
            if(Build.VERSION.SDK_INT >= 19){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            mContext = this;
            // The API address saved under shared_domain_name wins over the built-in one.
            String domainName = SPUtils.getSP(this).getString(getString(R.string.shared_domain_name), "");
            if (!TextUtils.isEmpty(domainName)) {
                CommonField.BaseDomainName = domainName;
            }
            // checkLogin runs before EventBus registration; timer events only start later, after
            // the image loads, so none are missed.
            checkLogin();
            // Registration is required for onHandlerMessage to receive the timer's events;
            // onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the loop here keeps the background thread from posting events after the
        // activity is destroyed.
        if (mTimerThread != null) {
            mTimerThread.set_run(false);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the events posted from the timer thread on the main thread, where
     * the views may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandlerMessage(ModelMyMsg msg) {
        switch (msg.what) {
            case 0:
                if (timeLeft == 0) {
                    launchFinish();
                } else {
                    mtvTimeLeft.setText(timeLeft + "  跳过");
                    timeLeft--;
                }
                break;
        }
    }

    /**
     * CommonField.user is the global session user; when it is null the login screen replaces this
     * one and no boot image is requested.
     */
    private void checkLogin() {
        if(CommonField.user == null) {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
        } else {
            initView();
            loadData();
        }
    }

    private void initView() {
        mivLaunch = (ImageView)findViewById(R.id.iv_launch);
        mtvTimeLeft = (TextView)findViewById(R.id.tv_time_left);

        mtvTimeLeft.setOnClickListener(this);
        mivLaunch.setOnClickListener(this);
    }

    /**
     * Without a network connection the image step is skipped and the main screen opens at once.
     */
    private void loadData() {
        if (CommonMethod.isNetworkConnections(this)) {
            new SimpleTextRequest().execute("bootpage/return", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    launchFinish();
                }

                @Override
                public void onResultSuccess(String result) {
                    // An empty body or one Gson cannot parse leaves modelImg null and goes
                    // straight to the main screen.
                    if (!TextUtils.isEmpty(result) ) {
                        try {
                            modelImg = new Gson().fromJson(result, ModelImg.class);
                        } catch (JsonParseException e) {
                            modelImg = null;
                        }
                        if (modelImg != null) {
                            // The check skips loading into a screen that is already closing, for
                            // example after the user left during the request.
                            if (!ActivityLaunchPage.this.isFinishing()) {
                                Glide.with(mContext).load(modelImg.img_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        mivLaunch.setImageBitmap(resource);
                                        mtvTimeLeft.setVisibility(View.VISIBLE);
                                        // The countdown starts only once the image is ready, so
                                        // the user sees the full count with the image shown.
                                        mTimerThread = new MyTimerThread();
                                        new Thread(mTimerThread).start();

                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        launchFinish();
                                    }
                                });
                            }
                        } else {
                            launchFinish();
                        }
                    } else {
                        launchFinish();
                    }
                }
            });
        } else {
            launchFinish();
        }
    }

    /**
     * Asks the server for the current API domain and always ends by calling checkLogin, whether
     * the request succeeds, fails or has no network.
     */
    private void getDomainName() {
        if (CommonMethod.isNetworkConnections(mContext)) {
            new SimpleTextRequest().execute("three_Six_Domain/domain_name", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    CommonField.BaseDomainName = "https://app.default.example";
                    checkLogin();
                }

                @Override
                public void onResultSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String currentDomainName = json.getString("domain_name");
                        // A new domain is stored both globally and in preferences, so onCreate
                        // picks it up on the next launch; an empty or unchanged value leaves both
                        // untouched.
                        if (!TextUtils.isEmpty(currentDomainName) && !CommonField.BaseDomainName.equals(currentDomainName)) {
                            CommonField.BaseDomainName = currentDomainName;
                            SPUtils.getSP(mContext).edit().putString(getString(R.string.shared_domain_name), currentDomainName).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonField.BaseDomainName = "https://app.default.example";
                    }
                    checkLogin();
                }
            });
        } else {
            checkLogin();
        }
    }

    /**
     * Event type carried by EventBus from the timer thread; what is 0 for a countdown tick.
     */
    private class ModelMyMsg {
        int what;

        public ModelMyMsg(int what) {
            this.what = what;
        }
    }

    @Override
    public void onClick(View v) {
        // The image is tappable only when the boot response gave a non-empty src_url; otherwise
        // the tap does nothing.
        if (v.getId() == R.id.iv_launch) {
            if (modelImg != null  && !TextUtils.isEmpty(modelImg.src_url)) {
                if (mTimerThread != null) {
                    mTimerThread.set_run(false);
                }
                // MainActivity starts first so the web page opens on top of it and going back
                // lands on the main screen.
                startActivity(new Intent(mContext, MainActivity.class));
                ActivityWebView.startActivityWebView(mContext, modelImg.src_url);
                finish();
            }
        } else if (v.getId() == R.id.tv_time_left) {
            launchFinish();
        }
    }

    /**
     * Shared exit for the timeout, skip label, load failures and missing data.
     */
    private void launchFinish() {
        if (mTimerThread != null) {
            mTimerThread.set_run(false);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Posts a tick event about once a second until set_run(false) is called; an interrupt only
     * logs and the loop continues.
     */
    private class MyTimerThread implements Runnable {
        /**
         * volatile lets the main thread's set_run(false) be seen by the loop on the timer thread.
         */
        private volatile boolean _run = true;

        public void set_run(boolean _run) {
            this._run = _run;
        }

        @Override
        public void run() {
            // The flag is checked only between sleeps, so a tick can still be posted up to a
            // second after the flag is cleared.
            while (_run) {
                try {
                    Thread.sleep(1000);
                    EventBus.getDefault().post(new ModelMyMsg(0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gson target for the boot page response: img_url is the image shown and src_url the page
     * opened when it is tapped.
     */
    private class ModelImg {
        int id;
        String img_url;
        String src_url;
    }
}
