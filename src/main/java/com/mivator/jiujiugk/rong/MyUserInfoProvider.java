/*
 * Supplies names and avatars to the Rong UI for a user id. The current user is answered from the
 * logged-in record in CommonField. Any other id is fetched over HTTP from the user/avatar route,
 * with the request encoded by ThreeDESUtil using an IV from CommonMethod.getKeyIV, and the reply
 * is decoded and parsed with Gson. The fetch runs on a shared thread pool, but getUserInfo waits
 * for it, so the calling thread blocks until the reply arrives or the fetch fails.
 */
package com.mivator.jiujiugk.rong;

import android.net.Uri;

import com.google.gson.Gson;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MyUserInfoProvider implements RongIM.UserInfoProvider{
    @Override
    public UserInfo getUserInfo(String userId) {
        //在聊天界面和会话列表上要显示用户信息的时候，SDK 会调用该方法。
        //@param userId 用户 Id。
        //@return 用户信息。
        UserInfo userInfo = null;
        // The numeric current user id is turned into a string before comparing; userId must not be
        // null here.
        if (userId.equals(""+CommonField.user.getUser_id())){
            MyLog.i("当前用户信息："+CommonField.user.getUser_id());
            userInfo = new UserInfo(userId,CommonField.user.getRealname(), Uri.parse(CommonField.user.getAvatar()));
        }else{
            MyLog.i("获取用户头像："+userId);
            // Any exception inside the task, whether from the URL, network, decoding or parsing,
            // surfaces from future.get() as an ExecutionException.
            Future<ModelUser> future = ThreadHelper.getThreadPool().submit(new Callable<ModelUser>() {
                @Override
                public ModelUser call() throws Exception {
                    ModelUser model = null;
                    Map<String, String> map = new HashMap<>();
                    map.put("r", "user/avatar");
                    String iv = CommonMethod.getKeyIV();
                    // The payload is a one-field JSON object built by concatenation, for example
                    // id 42 gives {"user_id":"42"}, encoded with the IV that is sent alongside it.
                    String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":\"" + userId + "\"}");
                    map.put("iv", iv);
                    map.put("code", code);
                    String path = HttpUtils.getURL(map);
                    MyLog.i("get:" + path);
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 is read; any other status logs the code and leaves model null.
                    if (responseCode == 200) {
                        // 获得服务器响应的数据
                        String result = convertStreamToString(connection.getInputStream());
                        MyLog.i(result);
                        // 解析JSON数据
                        ModelJsonEncode json = CommonMethod.getJsonEncode(result);
                        // Error 0 means the reply's code field holds the user JSON, decoded with
                        // the reply's own IV.
                        if (json.getError() == 0) {
                            String userStrig = ThreeDESUtil.des3DecodeCBC(json.getIv(),json.getCode());
                            MyLog.i(userStrig);
                            Gson gson = new Gson();
                            model = gson.fromJson(userStrig, ModelUser.class);
                        } else {
                            MyLog.i("解析失败：" +json.getMsg());
                        }
                    }else{
                        MyLog.i(""+responseCode);
                    }
                    } finally {
                        connection.disconnect();
                    }
                    return model;
                }
            });
            try {
                // Blocks until the task ends; a null model from a non-200 status or a server error
                // yields a null UserInfo.
                ModelUser model = future.get();
                if (model != null) {
                    userInfo = new UserInfo(""+model.getUser_id(), model.getRealname(), Uri.parse(model.getAvatar()));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                MyLog.e(e.toString(),e);
            }
        }
        if (userInfo != null){
            MyLog.i("userinfo:"+userInfo.getUserId()+"\t"+userInfo.getName()+"\t"+userInfo.getPortraitUri().toString());
        }
        return userInfo;
    }

    /**
     * 将输入流转化为String
     * @param is 输入流
     * @return 转化好的字符串
     */
    private static String convertStreamToString(InputStream is) {
        // Copies the stream in 1024-byte chunks and decodes it with the platform default charset.
        // On an IOException it logs the error and returns null, and the streams are closed only on
        // the success path.
        String result = null;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            result = bos.toString();
            bos.close();
            is.close();
        } catch (IOException e) {
            MyLog.e(e.toString(),e);
        }
        return result;
    }

}
