package com.mivator.jiujiugk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SPUtils {

    /**
     * 用户信息与设置，与登录时写入的 "jiujiugk_shared" 为同一份
     */
    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
    }

    /**
     * 首页图标的设置（是否用新图标、发布按钮的颜色等），与用户信息分开存放
     */
    public static SharedPreferences getIconsSP(Context context) {
        return context.getSharedPreferences("jiujiugk_icons", Context.MODE_PRIVATE);
    }
}
