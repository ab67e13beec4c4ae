/*
 * Performs the same image upload as a Runnable. It picks or decodes the bitmap, rotates it when
 * orietation is positive, compresses it to JPEG at quality 100, and streams the bytes in
 * fixed-length mode. Meanwhile a loopj TextHttpResponseHandler receives start, per-chunk progress,
 * success or failure, and finish. Cleanup is shaped differently: conn lives outside the try and is
 * disconnected after the status is handled, or in the catch block when anything throws after it is
 * opened.
 */
package com.mivator.jiujiugk.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadImageTest implements Runnable {
	private String imagePath;
	private String url;
	private int orietation=0;
	/**
	 * Used only when imagePath is "noPath"; set by the third constructor.
	 */
	private Bitmap bitmap;
	private int totalCount=0;
	private TextHttpResponseHandler processHanlder;
	/**
	 * Decoder subsampling factor for the file path; 2 halves the width and height.
	 */
	private int inSampleSize = 1;

	public UploadImageTest(String url, String imagePath, int inSampleSize,int orietation,
						   TextHttpResponseHandler processHanlder) {
		super();
		this.orietation=orietation;
		this.imagePath = imagePath;
		this.url = url;
		this.inSampleSize = inSampleSize;
		this.processHanlder = processHanlder;
	}

	public UploadImageTest(String url, String imagePath, int inSampleSize,
						   TextHttpResponseHandler processHanlder) {
		this(url, imagePath, inSampleSize,0,processHanlder);
	}

	public UploadImageTest(String url,String imagePath, Bitmap bitmap,
						   int inSampleSize,int orietation, TextHttpResponseHandler processHanlder) {
		this(url, imagePath, inSampleSize,orietation, processHanlder);
		this.bitmap = bitmap;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		// Declared before the try so the catch block can disconnect it; it is still null if the
		// failure happens before openConnection.
		HttpURLConnection conn = null;
		try {
			processHanlder.sendStartMessage();
			// A null or empty path sends a failure with status 0, and no request is made.
			if (imagePath != null && !"".equals(imagePath)) {
				MyLog.i("url:" + url);
				Bitmap bm;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = inSampleSize;

				// "noPath"表示直接使用传入的bitmap
				if("noPath".equals(imagePath)){
					bm=bitmap;
				}else {
					// decodeFile returns null for a file it cannot decode, and the bm calls below
					// then throw into the catch block.
					bm = BitmapFactory.decodeFile(imagePath, opts);
				}
				if(orietation>0){
					Matrix matrix=new Matrix();
					matrix.postRotate(orietation);
					bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				//将bitmap放入字节数组流中
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				InputStream is = new BufferedInputStream(new ByteArrayInputStream(bos.toByteArray()));
				// available() on this in-memory stream equals the full JPEG length, the progress
				// total.
				totalCount=is.available();
				conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setReadTimeout(3 * 60 * 1000);
				conn.setConnectTimeout(10 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setAllowUserInteraction(false);
				// Fixed-length mode requires exactly this many body bytes to be written, with no
				// buffering in the connection.
				conn.setFixedLengthStreamingMode(is.available());
				conn.connect();
				OutputStream outStream = new BufferedOutputStream(conn.getOutputStream());
				byte[] buffer = new byte[8192];
				int len = -1;
				int countUpload = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					countUpload += len;
					// Progress follows each 8192-byte chunk; a 10000-byte image reports 8192 and
					// then 10000 out of 10000.
					processHanlder.sendProgressMessage(countUpload, totalCount);
				}
				outStream.flush();
				outStream.close();
				is.close();

				int res = conn.getResponseCode();

				// Statuses below 300 count as success, and the handler receives 1 rather than res.
				// Other statuses send a fixed failure text with the real status.
				if (res < 300) {
					String content = CommonMethod.convertStreamToString(conn
							.getInputStream());
					processHanlder.sendSuccessMessage(1, null, content
							.getBytes());
				} else {
					processHanlder.sendFailureMessage(res, null, "上传失败"
							.getBytes(), null);
				}
				// Reached only when nothing above threw; failures are disconnected in the catch
				// block instead.
				conn.disconnect();
			} else {
				processHanlder.sendFailureMessage(0, null, null, new Throwable(
						"图片不能为空"));
			}
		} catch (Exception e) {
			processHanlder.sendFailureMessage(0, null, "上传失败".getBytes(), e);
			MyLog.e(System.currentTimeMillis() + "\t" + e.toString(), e);
			if (conn != null) {
				conn.disconnect();
			}
		} finally {
			// Every path sends finish, the failures of the else branch and the catch block too.
			processHanlder.sendFinishMessage();
		}
	}
}
