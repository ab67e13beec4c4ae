/*
 * Wraps one shared AsyncHttpClient for the app's requests. It builds request addresses from
 * key-value maps or arrays, adding a v=android_ version parameter, and sends GET requests, form
 * POSTs and image uploads. Before sending, get, post and uploadImage check
 * BroadcastRecieverNetState.isNetConnect and, when offline, report failure straight to the handler
 * instead of using the network. The client and the upload tasks both run on the ThreadHelper pool.
 * The two getURL overloads that use the default site rebuild WEB_SITE from
 * CommonField.BaseDomainName on every call, so a changed domain takes effect on the next request.
 */
package com.mivator.jiujiugk.comm;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.main.BroadcastRecieverNetState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 访问网络类，对参数统一进行处理，对统一的错误传送回调消息
 * 
 */
public class HttpUtil {

    // The API server that the start reads (CommonField.BaseDomainName), as common.http.HttpUtils
    private static String WEB_SITE = CommonField.BaseDomainName + "/index.php";

    /**
     * Its bytes become the failure body handed to handlers when there is no connection.
     */
    private static final String ErrorIntenert = "网络连接不可用"; // 网络不可用，错误的回调

    private static AsyncHttpClient client = new AsyncHttpClient(); // 实例话对象
    static {
        // Applies to every request made through this shared client, including those sent via
        // getClient().
        client.setTimeout(10000); // 设置链接超时为10秒
        // Requests share one pool with the upload tasks below.
        client.setThreadPool(ThreadHelper.getThreadPool());
    }



    /**
     * 用一个完整url获取一个string对象
     *
     * @param urlString 完整网址
     * @param res  响应对象
     */
    public static void getFromUrl(String urlString, TextHttpResponseHandler res) {
        // Sends the address as given, with no connectivity check and no added version parameter.
        client.get(urlString, res);
    }


    /**
     * 用于from表单时的post
     *
     * @param url         访问的网址
     * @param params      参数表
     * @param res         回调对象
     */
    public static void post(Map<String, String> url, RequestParams params, TextHttpResponseHandler res) {
        // Offline, the handler gets status -1, no headers, this message as the body and an
        // Exception carrying it, and no request is made.
        if (!BroadcastRecieverNetState.isNetConnect) {
            res.sendFailureMessage(-1, null, ErrorIntenert.getBytes(), new Exception(ErrorIntenert));
            return;
        }
        String urlString = getURL(url);
        MyLog.i("post " + urlString);
        client.post(urlString, params, res);
    }

    /**
     * 获取异步client
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * get访问到单个网址内容
     *
     * @param datas  请求数据
     * @param res   回调
     */
    public static void get(Map<String, String> datas, TextHttpResponseHandler res) {
        if (!BroadcastRecieverNetState.isNetConnect) {
            res.sendFailureMessage(-1, null, ErrorIntenert.getBytes(), new Exception(ErrorIntenert));
            return;
        }
        String urlString = getURL(datas);
        MyLog.i("get " + urlString);
        client.get(urlString, res);
    }


    /**
     * 获取请求的网址
     *
     * @param parms  键值表
     * @return 返回路径
     */
    public static String getURL(String[] parms, String[] values) {
        // Values are appended without URL encoding. Keys and values must have equal length or an
        // IllegalArgumentException is thrown. For keys {"a","b"} and values {"1","2"} the result
        // is WEB_SITE + "?a=1&b=2&v=android_" + VersionName.
        WEB_SITE = CommonField.BaseDomainName + "/index.php";
        StringBuffer url = new StringBuffer(WEB_SITE);
        if (parms != null && values != null) {
            if (parms.length != values.length)
                throw new IllegalArgumentException("keys和values参数长度不一致");

            for (int i = 0; i < parms.length; i++) {
                url.append(i == 0 ? "?" : "&");
                url.append(parms[i]).append("=").append(values[i]);
            }
        }
        // The version parameter takes '?' only when parms is null or empty.
        url.append(parms == null || parms.length == 0 ? "?" : "&").append("v=android_" + CommonField.VersionName);
        return url.toString();
    }

    /**
     * 获取请求网址
     */
    public static String getURL(Map<String, String> params) {
        WEB_SITE = CommonField.BaseDomainName + "/index.php";
        StringBuffer url = new StringBuffer(WEB_SITE);
        if (params != null) {
            Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> sEntry = i.next();
                // The buffer length equals the base length only before the first pair is added,
                // which is how the first pair gets '?' and the rest get '&'.
                if (url.length() == WEB_SITE.length())
                    url.append("?");
                else
                    url.append("&");
                url.append(sEntry.getKey()).append("=").append(encodeValue(sEntry.getValue()));
            }
            // With a null map nothing is added, not even the version parameter; an empty map gives
            // WEB_SITE + "?v=android_" + VersionName.
            url.append(params.size() > 0 ? "&" : "?").append("v=android_" + CommonField.VersionName);
        }

        return url.toString();
    }

    private static String encodeValue(String value) {
        // A null value is returned unchanged; if UTF-8 were unsupported, the raw value would be
        // used.
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 获取请求网址
     */
    public static String getURL(String baseUrl, Map<String, String> params) {
        // Unlike the map overload above, values here are not URL encoded, and the base address is
        // the caller's rather than WEB_SITE.
        StringBuffer url = new StringBuffer(baseUrl);
        if (params != null) {
            Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> sEntry = i.next();
                if (url.length() == baseUrl.length())
                    url.append("?");
                else
                    url.append("&");
                url.append(sEntry.getKey()).append("=").append(sEntry.getValue());
            }
            url.append(params.size() > 0 ? "&" : "?").append("v=android_" + CommonField.VersionName);
        }

        return url.toString();
    }

    /**
     * 图片上传
     */
    public static void uploadImage(String srcFilePath, Map<String, String> uploadUrlParams, int size,
                                   TextHttpResponseHandler processHanlder) {
        if (!BroadcastRecieverNetState.isNetConnect) {
            processHanlder.sendFailureMessage(-1, null, ErrorIntenert.getBytes(), new Exception(ErrorIntenert));
            return;
        }
        // The address is built from the map now, while the upload itself runs later on the pool
        // with the given size.
        String urlString = HttpUtil.getURL(uploadUrlParams);
        ThreadHelper.getThreadPool().execute(new UploadImage(urlString, srcFilePath, size, processHanlder));
    }

    /**
     * 图片上传
     */
    public static void uploadImage(String srcFilePath, Map<String, String> uploadUrlParams, int size, int orietation,
                                   TextHttpResponseHandler processHanlder) {
        if (!BroadcastRecieverNetState.isNetConnect) {
            processHanlder.sendFailureMessage(-1, null, ErrorIntenert.getBytes(), new Exception(ErrorIntenert));
            return;
        }
        String urlString = HttpUtil.getURL(uploadUrlParams);
        ThreadHelper.getThreadPool().execute(new UploadImage(urlString, srcFilePath, size, orietation, processHanlder));
    }

    /**
     * 图片上传
     */
    public static void uploadImage(Bitmap bitmap, Map<String, String> uploadUrlParams, int size, int orientation
            , TextHttpResponseHandler processHanlder) {
        if (!BroadcastRecieverNetState.isNetConnect) {
            processHanlder.sendFailureMessage(-1, null, ErrorIntenert.getBytes(), new Exception(ErrorIntenert));
            return;
        }
        String urlString = HttpUtil.getURL(uploadUrlParams);
        // "noPath" is passed in place of a file path because the image comes as a Bitmap.
        ThreadHelper.getThreadPool().execute(new UploadImage(urlString, "noPath", bitmap, size, orientation, processHanlder));
    }

}
