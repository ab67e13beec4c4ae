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
}
