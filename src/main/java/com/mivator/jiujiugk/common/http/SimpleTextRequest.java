/*
 * Wraps HttpUtils requests and turns each response into the success or failure call of a
 * RequestCallback. Every response is parsed by CommonMethod.getJsonEncode into a ModelJsonEncode.
 * An error value of 0 counts as success: if the response has neither iv nor code, the raw response
 * text is passed on, and otherwise des3DecodeCBC decrypts code with iv and the plaintext is
 * passed. A network error reports onResultFail(null), while an unparseable or non-zero-error
 * response reports onResultFail with the parsed model, which may itself be null.
 */
package com.mivator.jiujiugk.common.http;

import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * @Description:http get,post请求的简单封装
 */
public class SimpleTextRequest {
    /**
     * 请求回调，只返回json数据格式中的result里的内容
     */
    public static class RequestCallback {
        /**
         *
         * @param result 结果正确的json
         */
        public void onResultSuccess(String result) {}
        /**
         * 结果错误的json
         * @param result 结果错误的json
         */
        public void onResultFail(ModelJsonEncode result) {}
    }

    /**
     * post请求
     * @param r r的参数
     * @param params 请求的json参数
     * @param requestCallback result的
     */
    public void post(String r,HashMap<String, String> params,final RequestCallback requestCallback){
        // The "r" value goes into the URL query through HttpUtils.post. params are encrypted into
        // the form body, and the caller's map gains "user_id" there.
        HashMap<String, String> urlmap=new HashMap<>();
        urlmap.put("r", r);
        HttpUtils.post(urlmap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A null argument tells the callback that no server reply was parsed, as opposed
                // to a reply carrying an error code.
                requestCallback.onResultFail(null);
            }

            @Override
            public void onResponse(String response, int id) {
                ModelJsonEncode oJsonEncode= CommonMethod.getJsonEncode(response);
                // A null parse result fails this check, which sends the callback to
                // onResultFail(null), the same as a network error.
                if(oJsonEncode!=null&&oJsonEncode.getError()==0){
                    // The raw response is used only when both fields are null. If exactly one is
                    // null, decryption is still attempted.
                    if(oJsonEncode.getIv()==null&&oJsonEncode.getCode()==null) {
                        requestCallback.onResultSuccess(response);
                    }
                    else {
                        String result=ThreeDESUtil.des3DecodeCBC(oJsonEncode.getIv(), oJsonEncode.getCode());
                        requestCallback.onResultSuccess(result);
                    }
                }else{
                    requestCallback.onResultFail(oJsonEncode);
                }
            }
        });
    }

    /**
     * get请求
     * @param urlParam 请求的地址参数
     * @param params 请求的json参数
     * @param requestCallback result的
     */
    public void get(HashMap<String, String> urlParam,HashMap<String, String> params,final RequestCallback requestCallback){
        // Sends both maps as GET query parameters: urlParam is copied, and params is encrypted
        // into "iv" and "code" after "user_id" is added to it.
        HttpUtils.get(urlParam,params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                requestCallback.onResultFail(null);
            }

            @Override
            public void onResponse(String response, int id) {
                // The same response handling as post, so both paths report success and failure
                // identically.
                ModelJsonEncode oJsonEncode = CommonMethod.getJsonEncode(response);
                if (oJsonEncode != null && oJsonEncode.getError() == 0) {
                    if (oJsonEncode.getIv() == null && oJsonEncode.getCode() == null) {
                        requestCallback.onResultSuccess(response);
                    } else {
                        String result = ThreeDESUtil.des3DecodeCBC(oJsonEncode.getIv(), oJsonEncode.getCode());
                        requestCallback.onResultSuccess(result);
                    }
                } else {
                    requestCallback.onResultFail(oJsonEncode);
                }
            }
        });
    }

    /**
     * Behaves like get, but builds the URL map from the single "r" value and accepts any Map for
     * the JSON parameters.
     */
    public void execute( String r,Map<String, String> params, RequestCallback requestCallback) {
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", r);
        // Resolves to HttpUtils.get(Map, Map, StringCallback), so params is encrypted into the
        // query and also gains "user_id".
        HttpUtils.get(urlmap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                requestCallback.onResultFail(null);
            }

            @Override
            public void onResponse(String response, int id) {
                ModelJsonEncode oJsonEncode= CommonMethod.getJsonEncode(response);
                if(oJsonEncode!=null&&oJsonEncode.getError()==0){
                    if(oJsonEncode.getIv()==null&&oJsonEncode.getCode()==null) {
                        requestCallback.onResultSuccess(response);
                    }
                    else {
                        String result=ThreeDESUtil.des3DecodeCBC(oJsonEncode.getIv(), oJsonEncode.getCode());
                        requestCallback.onResultSuccess(result);
                    }
                }else{
                    requestCallback.onResultFail(oJsonEncode);
                }
            }
        });
    }
}
