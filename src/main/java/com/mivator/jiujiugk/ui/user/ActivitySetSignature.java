/*
 * Lets the user view a saved signature or draw a new one and upload it. One of two panels is
 * shown: linearLayout1 holds the saved signature image and linearLayout2 holds the drawing
 * overlay. Finishing a stroke enables the save view. Saving renders the strokes to a JPEG file and
 * uploads it under user/updateSignature, then decrypts the response to get the stored signature.
 * That value is written to CommonField.user, and the screen switches back to the image panel.
 */
package com.mivator.jiujiugk.ui.user;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置签名
 */
public class ActivitySetSignature extends BaseActivity implements View.OnClickListener {
    private GestureOverlayView gestureOverlay;
    private View linearLayout1;
    private View linearLayout2;
    private ImageView imageView1;
    /**
     * The save action: enabled when a stroke ends, disabled on a cancelled gesture or a clear.
     */
    private View textView3;
    private View textView1;
    private View textView2;

    @Override
    protected void initTitle() {
        setTitleCenterText("设置签名");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_signature);
        findViews();
    }

    private void findViews() {
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureOverlay);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        linearLayout1 = findViewById(R.id.linearLayout1);
        linearLayout2 = findViewById(R.id.linearLayout2);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        // Only the end and cancel callbacks act. Finishing a stroke allows saving, and a cancelled
        // gesture blocks it.
        gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {

            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                textView3.setEnabled(true);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
                textView3.setEnabled(false);
            }
        });
        // 判断是否设置过签名
        if (CommonField.user == null || TextUtils.isEmpty(CommonField.user.getSignature())) {//没有设置签名
            // A null user is treated like one without a signature, so the image branch never reads
            // a null user. Only one of the two panels is made visible here.
            linearLayout2.setVisibility(View.VISIBLE);
        } else {//设置过签名
            linearLayout1.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().displayImage(mContext, CommonField.user.getSignature(), imageView1);
        }
    }

    @Override
    public void onClick(View v) {
        // textView1 swaps the saved image for an empty drawing panel, and textView2 clears the
        // current strokes. Both disable saving until a new stroke ends.
        switch (v.getId()) {
            case R.id.textView1:
                linearLayout1.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                // Passing false removes the strokes without the fade-out animation.
                gestureOverlay.clear(false);
                textView3.setEnabled(false);
                break;
            case R.id.textView2:
                gestureOverlay.clear(false);
                textView3.setEnabled(false);
                break;
            case R.id.textView3:
                saveAndUploadSign();
                break;

            default:
                break;
        }
    }

    /**
     * 保存签名到本地并上传
     */
    private void saveAndUploadSign() {
        try{
            // The bitmap is the stroke bounding box plus 30 px each way. For example, a 200×80 box
            // gives a 230×110 image. Any exception here is logged and reported by the outer catch.
            RectF rect = gestureOverlay.getGesture().getBoundingBox();
            Bitmap bitmap = gestureOverlay.getGesture().toBitmap((int) rect.width() + 30, (int) rect.height() + 30, 0, Color.BLACK);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // JPEG has no alpha channel, so each transparent background pixel is set to white
            // before compressing to keep a white background. The loop visits every pixel once,
            // which is 25,300 calls for a 230×110 image.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    int pixel = bitmap.getPixel(i, j);
                    if (pixel == Color.TRANSPARENT) {
                        bitmap.setPixel(i, j, Color.WHITE);
                    }
                }
            }
            // The stream is closed before uploading so the whole image is on disk. A write failure
            // skips the upload and lands in the outer catch.
            String path = CommonMethod.getFilePath(this, "sign.jpeg");
            File file = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            HashMap<String, String> params = new HashMap<>();
            // The route is sent as the r parameter alongside the file.
            params.put("r", "user/updateSignature");
            HttpUtils.uploadFile(params,file, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {

                }
                @Override
                public void onResponse(String s, int i) {
                    // Error 0 means success. The payload is then decrypted with the returned iv
                    // and code, and optString yields an empty string if the signature key is
                    // absent. The user and panels change only after a successful decode.
                    ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(s);
                    if (jsonEncode.getError() == 0) {
                        try {
                            String decode = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                            JSONObject jsonObject = new JSONObject(decode);
                            String signature = jsonObject.optString("signature");
                            CommonField.user.setSignature(signature);
                            GlideImageLoader.getInstance().displayImage(mContext, signature, imageView1);
                            linearLayout1.setVisibility(View.VISIBLE);
                            linearLayout2.setVisibility(View.GONE);
                        } catch (JSONException e) {

                        }
                    }
                }
            });
        }catch (Exception e) {
            MyLog.e(e.toString(), e);
            CommonMethod.showToast(mContext, "签名保存失败");
        }
    }
}
