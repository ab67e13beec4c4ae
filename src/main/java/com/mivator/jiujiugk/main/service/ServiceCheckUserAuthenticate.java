/*
 * Background service that polls the server to learn whether the current user's certification has
 * been decided. onCreate hands a pool thread the job of scheduling a repeating Timer task. Each
 * run encrypts the user id with 3DES under an IV from CommonMethod.getKeyIV, sends it as a GET
 * query, then decrypts the JSON reply and reads its certi field. A value of 1 or 2 broadcasts
 * AUTHENTIC_SUCCESS or AUTHENTIC_FAIL and stops the service, whose onDestroy cancels the timer.
 * Any other value, a non-200 status or an exception leaves polling running.
 */
package com.mivator.jiujiugk.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.ThreeDESUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 检查用户的authentication信息
// 这里检查的是用户身份验证是否有效，
public class ServiceCheckUserAuthenticate extends Service {
    /**
     * These are broadcast action strings; receivers must register for exactly these values.
     */
    public static final String AUTHENTIC_SUCCESS = "authentic_success"; // 用户身份认证通过
    public static final String AUTHENTIC_FAIL = "authentic_fail"; // 用户身份认证没有通过
    /**
     * Created in onCreate and cancelled in onDestroy, so both the schedule and the cancel go
     * through this one instance.
     */
    private Timer timer;

    public ServiceCheckUserAuthenticate() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();

        // 启动一个线程开始网络访问
        ThreadHelper.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // 在这里访问网络
                TimerTask task = new TimerTask() {
                    public void run() {
                        checkUserAuthen();
                    }
                };

                // A Timer that is already cancelled throws IllegalStateException on schedule. That
                // happens if onDestroy runs before the pool thread reaches this point, and it is
                // caught here.
                try {
                    // A delay of 0 runs the first check at once; the period is 5 * 60 * 1000 =
                    // 300000 ms, so checks repeat every five minutes.
                    timer.schedule(task, 0, 5 * 60 * 1000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread, so its blocking network I/O stays off the main thread.
     * CommonField.user must be non-null at each tick, because it is read before the try block.
     */
    private void checkUserAuthen() {
        // 得到秘钥和向量
        String iv = CommonMethod.getKeyIV();

        // 加密
        String requestData = "{\"user_id\":"+CommonField.user.getUser_id()+"}";
        // The plain request is a tiny JSON object; for example, user 42 gives {"user_id":42},
        // which is encrypted with the same IV that is sent in the query.
        String data = ThreeDESUtil.des3EncodeCBC(iv, requestData);

        // 得到url
        Map<String, String> request = new HashMap<>();
        request.put("r", "certi/return");
        request.put("iv", iv);
        request.put("code", data);
        // The query carries the route plus the IV and ciphertext side by side.
        String urlPath = HttpUtil.getURL(request);

        HttpURLConnection connection = null;
        InputStreamReader isReader = null;
        try {
            // 创建连接
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("GET");
            // Only connecting is limited, to 5000 ms.
            connection.setConnectTimeout(5000);

            if (connection.getResponseCode() == 200) {
                isReader = new InputStreamReader(
                        connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(isReader);
                StringBuffer stringBuffer = new StringBuffer();
                String temp = null;

                // 读取内容到stringBuffer中
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuffer.append(temp);
                    stringBuffer.append("\n");
                }

                // 关闭连接
                isReader.close();
                connection.disconnect();

                String responseString = stringBuffer.toString();
                JSONObject jsonObject = new JSONObject(responseString);
                // The reply carries its own ciphertext and IV under "code" and "iv". A missing key
                // throws JSONException, which the catch below swallows.
                String r_code = jsonObject.getString("code");
                String r_iv = jsonObject.getString("iv");

                // 解密
                String result = ThreeDESUtil.des3DecodeCBC(r_iv, r_code);

                JSONObject resultObject = new JSONObject(result);
                int state = resultObject.getInt("certi");

                // Only 1 and 2 end polling; any other certi value falls through, and the next tick
                // asks again.
                switch (state) {
                    case 1: // 审核通过
                        Intent i = new Intent(AUTHENTIC_SUCCESS);
                        sendBroadcast(i);
                        // stopSelf leads to onDestroy, which cancels the timer and so ends further
                        // checks.
                        stopSelf(); // 关闭此服务
                        break;
                    case 2: // 审核没有通过
                        i = new Intent(AUTHENTIC_FAIL);
                        sendBroadcast(i);
                        stopSelf(); // 关闭此服务
                        break;
                }

            } else {
                Log.d("test", "failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the reader and connection on every path, including when parsing or
            // decryption throws.
            if (isReader != null) {
                try {
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
