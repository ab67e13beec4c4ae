/*
 * Uploads a chosen image to a patient's record as either a hospital record or imaging material,
 * together with a note and a date. The intent supplies type, imgPath and patient_id. initView
 * shows the image and wires the date field and submit button only when a path is present. On
 * submit, once patient_id is valid and checkData passes, sendData encrypts a JSON payload with
 * ThreeDESUtil and an IV from CommonMethod, downsamples the image and uploads it, showing progress
 * in dialog 4096 and finishing with RESULT_OK when the reply's error code is 0.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class Activity_AddPatientImg extends ActivityBase implements View.OnClickListener {
	/**
	 * Decides both the title and the upload route (doctorupload/upload for 0, doctorupload/image
	 * otherwise).
	 */
	private int mType;		// 类型 0医院病历， 1影像资料
	private String mImgPath;
	/**
	 * Used only to open the date picker on the current day.
	 */
	private Calendar mDate = Calendar.getInstance(Locale.CHINESE);
	
	// 控件部分
	private EditText et_date;
	private EditText et_note;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_patient_img);
		
		initView();
	}

	/**
	 * init View
	 */
	private void initView() {
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 0) {
			setTitleCenterText("添加医院病历");
		} else {
			setTitleCenterText("添加影像资料");
		}
		
		mImgPath = getIntent().getStringExtra("imgPath");
		
		// Without an image path the date field and submit button get no listener, so nothing can
		// be submitted.
		if (!TextUtils.isEmpty(mImgPath)) {
			Uri uri = Uri.fromFile(new File(mImgPath));
			
			ImageView iv_img = (ImageView) findViewById(R.id.tiv_add_img);
			
			ImageLoader.getInstance().displayImage(uri.toString(), iv_img);
			
			et_date = (EditText) findViewById(R.id.et_add_datetime);
			et_date.setOnClickListener(this);
			
			findViewById(R.id.btn_add_patient_img).setOnClickListener(this);
			et_note = (EditText) findViewById(R.id.et_add_note);
		}
	}
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.et_add_datetime) {
			new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1; single digits are zero-padded, so
					// month index 2 and day 5 become 03 and 05, giving year/03/05.
					String month = (monthOfYear + 1) + "";
					String day = dayOfMonth + "";
					
					if (monthOfYear + 1 < 10) {
						month = "0" + month;
					}
					if (dayOfMonth < 10) {
						day = "0" + day;
					}
					
					String date = year + "/" + month + "/" + day;
					
					et_date.setText(date);
				}
			}, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE)).show(); 
		} else if (v.getId() == R.id.btn_add_patient_img) { // 提交上传
			// -1 stands for no patient id in the intent, in which case the tap does nothing.
			int patient_id = getIntent().getIntExtra("patient_id", -1);
			
			if (patient_id != -1) {
				if (checkData()) {
					sendData(patient_id);
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void sendData(int patient_id) {
		int fileType = 0;
		
		String iv = CommonMethod.getKeyIV();
		// 文本内容经转义后写入 JSON
		String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id()
				+ ", \"patient_id\":" + patient_id + " ,\"note\":" + JSONObject.quote(et_note.getText().toString())
				+ ",\"date\":" + JSONObject.quote(et_date.getText().toString()) + "}");
		
		Map<String, String> map = new HashMap<String, String>();
		
		if (mType == 0) {
			map.put("r", "doctorupload/upload");
		} else {
			map.put("r", "doctorupload/image");
		}
		
		map.put("iv", iv);
		map.put("code", code);
		
		// Dialog id 4096 is opened before decoding, and every outcome (failure, success or missing
		// file) removes the same id.
		showDialog(4096);
		
		// 优化压缩
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[100 * 1024];
		options.inDither = false;
		// inSampleSize n decodes at 1/n of the width and height, so a factor of 4 gives a bitmap
		// with a sixteenth of the pixels.
		options.inSampleSize = CommonMethod.getImageScale(mImgPath, 400, 800);
		options.inJustDecodeBounds = false;
		
		try {
			FileInputStream fis = new FileInputStream(new File(mImgPath));
			// The stream is closed in finally whether decoding succeeds or throws.
			try {
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			HttpUtil.uploadImage(bitmap, map, 1, fileType, new TextHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					removeDialog(4096);
					CommonMethod.showToast(Activity_AddPatientImg.this.mContext, "图片上传失败");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.d("test", responseString);
					removeDialog(4096);
					
					JsonEncode json = CommonMethod.getJsonEncode(responseString);
					
					// Error code 0 means the server accepted the upload; the caller sees RESULT_OK
					// and the screen closes.
					if (json.getError() == 0) {
						CommonMethod.showToast(Activity_AddPatientImg.this.mContext, "图片上传成功");
						setResult(RESULT_OK);
						finish();
					} else {
						CommonMethod.showToast(Activity_AddPatientImg.this.mContext, "图片上传失败");
					}
				}
				
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					
					// Converts bytes sent into a percentage, e.g. 512 of 2048 bytes gives 25.
					int progressValue = (int) (bytesWritten * 100.0 / totalSize);
					setUploadProgress(progressValue);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			removeDialog(4096);
			CommonMethod.showToast(mContext, "图片上传失败");
		}
	}
	
	/**
	 * Checks the image, then the note, then the date; the first empty one shows its own toast and
	 * blocks the upload.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(mImgPath)) {
			CommonMethod.showToast(mContext, "图片不能为空");
			return false;
		}
		
		if (TextUtils.isEmpty(et_note.getText().toString())) {
			CommonMethod.showToast(mContext, "简单描述不能为空");
			return false;
		}
		
		if (TextUtils.isEmpty(et_date.getText().toString())) {
			CommonMethod.showToast(mContext, "拍片时间不能为空");
			return false;
		}
		
		return true;
	}
}
