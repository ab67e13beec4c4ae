package com.mivator.jiujiugk.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result of an Alipay payment: the map that PayTask.payV2 returns, read by its keys
 * "resultStatus" ("9000" means paid), "result" and "memo" (the message to show otherwise).
 */
public class ModelZhiFuBaoPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public ModelZhiFuBaoPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
