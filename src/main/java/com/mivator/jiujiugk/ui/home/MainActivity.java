package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.ui.common.ActivityPublish;
import com.mivator.jiujiugk.ui.home.patientCenter.FragmentPatientCenter;

/**
 * 主界面：底部四个标签（首页、患者、工作站、我的）与中间的发布按钮，选中的标签页显示在上方的
 * fl_main_content 中（每页只建一次，切换时隐藏其它页）
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentHome mHome;
    private FragmentPatientCenter mPatientCenter;
    private FragmentProfessionStation mStation;
    private FragmentMyCenter mMyCenter;
    private Fragment mCurrent;

    private long mFirstBackTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // consultations and messages: Rong IM for the signed-in user
        if (CommonField.user != null) {
            IMUtils.initRongIM(getApplicationContext());
        }
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_main);
        group.setOnCheckedChangeListener(this);
        findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish menu opens over the main screen; its close button sits where this one is.
                startActivity(new Intent(MainActivity.this, ActivityPublish.class));
                overridePendingTransition(0, 0);
            }
        });
        ((RadioButton) findViewById(R.id.rb_home)).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home menus' unread badges follow the counts kept in CommonField.
        if (mHome != null) {
            mHome.setUnreadNumSystem();
            mHome.setUnreadNumDoctor();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment target;
        if (checkedId == R.id.rb_patient) {
            if (mPatientCenter == null) {
                mPatientCenter = new FragmentPatientCenter();
            }
            target = mPatientCenter;
        } else if (checkedId == R.id.rb_station) {
            if (mStation == null) {
                mStation = new FragmentProfessionStation();
            }
            target = mStation;
        } else if (checkedId == R.id.rb_my_center) {
            if (mMyCenter == null) {
                mMyCenter = new FragmentMyCenter();
            }
            target = mMyCenter;
        } else {
            if (mHome == null) {
                mHome = new FragmentHome();
            }
            target = mHome;
        }
        showTab(target);
    }

    private void showTab(Fragment target) {
        if (target == mCurrent) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            transaction.hide(mCurrent);
        }
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.fl_main_content, target);
        }
        transaction.commitAllowingStateLoss();
        mCurrent = target;
    }

    /**
     * 有会诊任务时显示患者页顶部的会诊列表
     */
    public void showPatientChatFragment() {
        if (mPatientCenter != null) {
            mPatientCenter.showPatientChatFragment();
        }
    }

    /**
     * 首页活动弹框显示时隐藏首页的小广告图（首页标签页的 iv_adv），弹框关闭后再显示
     */
    public void hideHomeSmallAdvView() {
        View adv = findViewById(R.id.iv_adv);
        if (adv != null) {
            adv.setVisibility(View.INVISIBLE);
        }
    }

    public void showHomeSmallAdvView() {
        View adv = findViewById(R.id.iv_adv);
        if (adv != null) {
            adv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否使用下发的新图标（图标设置中的 shared_show_new_icon）
     */
    public static boolean isShowNewIcon(Context context) {
        return SPUtils.getIconsSP(context).getBoolean(context.getString(R.string.shared_show_new_icon), false);
    }

    /**
     * 2 秒内按两次返回键才退出
     */
    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - mFirstBackTime < 2000) {
            super.onBackPressed();
        } else {
            mFirstBackTime = now;
            Toast.makeText(this, "再按一次退出玖玖骨科", Toast.LENGTH_SHORT).show();
        }
    }
}
