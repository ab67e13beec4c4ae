/*
 * Sends the app's HTTP requests through OkHttpUtils to "/index.php" on CommonField.BaseDomainName
 * and delivers each result asynchronously to the caller's callback. Most variants add the
 * logged-in user's "user_id" to a parameter map and turn the map into JSON with
 * CommonMethod.getJsonByMap. setIvAndCode then encrypts that JSON with ThreeDESUtil and stores it
 * as the "iv" and "code" entries. GET variants send those entries in the query string, while post
 * puts them in the form body, and URL-level parameters always go through the query.
 * CommonField.user and CommonField.VersionName are read at call time, so they must be set before
 * requests that depend on them.
 */
package com.mivator.jiujiugk.common.http;

import android.text.TextUtils;

import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {

    /**
     * Builds the full request URL by appending each entry as "key=value" in map iteration order,
     * with keys and values added exactly as given. Example: {r: "a/b"} with VersionName "1.0"
     * gives ".../index.php?r=a/b&v=android_1.0".
     */
    public static String getURL(Map<String, String> params){
        StringBuilder stringBuffer = new StringBuilder(CommonField.BaseDomainName);
        stringBuffer.append("/index.php");
        int baseUrlLength=stringBuffer.length();
        if(params!=null){
            Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
            while(i.hasNext()){
                Map.Entry<String, String> sEntry = i.next();
                // The first pair is detected by the builder still having its base length, so only
                // that pair gets "?" and every later pair gets "&".
                if(stringBuffer.length()==baseUrlLength){
                    stringBuffer.append("?");
                }else{
                    stringBuffer.append("&");
                }
                stringBuffer.append(sEntry.getKey());
                stringBuffer.append("=");
                stringBuffer.append(sEntry.getValue());
            }
            // For an empty map the version tag becomes the first parameter, giving "?v=...". A
            // null map skips this whole block, so the URL carries no version tag.
            stringBuffer.append(params.size()>0?"&":"?").append("v=android_").append(CommonField.VersionName);
        }
        return stringBuffer.toString();
    }
    /**
     * get请求
     * @param params 地址参数
     * @param stringCallback 网络回调
     */
    public static void get(Map<String, String> params, StringCallback stringCallback){
        // Sends params as plain query parameters. The version tag is added here through addParams
        // rather than through getURL.
        GetBuilder getBuilder= OkHttpUtils.get().url(CommonField.BaseDomainName+"/index.php");
        getBuilder.params(params).addParams("v", "android_" + CommonField.VersionName)
                .build().execute(stringCallback);
    }
    /**
     * Copies urlmap so the caller's URL map is untouched. paramsMap is not copied, so a non-null
     * caller map gains the "user_id" entry.
     */
    public static void get(Map<String, String> urlmap,Map<String, String> paramsMap, StringCallback stringCallback){
        HashMap<String, String> params=new HashMap<>();
        params.putAll(urlmap);
        if(paramsMap==null)paramsMap=new HashMap<>();
        if(CommonField.user!=null){
            paramsMap.put("user_id",
                    CommonField.user.getUser_id() + "");
        }
        // The JSON, including user_id, is encrypted into "iv" and "code" entries beside the URL
        // parameters, and all of them go out as query parameters.
        setIvAndCode(params, CommonMethod.getJsonByMap(paramsMap));
        get(params, stringCallback);
    }

    public static void get(Map<String, String> urlmap,String paramsStr, StringCallback stringCallback){
        HashMap<String, String> params=new HashMap<>();
        params.putAll(urlmap);
        // An empty or null paramsStr sends only urlmap and the version tag, with no "iv" or
        // "code".
        if(!TextUtils.isEmpty(paramsStr)){
            String key=CommonMethod.getKeyIV();
            String code= ThreeDESUtil.des3EncodeCBC(key, paramsStr);
            params.put("iv", key);
            params.put("code", code);
        }
        get(params, stringCallback);
    }

    /**
     * post请求
     * @param urlParams url参数，
     * @param paramsMap post请求 参数
     * @param stringCallback 回掉
     */
    public static void post(Map<String, String> urlParams, Map<String, String> paramsMap, StringCallback stringCallback){
        // The form body holds only "iv" and "code", while urlParams go into the URL through
        // getURL. As with get, a caller-supplied paramsMap is mutated with "user_id".
        HashMap<String, String> params=new HashMap<>();
        if(paramsMap==null)paramsMap=new HashMap<>();
        if(CommonField.user!=null){
            paramsMap.put("user_id",
                    CommonField.user.getUser_id() + "");
        }
        setIvAndCode(params, CommonMethod.getJsonByMap(paramsMap));
        PostFormBuilder postFormBuilder= OkHttpUtils.post().url(getURL(urlParams));
        postFormBuilder.params(params).
                        build().execute(stringCallback);
    }

    /**
     * Encrypts an already-serialised string without adding user_id. An empty string posts an empty
     * form.
     */
    public static void post(Map<String, String> urlMap,String paramsStr, StringCallback stringCallback){
        HashMap<String, String> paramsMap=new HashMap<>();
        String key;
        if(!TextUtils.isEmpty(paramsStr)){
            key=CommonMethod.getKeyIV();
            String code=ThreeDESUtil.des3EncodeCBC(key, paramsStr);
            paramsMap.put("iv", key);
            paramsMap.put("code", code);
        }
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(getURL(urlMap));
        postFormBuilder.params(paramsMap).
                        build().execute(stringCallback);
    }



    /**
     * Sends the file as the raw request body. Query parameters come from getURL, including the
     * version tag.
     */
    public static void postFile(Map<String, String> urlParams,File file, StringCallback stringCallback){
        OkHttpUtils.postFile().url(getURL(urlParams)).file(file)
            .build().execute(stringCallback);
    }
    /**
     * 下载文件
     */
    public static void downloadFile(Map<String, String> params,FileCallBack fileCallBack){
        // Passes params straight to the query with no encryption and no version tag, and the
        // response is handled by the FileCallBack.
        GetBuilder getBuilder= OkHttpUtils.get().url(CommonField.BaseDomainName + "/index.php");
        getBuilder.params(params).build().
        execute(fileCallBack);
    }

    /**
     * Uses the given absolute URL instead of the base domain.
     */
    public static void downloadFile(String url,FileCallBack fileCallBack){
        OkHttpUtils.get().url(url).build().
                execute(fileCallBack);
    }

    public static void uploadFile(HashMap<String, String> urlmap, String filePath, StringCallback callback) {
        if(filePath.indexOf("file://") == 0)
            filePath = filePath.substring("file://".length());

        File file = new File(filePath);
        if(!file.exists()) return ;

        uploadFile(urlmap, null, file, callback);
    }

    public static void uploadFile(HashMap<String, String> urlmap, File file, StringCallback callback){
        uploadFile(urlmap, null, file, callback);
    };
    //文件上传
    public static void uploadFile(HashMap<String, String> urlmap, Map<String, String> params,File file, StringCallback callback){
        // Unlike post, the encrypted "iv" and "code" travel in the URL query, because the body
        // carries the file itself.
        HashMap<String, String> urlParams=new HashMap<>();
        urlParams.putAll(urlmap);
        if(params==null)params=new HashMap<>();
        if(CommonField.user!=null){
            params.put("user_id",
                    CommonField.user.getUser_id() + "");
        }
        setIvAndCode(urlParams, CommonMethod.getJsonByMap(params));
        OkHttpUtils.postFile().url(getURL(urlParams)).file(file).build().execute(callback);
    }

    /**
     * The key from CommonMethod.getKeyIV is passed as the des3EncodeCBC key and is also sent as
     * "iv", so the server receives what it needs to decrypt "code". A null map does nothing.
     */
    public static void setIvAndCode(Map<String, String> allParams,String params){
        if(allParams!=null){
            String iv=CommonMethod.getKeyIV();
            String code= ThreeDESUtil.des3EncodeCBC(iv, params);
            allParams.put("iv", iv);
            allParams.put("code", code);
        }
    }
}
