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
