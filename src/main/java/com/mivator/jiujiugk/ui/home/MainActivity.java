package com.mivator.jiujiugk.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mivator.jiujiugk.R;

/**
 * 主界面：底部四个标签（首页、患者、工作站、我的），选中的标签页显示在上方的 fl_main_content 中
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // consultations and messages: Rong IM for the signed-in user
        if (com.mivator.jiujiugk.common.CommonField.user != null) {
            com.mivator.jiujiugk.common.IMUtils.initRongIM(getApplicationContext());
        }
        // patients
        ((android.widget.RadioGroup) findViewById(R.id.rg_main)).setOnCheckedChangeListener(
                new android.widget.RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                        showPatientTab(checkedId == R.id.rb_patient);
                    }
                });
    }

    // patients
    private com.mivator.jiujiugk.ui.home.patientCenter.FragmentPatientCenter mPatientCenter;

    /**
     * 患者标签：选中时显示患者页（只建一次），选中其它标签时隐藏它
     */
    private void showPatientTab(boolean show) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (show && mPatientCenter == null) {
            mPatientCenter = new com.mivator.jiujiugk.ui.home.patientCenter.FragmentPatientCenter();
            transaction.add(R.id.fl_main_content, mPatientCenter);
        } else if (mPatientCenter != null) {
            if (show) {
                transaction.show(mPatientCenter);
            } else {
                transaction.hide(mPatientCenter);
            }
        }
        transaction.commitAllowingStateLoss();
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
    public static boolean isShowNewIcon(android.content.Context context) {
        return com.mivator.jiujiugk.common.SPUtils.getIconsSP(context)
                .getBoolean(context.getString(R.string.shared_show_new_icon), false);
    }
}
