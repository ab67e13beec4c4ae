/*
 * Runs as a Runnable that turns one image into JPEG bytes and streams them to a URL, reporting
 * through a loopj TextHttpResponseHandler. run gets the bitmap by decoding imagePath with
 * inSampleSize, or takes the constructor's bitmap when imagePath is "noPath". It rotates the
 * bitmap if orietation is positive, compresses it at quality 100 into memory, and writes the bytes
 * in fixed-length streaming mode. The handler gets a start message, progress after each chunk,
 * then success or failure. Nested finally blocks release the stream and connection before the
 * outer catch reports any exception.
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

public class UploadImage implements Runnable {
	private String imagePath;
	private String url;
	private int orietation=0;
	/**
	 * Used only when imagePath is "noPath"; set by the third constructor.
	 */
	private Bitmap bitmap;
	/**
	 * Byte length of the compressed JPEG, passed as the total with each progress message.
	 */
	private int totalCount=0;
	private TextHttpResponseHandler processHanlder;
	/**
	 * Decoder subsampling factor for the file path; 4 decodes a quarter of the width and height.
	 * The supplied bitmap is not affected by it.
	 */
	private int inSampleSize = 1;

	public UploadImage(String url, String imagePath, int inSampleSize,int orietation,
					   TextHttpResponseHandler processHanlder) {
		super();
		this.orietation=orietation;
		this.imagePath = imagePath;
		this.url = url;
		this.inSampleSize = inSampleSize;
		this.processHanlder = processHanlder;
	}

	public UploadImage(String url, String imagePath, int inSampleSize,
					   TextHttpResponseHandler processHanlder) {
		// Delegates with orietation 0, so no rotation is applied.
		this(url, imagePath, inSampleSize,0,processHanlder);
	}

	public UploadImage(String url,String imagePath, Bitmap bitmap,
			int inSampleSize,int orietation, TextHttpResponseHandler processHanlder) {
		this(url, imagePath, inSampleSize,orietation, processHanlder);
		this.bitmap = bitmap;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {
			processHanlder.sendStartMessage();
			// A null or empty path sends a failure with status 0, and no request is made.
			if (imagePath != null && !"".equals(imagePath)) {
				MyLog.i("url:" + url);
				MyLog.i("imagePath:" + imagePath);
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
					// The matrix produces a new rotated bitmap; at 90 degrees a 400x300 image
					// becomes 300x400.
					bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				//将bitmap放入字节数组流中
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				InputStream is = new BufferedInputStream(new ByteArrayInputStream(bos.toByteArray()));
				// available() on this in-memory stream equals the full JPEG length, so it serves
				// as both the progress total and the fixed body length.
				totalCount=is.available();
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setReadTimeout(3 * 60 * 1000);
				conn.setConnectTimeout(10 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setAllowUserInteraction(false);
				// Fixed-length mode sends the body without buffering it in the connection and
				// requires exactly this many bytes to be written.
				conn.setFixedLengthStreamingMode(is.available());
				conn.connect();
				try {
				// The inner finally closes the output stream and the outer one disconnects, even
				// when writing or reading the response throws; the exception then reaches the
				// outer catch.
				OutputStream outStream = new BufferedOutputStream(conn.getOutputStream());
				try {
				byte[] buffer = new byte[8192];
				int len = -1;
				int countUpload = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					countUpload += len;
					// Progress is reported per 8192-byte chunk; a 20000-byte image reports 8192,
					// 16384 and 20000 out of 20000.
					processHanlder.sendProgressMessage(countUpload, totalCount);
				}
				outStream.flush();
				} finally {
					outStream.close();
				}
				is.close();

				int res = conn.getResponseCode();

				// Any status below 300 counts as success, and the handler receives 1 as the status
				// rather than res. Other statuses send a fixed failure text with the real status.
				if (res < 300) {
					String content = CommonMethod.convertStreamToString(conn
							.getInputStream());
					processHanlder.sendSuccessMessage(1, null, content
							.getBytes());
				} else {
					processHanlder.sendFailureMessage(res, null, "上传失败"
							.getBytes(), null);
				}
				} finally {
					conn.disconnect();
				}
			} else {
				processHanlder.sendFailureMessage(0, null, null, new Throwable(
						"图片不能为空"));
			}
		} catch (Exception e) {
			processHanlder.sendFailureMessage(0, null, "上传失败".getBytes(), e);
			MyLog.e(System.currentTimeMillis() + "\t" + e.toString(), e);
		} finally {
			// Every path sends finish, the failures of the else branch and the catch block too.
			processHanlder.sendFinishMessage();
		}
	}
}
