package com.mivator.jiujiugk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivator.jiujiugk.bean.ModelJsonEncode;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 公共方法
 */
public class CommonMethod {

    private static final String IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 解析接口返回的外层 json
     *
     * @return 不是这种 json 时返回 null
     */
    public static ModelJsonEncode getJsonEncode(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ModelJsonEncode.class);
        } catch (JsonParseException e) {
            MyLog.e("getJsonEncode", e);
            return null;
        }
    }

    /**
     * 3DES 加密所用的 8 位随机向量
     */
    public static String getKeyIV() {
        StringBuilder iv = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    /**
     * 请求参数转成 json 字符串
     */
    public static String getJsonByMap(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    public static boolean isNetworkConnections(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
