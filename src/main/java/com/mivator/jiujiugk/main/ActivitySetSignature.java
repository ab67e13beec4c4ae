/*
 * Lets the user view or redraw a handwritten signature. findViews shows the stored signature image
 * when CommonField.user has one and the drawing area otherwise, and the overlay's gesture listener
 * enables the save button only after a stroke is finished. Saving turns the gesture into a JPEG on
 * a white background, writes it to a local file and uploads it on a worker thread with an
 * encrypted user id, while a progress dialog is shown. When the server accepts it, the returned
 * signature address is stored on the user and loaded into the image view, and the screen switches
 * back to viewing mode.
 */
package com.mivator.jiujiugk.main;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.UploadImage;
import com.mivator.jiujiugk.model.JsonEncode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetSignature extends ActivityBase implements View.OnClickListener{
	private GestureOverlayView gestureOverlay;// 签名控件
	private ImageView imageView1;
	/**
	 * textView3 acts as the save button: it is enabled when a stroke ends and disabled after each
	 * clear, so saving needs a drawn gesture.
	 */
	private View textView1, textView2, textView3, linearLayout1, linearLayout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_signature);
		findViews();
	}
	
	/**
	 * 查找并初始化控件
	 */
	private void findViews(){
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
		
		if(TextUtils.isEmpty(CommonField.user.getSignature())){
			linearLayout2.setVisibility(View.VISIBLE);
		}else{
			linearLayout1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(CommonField.user.getSignature(), imageView1);
		}
	}
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("设置签名");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
			// Switching to drawing mode wipes any earlier strokes and disables saving until a new
			// stroke is finished.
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
	 * 保存签名图片并上传
	 */
	private void saveAndUploadSign(){
		try {
			RectF rect = gestureOverlay.getGesture().getBoundingBox();
			// The bitmap is the gesture's bounding box plus 30 pixels in each direction, e.g. a
			// 400 by 120 stroke area gives a 430 by 150 image, drawn in opaque black.
			Bitmap bitmap = gestureOverlay.getGesture().toBitmap((int)rect.width() + 30, (int)rect.height() + 30, 0, 0xff000000);
            // JPEG has no alpha channel, so the loop below paints fully transparent pixels white
            // before compressing; it visits every pixel one at a time.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 透明像素改为白色
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int color = bitmap.getPixel(x, y);
                    if (0x00000000 == color) {
                        bitmap.setPixel(x, y, 0xffffffff);
                    }
                }
            }
			
			// The same file name is reused and truncated on each save, and its path is handed to
			// the uploader below.
			String path = CommonMethod.getFilePath(this, "sign.jpeg");
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			MyLog.i("保存成功：" + file.getAbsolutePath());
			
			// Dialog id 0x1000 is the upload progress dialog; the failure callback, the success
			// callback and both catch blocks remove it by the same id.
			showDialog(0x1000);
			String iv = CommonMethod.getKeyIV();
			// Only the user id is encrypted into code; the image is passed to UploadImage by its
			// file path.
			String common = "{\"user_id\":" + CommonField.user.getUser_id() + "}";
			String code = ThreeDESUtil.des3EncodeCBC(iv, common);
			Map<String, String> map = new HashMap<String, String>();
			map.put("r", "user/updateSignature");
			map.put("iv", iv);
			map.put("code", code);
			
			String url = HttpUtil.getURL(map);
			
			ThreadHelper.getThreadPool().execute(new UploadImage(url, path, 1, new MyTextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					removeDialog(0x1000);
					MyLog.i(responseString);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					removeDialog(0x1000);
					
					JsonEncode json = CommonMethod.getJsonEncode(responseString);
					// A non-zero error only closes the dialog and leaves the layout unchanged; on
					// success the decrypted response supplies the new signature address.
					if (json.getError() == 0) {
						try {
							JSONObject obj = new JSONObject(ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode()));
							String signature = obj.optString("signature");
							CommonField.user.setSignature(signature);
							ImageLoader.getInstance().displayImage(signature, imageView1);
							MyLog.i(obj.toString());
							linearLayout1.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
						} catch (JSONException e) {
							MyLog.e(e.toString(), e);
						}
					}
				}
				
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Percent uploaded, e.g. 512 of 2048 bytes gives 25.
					int progressValue = (int)(100.0 * bytesWritten / totalSize);
					setUploadProgress(progressValue);
				}
			}));
		} catch (FileNotFoundException e) {
			MyLog.e(e.toString(), e);
			removeDialog(0x1000);
			Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			MyLog.e(e.toString(), e);
			removeDialog(0x1000);
			Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
