/*
 * Runs the screen where a physician enters a real name, picks a hospital and a department,
 * attaches up to two certificate photos and sends them for verification. Each time the screen
 * resumes, it asks the server for the current certification state through a 3DES-encrypted
 * request. The reply comes back through mHandler as message 1, and changeUserStatus then locks or
 * unlocks the inputs. Submitting validates the form, sends the name if it changed, and uploads
 * each photo in its own request. Each successful upload posts message 0 to the same Handler, which
 * counts the successes in mStatus and closes the screen once the count equals the number of
 * photos. The logged-in user in CommonField.user is read and updated throughout.
 */
package com.mivator.jiujiugk.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterImageGridView;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.model.JsonEncode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view itself through onClick, which dispatches on the view id.
 */
public class ActivityPhysicianAuthenticate extends ActivityBase implements View.OnClickListener
{
	private EditText		mET_name;
	private TextView		mTV_hosiptial;
	private TextView		mTV_office;
	private Button			mBtn_submit;
	private GridView		gridImg;

	/**
	 * Holds the local file paths of the chosen photos, used for preview and upload; index i always
	 * matches index i of mImgUriList because both lists are added to and removed from together.
	 */
	private ArrayList<String>		mImgPathList;
	/**
	 * Holds file URI strings for the same photos; this is the list the grid adapter displays.
	 */
	private ArrayList<String>		mImgUriList;
	private AdapterImageGridView	mAdapter;

	private LinearLayout	mll_authInfo;
	private TextView		mtv_authStatus;
	private TextView		mtv_authFilaReason;

	private final String	HELP_URL			= "http://help.example/physician_authenticate";

	/**
	 * Request code for the picture preview screen, which can send back an "imgPath" extra naming a
	 * photo to remove.
	 */
	private final int		DELETE_PICTURE		= 0x0106;
	
	private CommonMethod.IFinishSelect finishSelectDepartment;
	/**
	 * Department models in server order; mTitleDepartements is built from this list in the same
	 * order, so a dialog position indexes both.
	 */
	private ArrayList< ModelDepartment>departments;
	private String[] mTitleDepartements;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physician_authenticate);
		initView();
		finishSelectDepartment = new CommonMethod.IFinishSelect() {
			
			@Override
			public void result(int which) {
				// The position passed to result() comes from the title array, which shares its
				// order with departments, so the id and title belong to the same department.
				final int id = departments.get(which).hospital_department_id;
				final String title = departments.get(which).title;
				
				// The server is updated first; the cached user and the label change only in the
				// success callback, so a failed request leaves the old department shown.
				new SimpleTextHttpResponse().excute("user/updateHospitalDepartment", String.format("{\"user_id\":\"%s\",\"hospital_department_id\":%d}",
						""+CommonField.user.getUser_id(),id), new SimpleTextHttpResponse.ISimpleResponseResult() {
					
					@Override
					public void resultSuceess(String result) {
						CommonField.user.setHospital_department_id(id);
						CommonField.user.setHospital_department_title(title);
						mTV_office.setText(title);
					}
				});
				
			}
		};
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshing in onResume picks up any change in state made while the user was on another
		// screen, such as the hospital picker.
		checkUserAuthen();
	}

	private final int		RequestSetHospital	= 0x0102;
	private void initView()
	{
		findViewById(R.id.iv_example_one).setOnClickListener(this);
		findViewById(R.id.iv_example_two).setOnClickListener(this);
		findViewById(R.id.sv_auth).setOnClickListener(this);

		mll_authInfo = (LinearLayout) findViewById(R.id.ll_auth_status);
		mtv_authStatus = (TextView) findViewById(R.id.tv_auth_status);
		mtv_authFilaReason = (TextView) findViewById(R.id.tv_auth_fail_reason);

		mBtn_submit = (Button) findViewById(R.id.btn_submit);
		mET_name = (EditText) findViewById(R.id.et_auth_name);
		mTV_hosiptial = (TextView) findViewById(R.id.tv_auth_hospital);
		mTV_office = (TextView) findViewById(R.id.tv_auth_office);

		mTV_hosiptial.setOnClickListener(this);
		mTV_office.setOnClickListener(this);
		mBtn_submit.setOnClickListener(this);

		// Prefills the form from the cached user; an empty hospital or department title leaves the
		// view's default text in place.
		if (CommonField.user != null)
		{
			mET_name.setText(CommonField.user.getRealname());
			if (!TextUtils.isEmpty(CommonField.user.getHospital_title()))
			{
				mTV_hosiptial.setText(CommonField.user.getHospital_title());
			}
			if (!TextUtils.isEmpty(CommonField.user.getHospital_department_title()))
			{
				mTV_office.setText(CommonField.user.getHospital_department_title());
			}
		}

		gridImg = (GridView) findViewById(R.id.gv_img);

		mImgPathList = new ArrayList<String>();
		mImgUriList = new ArrayList<String>();
		mAdapter = new AdapterImageGridView(ActivityPhysicianAuthenticate.this, mImgUriList, 2);
		gridImg.setAdapter(mAdapter);

		gridImg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A position equal to the number of photos is the grid cell after the last photo;
				// tapping it asks for more pictures.
				if (position == mImgUriList.size())
				{
					// Requests only the free slots: with one photo already chosen, 2 - 1 = 1 more
					// may be picked.
					showGetImgDialog(4098, 2 - mImgPathList.size());
				}
				else
				{
					// 预览图片
					Intent intent = new Intent( mContext, ActivityPicture.class);
					intent.putExtra("imagePath", mImgPathList.get(position));
					// The preview screen is started for a result so that a deletion made there
					// comes back as DELETE_PICTURE.
					startActivityForResult(intent, DELETE_PICTURE);
				}
			}
		});
		// Certification states 0 (not certified) and 2 (failed) allow submitting, which matches
		// what changeUserStatus sets for those states.
		if(CommonField.user.getCerti_id()==0||CommonField.user.getCerti_id()==2){
			mBtn_submit.setEnabled(true);
		}else{
			mBtn_submit.setEnabled(false);
		}
	
	}

	@Override
	protected void initTitle()
	{
		setTitleCenterText("医师认证");
		setTitleLeftDefaultReturn();
		setTitleRightText("帮助", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent( ActivityPhysicianAuthenticate.this, ActivityWebView.class );
				intent.putExtra( "url", HELP_URL );
				startActivity( intent );
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that is not OK, such as a cancelled pick, is ignored, so the cases below can
		// read data.
		if (Activity.RESULT_OK != resultCode)
			return;
		switch (requestCode)
		{
			// The multi-select result is checked file by file: only names ending in png, jpg or
			// jpeg (in the listed letter cases) are kept, and each rejected file shows its own
			// toast. For example, ["a.jpg", "b.gif"] adds a.jpg and shows one toast.
			case 256:
				List<String> pathList = (ArrayList<String>) data.getStringArrayListExtra("select_result");
				for (String p : pathList)
				{
					String path = p;
					if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")||path.endsWith(".JPEG")||path.endsWith(".jpeg")))
					{
						Uri uri = Uri.fromFile(new File(path));
						mImgPathList.add(path);
						mImgUriList.add(uri.toString());
					}
					else
					{
						Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			// Reads the inherited imageUri; this case accepts only .png/.PNG/.jpg/.JPG endings,
			// which is narrower than the multi-select case.
			case 257:
				if (imageUri != null)
				{
					String path = imageUri.getPath();
					if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")))
					{
						mImgPathList.add(imageUri.getPath());
						Uri uri = Uri.fromFile(new File(path));
						mImgUriList.add(uri.toString());
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The hospital screen does not return data here; the label is re-read from the cached
			// user.
			case RequestSetHospital:
				mTV_hosiptial.setText(CommonField.user.getHospital_title());
				break;
			// Removes the photo by value from both lists; the URI string is rebuilt the same way
			// it was built when the photo was added, so the strings match.
			case DELETE_PICTURE:
				String delPath = data.getStringExtra("imgPath");
				if (!TextUtils.isEmpty(delPath))
				{
					mImgPathList.remove(delPath);
					mImgUriList.remove(Uri.fromFile(new File(delPath)).toString());
					mAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 隐藏输入法
			case R.id.sv_auth:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null)
				{
					imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.tv_auth_hospital:
				Intent itSetHospital = new Intent(mContext,ActivitySetUserHospital.class);
				startActivityForResult(itSetHospital, RequestSetHospital);
				break;
			case R.id.tv_auth_office:
				// The first tap only fetches the list, and initDepartements opens the dialog when
				// the list arrives; later taps reuse the cached titles.
				if (mTitleDepartements == null) {
					initDepartements();
				}else{
					CommonMethod.showSelectDialog(mContext, "选择科室", mTitleDepartements, finishSelectDepartment);
				}
				break;
			case R.id.iv_example_one:
				showExampleImg(1);
				break;
			case R.id.iv_example_two:
				showExampleImg(2);
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	/** 显示示例图片 */
	private void showExampleImg(int whitch)
	{
		Intent intent = new Intent( this, ActivityPicture.class );
		intent.putExtra("example", whitch);
		startActivity(intent);
	}

	/** 检查认证状态 */
	private void checkUserAuthen()
	{
		// When offline, the cached certi_id drives the UI and no failure reason is shown.
		if (CommonMethod.isNetworkConnections(mContext))
		{
			// A fresh IV is created for each request; the JSON payload is encrypted with it and
			// sent along with it, and "r" selects the server route.
			String iv = CommonMethod.getKeyIV();
			String code;
			code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
			Map<String, String> map = new HashMap<String, String>();
			map.put("r", "certi/return");
			map.put("iv", iv);
			map.put("code", code);
			HttpUtil.get(map, new MyTextHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					super.onSuccess(statusCode, headers, responseString);
					JsonEncode json = CommonMethod.getJsonEncode(responseString);
					// Error 0 means success; the reply is itself encrypted with the IV it carries.
					// A JSON parse failure is only logged and leaves the UI unchanged.
					if (json.getError() == 0)
					{
						String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							int state = jsonObject.getInt("certi");
							String failReason = jsonObject.getString("failure");
							// The state and reason are handed to mHandler as message 1, with the
							// reason carried in a Bundle.
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = state;
							Bundle bundle = new Bundle();
							bundle.putString("failReason", failReason);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
		else
		{
			changeUserStatus(CommonField.user.getCerti_id(), null);
		}
	}

	private void changeUserStatus(int state, String mess)
	{
		// States 0 to 3 each set the whole UI; any other value leaves it unchanged.
		if (state == 0)
		{
			// 未认证
			mll_authInfo.setVisibility(View.GONE);
			mtv_authFilaReason.setVisibility(View.GONE);
			mtv_authStatus.setText("未认证");
			mET_name.setEnabled(true);
			mTV_hosiptial.setClickable(true);
			mTV_office.setClickable(true);
			mBtn_submit.setEnabled(true);
		}
		else if (state == 1)
		{
			// 认证通过
			mll_authInfo.setVisibility(View.VISIBLE);
			mtv_authFilaReason.setVisibility(View.GONE);
			mtv_authStatus.setText("已认证");
			mET_name.setEnabled(false);
			mTV_hosiptial.setClickable(false);
			mTV_office.setClickable(false);
			mBtn_submit.setEnabled(false);
		}
		else if (state == 2)
		{
			// 认证失败
			mll_authInfo.setVisibility(View.VISIBLE);
			mtv_authFilaReason.setVisibility(View.VISIBLE);
			// An empty reason keeps whatever text the reason view already shows.
			if (!TextUtils.isEmpty(mess))
			{
				mtv_authFilaReason.setText("认证失败原因：" + mess);
			}
			mtv_authStatus.setText("认证失败,请重新认证");
			mET_name.setEnabled(true);
			mTV_hosiptial.setClickable(true);
			mTV_office.setClickable(true);
			mBtn_submit.setEnabled(true);
		}
		else if (state == 3)
		{
			// 认证中
			mll_authInfo.setVisibility(View.VISIBLE);
			mtv_authFilaReason.setVisibility(View.GONE);
			mtv_authStatus.setText("认证中，请耐心等待后台确认");
			mET_name.setEnabled(false);
			mTV_hosiptial.setClickable(false);
			mTV_office.setClickable(false);
			mBtn_submit.setEnabled(false);
		}
	}

	/**
	 * Reset to zero by submit before the uploads start, and incremented by mHandler once for each
	 * message 0.
	 */
	private int	mStatus	= 0;	// 已上传成功的图片数

	private void submit()
	{
		if (checkData())
		{
			// The name is sent only when it differs from the cached one. That request runs
			// independently of the uploads and does not affect when the screen closes.
			if (!mET_name.getText().toString().equals(CommonField.user.getRealname()))
			{
				uploadNameInfo(mET_name.getText().toString());
			}
			if (mImgPathList.size() > 0)
			{
				mStatus = 0;
				try
				{
					uploadImage();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// A missing file stops the loop at that photo; uploads already started for
					// earlier photos keep running.
					CommonMethod.showToast(mContext, "图片文件不存在，请重新选择");
				}
			}
		}
	}

	private boolean checkData()
	{
		// The checks run in order and only the first failure shows a toast; the method returns
		// true only when all of them pass.
		boolean reulst = false;
		String name = mET_name.getText().toString().trim();
		String hospital = mTV_hosiptial.getText().toString().trim();
		String office = mTV_office.getText().toString().trim();
		if (TextUtils.isEmpty(name))
		{
			CommonMethod.showToast(mContext, "请填写您的真实姓名");
			// The field is made focusable before the focus requests so that the cursor actually
			// moves to it.
			mET_name.setFocusable(true);
			mET_name.setFocusableInTouchMode(true);
			mET_name.requestFocusFromTouch();
			mET_name.requestFocus();
		}
		else if (TextUtils.isEmpty(hospital))
		{
			CommonMethod.showToast(mContext, "请选择您的医院");
		}
		else if (TextUtils.isEmpty(office))
		{
			CommonMethod.showToast(mContext, "请选择您的科室");
		}
		else if (mImgPathList.size() <= 0)
		{
			CommonMethod.showToast(mContext, "请选择证件照片");
		}
		else
		{
			reulst = true;
		}

		return reulst;
	}

	@SuppressLint("HandlerLeak")
	private Handler	mHandler	= new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								// Message 0 marks one successful upload. The screen finishes only
								// when the count exactly equals the photo count: with two photos,
								// the first message gives 1 of 2 and nothing happens, and the
								// second gives 2 of 2 and the screen finishes. If an upload fails,
								// the count stays short and the screen stays open.
								if (msg.what == 0)
								{
									mStatus++;
									if (mStatus == 1 && mImgPathList.size() == 1)
									{
										CommonMethod.showToast(mContext, "数据提交成功，请等待后台认证");
										finish();
									}
									else if (mStatus == 2 && mImgPathList.size() == 2)
									{
										CommonMethod.showToast(mContext, "数据提交成功，请等待后台认证");
										finish();
									}
								}
								else if (msg.what == 1)
								{
									int certi = msg.arg1;
									Bundle bundle = msg.getData();
                                    changeUserStatus(certi, bundle.getString("failReason"));
								}
							}
						};

	/** 上传姓名信息 */
	private void uploadNameInfo(final String name)
	{
		// JSONObject.quote escapes the name and wraps it in quotes, which is why that %s has no
		// quotes in the format string, while user_id is quoted there.
		new SimpleTextHttpResponse().excute("user/updateRealname",String.format("{\"user_id\":\"%s\",\"realname\":%s}", CommonField.user.getUser_id(),JSONObject.quote(name)), new SimpleTextHttpResponse.ISimpleResponseResult() {
			
			@Override
			public void resultSuceess(String result) {
				// Other listeners are told about the new name first, and then the cached user is
				// updated.
				sendBroadcast(new Intent("com.mivator.jiujiugk.change_user_name"));
                CommonField.user.setRealname(name);
			}
			@Override
			public void resultError(JsonEncode json) {
				super.resultError(json);
				CommonMethod.showToast(ActivityPhysicianAuthenticate.this, "提交失败，请稍后再试");
			}
		});
		
	}

	/** 上传证件照片 */
	private void uploadImage() throws FileNotFoundException
	{
		// A single map, with the encrypted user_id, is built once and reused for every photo
		// upload.
		String iv = CommonMethod.getKeyIV();
		String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
		final Map<String, String> map = new HashMap<String, String>();
		map.put("r", "certi/update");
		map.put("iv", iv);
		map.put("code", code);

		for (String p : mImgPathList)
		{
			String imagePath = p;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inDither = false;
			// The decoder keeps every Nth pixel in each dimension; for example, a value of 4
			// decodes a 4000x3000 photo at 1000x750.
			opts.inSampleSize = CommonMethod.getImageScale(imagePath, 400, 800);
			opts.inJustDecodeBounds = false;
			// The stream is closed in the finally block even when decoding throws.
			FileInputStream fis = new FileInputStream(new File(imagePath));
			final Bitmap bitmap;
			try
			{
				bitmap = BitmapFactory.decodeStream(fis, null, opts);
			}
			finally
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Each photo gets its own progress dialog, dismissed in that request's onFinish.
			final MyProgressDialog dialog = MyProgressDialog.createDialog( this, "正在上传，请等待..." );
			dialog.show();
			HttpUtil.uploadImage( bitmap, map, 1, 0, new TextHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					Log.d("test", responseString + "--" + statusCode);
					CommonMethod.showToast(mContext, "图片上传失败");
					MyLog.e(responseString + statusCode, throwable);
					// The bitmap is used only for this request, so it is recycled once the request
					// fails.
					bitmap.recycle();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					Log.d("test", responseString);
					JsonEncode json = CommonMethod.getJsonEncode(responseString);
					// Only error 0 counts toward completion; any other code is logged, and the
					// screen stays open.
					if (json.getError() == 0)
					{
						mHandler.sendEmptyMessage(0);
					}
					else
					{
						Log.d("test", json.getError() + "--" + json.getMsg() + "--" + statusCode);
						MyLog.e("医师认证上传失败：" + json.getMsg());
					}
					bitmap.recycle();
				}

				@Override
				public void onFinish()
				{
					super.onFinish();
					if (dialog.isShowing())
						dialog.dismiss();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize)
				{
					super.onProgress(bytesWritten, totalSize);
					// Multiplying by 100.0 makes the division floating point, so 51200 of 204800
					// bytes gives 25 rather than 0.
					int count = (int) ((bytesWritten * 100.0) / totalSize);
					setUploadProgress( count );
				}
			});
		}
	}

	/**
	 * Sends the trimmed code; a success posts message 0, which mHandler counts the same way as a
	 * photo upload.
	 */
	private void uploadVerCode( String scode ) {
		new SimpleTextHttpResponse().excute("Certi/Vericode", "{\"user_id\":\""+CommonField.user.getUser_id()+"\",\"vercode\":\""+scode.trim()+"\"}", new SimpleTextHttpResponse.ISimpleResponseResult() {
			
			@Override
			public void resultSuceess(String result) {
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void resultError(JsonEncode json) {
				super.resultError(json);
				CommonMethod.showToast(ActivityPhysicianAuthenticate.this, "提交失败，请稍后再试");
			}
		});
		
	}
	
	/**
	 * Gson fills the private fields by name from the reply; both arrays are rebuilt in the same
	 * order before the dialog opens, so dialog positions map to departments.
	 */
	public void initDepartements()
	{
		new SimpleTextHttpResponse().excute("hospitalDepartment/list",String.format("{\"user_id\":\"%s\"}", ""+CommonField.user.getUser_id()), new SimpleTextHttpResponse.ISimpleResponseResult() {
			
			@Override
			public void resultSuceess(String result) {
				ModelDataDepartment data = (new Gson()).fromJson(result, ModelDataDepartment.class);
				departments = new ArrayList<ModelDepartment>(data.items);
				int count = departments.size();
				mTitleDepartements = new String[count];
				for (int i = 0; i < count; i++)
				{
					ModelDepartment model = departments.get(i);
					mTitleDepartements[i] = model.title;
				}
				CommonMethod.showSelectDialog(mContext, "选择科室", mTitleDepartements, finishSelectDepartment);
			}
		});
	}
	
	/**
	 * Gson model of the list reply; the field name must match the JSON key "items".
	 */
	private class ModelDataDepartment   {
		private List<ModelDepartment> items;
	}
	
	/**
	 * Gson model of one department; the field names must match the JSON keys.
	 */
	private class ModelDepartment {
		private String title;
		private int hospital_department_id;
	}
}
