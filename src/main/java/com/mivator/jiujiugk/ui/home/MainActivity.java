package com.mivator.jiujiugk.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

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
}
