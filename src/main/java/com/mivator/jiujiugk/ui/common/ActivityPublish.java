/*
 * Overlay screen showing one FragmentPublish page in a ViewPager with a circle indicator, over a
 * translucent status bar where supported. On open the close icon turns from 0 to 45 degrees;
 * closing by tapping the backdrop, tapping the icon or pressing Back fades the backdrop out and
 * turns the icon back, and the activity finishes only when that turn ends. The close button's
 * background takes a stored "#..." color when MainActivity.isShowNewIcon allows it.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.widget.CirclePageIndicator;

import java.util.ArrayList;

public class ActivityPublish extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
    }

    private void initView() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_publish);
        CirclePageIndicator viewPagerIndicator = (CirclePageIndicator) findViewById(R.id.vpi_publish);
        FragmentPublish fragmentPublish = new FragmentPublish();
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(fragmentPublish);
        AdapterFragmentViewPager adapter = new AdapterFragmentViewPager(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // The indicator is bound to the pager starting at page 0, the single fragment in the list.
        viewPagerIndicator.setViewPager(viewPager, 0);
        // The backdrop is clickable, so a tap anywhere outside the content also closes the screen.
        findViewById(R.id.rl_publish).setOnClickListener(this);

        ImageView mivClose = (ImageView) findViewById(R.id.iv_close);
        mivClose.setOnClickListener(this);

        // Opening turns the icon 0→45 degrees over 200 ms; closeActivity reverses this from 45
        // back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mivClose, "rotation", 0, 45);
        animator.setDuration(200);
        animator.start();
        SharedPreferences aSP = SPUtils.getIconsSP(this);
        String colorStr = aSP.getString(getString(R.string.shared_publish_color), "");
        // Requiring a leading '#' filters out empty or plain-text values; Color.parseColor still
        // throws IllegalArgumentException on a malformed string such as "#12".
        if (MainActivity.isShowNewIcon(this)&&!TextUtils.isEmpty(colorStr)&&colorStr.startsWith("#")) {
            int color = Color.parseColor(colorStr);
            // The cast requires the iv_close background to be a GradientDrawable, such as a shape
            // drawable; any other background type throws ClassCastException here.
            GradientDrawable drawLlPublish = (GradientDrawable) mivClose.getBackground();
            drawLlPublish.setColor(color);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_publish || v.getId() == R.id.iv_close) {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        // Fade and rotation both run 400 ms, so the backdrop and icon finish their exit together.
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(findViewById(R.id.rl_publish), "alpha", 1, 0);
        animator0.setDuration(400);
        animator0.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(findViewById(R.id.iv_close), "rotation", 45, 0);
        animator1.setDuration(400);
        animator1.start();

        // Attached after start(), which still catches onAnimationEnd because that only fires once
        // the 400 ms run completes.
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Finishing here rather than straight away lets the fade and rotation play out
                // before the activity closes.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
