/*
 * Shows a free-call screen between the current user and another person, runs a looping attention
 * animation, and places the call when the button is tapped. The callee's avatar, name and id
 * arrive as intent extras, while the caller's avatar and name come from CommonField.user. Setup
 * waits for the first window focus, so icon sizes are measured by then. startAnimation then drives
 * a cycle: the phone icon wiggles, the arrow frames play, both avatars wiggle, a line shows for
 * two seconds, and the cycle restarts. The two rotation listeners step through the shared state
 * held in mCount and mCurrentMoveView.
 */
package com.mivator.jiujiugk.ui.common;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;

/**
 * <p>描述：免费电话</p>
 */

public class ActivityCallPhone extends BaseActivity implements View.OnClickListener {

    public static final String TOUSERAVATAR = "img_url";
    public static final String TOUSERNAME = "name";
    public static final String TOUSERID = "id";
    private int mCallToUserid;
    private String mCallToUserAvatar;
    private String mCallToUserName;
    private AnimationDrawable mAnimArrow;
    private ImageView miv_arrow;
    private View mv_line;
    /**
     * Counts completed mra swings in the current phase; reaching 5 ends the phase.
     */
    private int mCount = 0;
    /**
     * Rotation swings between +10 and -10 degrees with each leg lasting 60 ms, so one
     * back-and-forth takes 120 ms.
     */
    private static final float DEGREE_0 = 10;
    private static final float DEGREE_1 = -DEGREE_0;
    private static final int ANIMATION_DURATION = 60;
    private ImageView miv_patient;
    private ImageView miv_user;
    private TextView mtv_userName, mtv_patientName;
    /**
     * Animation phase: 0 wiggles the phone icon, and 1 wiggles both avatars.
     */
    private int mCurrentMoveView = 0;
    /**
     * Total length in ms of one pass of the arrow frame animation, summed in initView and used to
     * delay the avatar phase until the arrow has played.
     */
    private int mArrowAnimDuration;
    private boolean mViewInited = false;

    @Override
    protected void initTitle() {
        setTitleCenterText("免费电话");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_phone);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views are measured only once the window has focus, and the flag stops later focus
        // changes from re-running setup and starting a second animation loop.
        if (hasFocus && !mViewInited) {
            mViewInited = true;
            initView();
        }
    }

    private void initView() {
        mCallToUserAvatar = getIntent().getStringExtra(TOUSERAVATAR);
        mCallToUserName = getIntent().getStringExtra(TOUSERNAME);
        // -1 marks a missing callee id, which onClick refuses to dial.
        mCallToUserid = getIntent().getIntExtra(TOUSERID, -1);
        ImageView iv_phone = (ImageView) findViewById(R.id.iv_phone);
        mtv_userName = (TextView) findViewById(R.id.tv_user_name);
        mtv_patientName = (TextView) findViewById(R.id.tv_patient_name);
        miv_user = (ImageView) findViewById(R.id.iv_user);
        miv_patient = (ImageView) findViewById(R.id.iv_patient);
        GlideImageLoader.getInstance().displayCircleImage(mContext, mCallToUserAvatar, miv_patient);
        mtv_patientName.setText(mCallToUserName);
        GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), miv_user);
        mtv_userName.setText(CommonField.user.getRealname());
        miv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        mAnimArrow = (AnimationDrawable) miv_arrow.getBackground();
        mv_line = findViewById(R.id.v_line);
        mv_line.setVisibility(View.INVISIBLE);
        for (int i = 0; i < mAnimArrow.getNumberOfFrames(); i++) {
            mArrowAnimDuration += mAnimArrow.getDuration(i);
        }
        findViewById(R.id.btn_call_phone).setOnClickListener(this);
        startAnimation(iv_phone);
    }

    private void startAnimation(final View v) {
        final float iconHeight = v.getMeasuredHeight();
        final float iconWidth = v.getMeasuredWidth();
        // The pivot is the icon centre, so a 96x96 icon rotates about (48, 48); this is why
        // measured sizes are needed.
        final RotateAnimation mra = new RotateAnimation(DEGREE_0, DEGREE_1, iconWidth / 2.0f, iconHeight / 2.0f);
        final RotateAnimation mrb = new RotateAnimation(DEGREE_1, DEGREE_0, iconWidth / 2.0f, iconHeight / 2.0f);
        mra.setDuration(ANIMATION_DURATION);
        mrb.setDuration(ANIMATION_DURATION);
        mra.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mCount++;
                mra.reset();
                // In phase 0 each mra end starts mrb, whose end restarts mra, so the icon swings
                // back and forth five times before the arrow runs.
                if (mCurrentMoveView == 0) {
                    if (mCount < 5) {
                        v.startAnimation(mrb);
                    } else {
                        mCurrentMoveView++;
                        mCount = 0;
                        // Clearing and reloading the background replaces mAnimArrow with the newly
                        // loaded drawable before start is called on it.
                        miv_arrow.setBackgroundDrawable(null);
                        miv_arrow.setBackgroundResource(R.drawable.anim_call_phone);
                        mAnimArrow = (AnimationDrawable) miv_arrow.getBackground();
                        mAnimArrow.start();
                        // After the arrow's full duration, the avatar phase begins with mra on the
                        // user avatar.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                miv_user.startAnimation(mra);
                            }
                        }, mArrowAnimDuration);
                    }
                } else if (mCurrentMoveView == 1) {
                    if (mCount < 5) {
                        miv_user.startAnimation(mrb);
                        miv_patient.startAnimation(mrb);
                    } else {
                        // After five avatar swings the line is shown for 2000 ms, then hidden as
                        // the phone-icon phase starts again, so the cycle never stops on its own.
                        mCurrentMoveView = 0;
                        mCount = 0;
                        mv_line.setVisibility(View.VISIBLE);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mv_line.setVisibility(View.INVISIBLE);
                                v.startAnimation(mra);
                            }
                        }, 2000);
                    }
                }

            }
        });
        mrb.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // mrb only bounces back to mra for whichever phase is active; counting happens
                // when mra ends.
                mrb.reset();
                if (mCurrentMoveView == 0) {
                    v.startAnimation(mra);
                } else if (mCurrentMoveView == 1) {
                    miv_user.startAnimation(mra);
                    miv_patient.startAnimation(mra);
                }

            }
        });
        v.startAnimation(mra);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Errors while dialing are caught and reported with a toast instead of escaping the click
        // handler.
        try {
            if (id == R.id.btn_call_phone) {
                // Both -1 (no extra) and 0 are treated as a missing callee.
                if (mCallToUserid == -1 || mCallToUserid == 0) {
                    CommonMethod.showToast(mContext, "获取接听方信息失败，请返回重试");
                } else {
                    CommonMethod.call(mContext, mCallToUserid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonMethod.showToast(mContext, "拨打电话失败，请稍后重试");
        }

    }
}
