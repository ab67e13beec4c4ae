/*
 * Lets the user apply for a review permission with name, hospital, department and up to four
 * photos. On creation it asks the server for the current application state, which sets the status
 * banner and whether submit is enabled. The fields are then prefilled from the global user.
 * Submitting validates the fields, posts the text, and uses the returned id to upload each photo
 * as its own request. The shared counter and the handler count successful uploads and close the
 * screen once every photo has gone through.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.ui.consultation.AdapterImageGridView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApplyReview extends GetImageBaseActivity implements View.OnClickListener{

	/**
	 * Upper limit of photos; passed to the adapter and used to work out how many more the picker
	 * may return.
	 */
	private static final int mImgCount = 4;
	private EditText met_name;
	private EditText met_hospital;
	private EditText met_office;
	private GridView mGridImg;
	/**
	 * Paired with mImgUriList: each add or remove touches both, so index i refers to the same
	 * photo in each list; paths are used for upload and preview, URIs feed the adapter.
	 */
	private ArrayList<String> mImgPathList;
	private ArrayList<String> mImgUriList;
	private AdapterImageGridView mAdapter;
	private LinearLayout mll_authInfo;
	private TextView mtv_authStatus;
	private TextView mtv_authFilaReason;
	private Button mbtn_submit;

	/**
	 * Successful uploads in the current submission; reset in uploadImage, raised in mHandler.
	 */
	private int mStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_review);
		initView();
	}

	private void initView(){
		mGridImg = (GridView) findViewById(R.id.gv_img);
		mImgPathList = new ArrayList<String>();
		mImgUriList = new ArrayList<String>();
		mAdapter = new AdapterImageGridView(ActivityApplyReview.this, mImgUriList, mImgCount);
		mGridImg.setAdapter(mAdapter);

		mll_authInfo = (LinearLayout)findViewById(R.id.ll_auth_status);
		mtv_authStatus = (TextView)findViewById(R.id.tv_auth_status);
		mtv_authFilaReason = (TextView)findViewById(R.id.tv_auth_fail_reason);
		met_name = (EditText) findViewById(R.id.et_name);
		met_hospital = (EditText) findViewById(R.id.et_hospital);
		met_office = (EditText) findViewById(R.id.et_office);
		mGridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the URI count is the extra add cell; for example, with 2
				// photos, tapping position 2 opens the picker allowing 4 - 2 = 2 more.
				if (position == mImgUriList.size()) {
					showSelectionImgDialog(mImgCount - mImgPathList.size(), 0);
				} else {
					Intent intent = new Intent(mContext, ActivityPicture.class);
					intent.putExtra("imagePath", mImgPathList.get(position));
					// Request code 3 is matched in onActivityResult to delete the previewed photo.
					startActivityForResult(intent, 3);
				}
			}
		});


		mbtn_submit = (Button) findViewById(R.id.btn_submit);
		mbtn_submit.setOnClickListener(this);
		findViewById(R.id.iv_example_two).setOnClickListener(this);

		// The state request runs asynchronously, so the banner and button may update after the
		// fields below are filled.
		loadState();

		//设置数据
		met_name.setText(CommonField.user.getRealname());
		met_hospital.setText(CommonField.user.getHospital_title());
		met_office.setText(CommonField.user.getHospital_department_title());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK){
			return;
		}

		switch (requestCode){
			case 3: //删除图片
				// The URI string is rebuilt with the same Uri.fromFile call used when adding, so
				// String equality finds the matching entry to remove.
				String path = data.getStringExtra("imgPath");
				if (!TextUtils.isEmpty(path)){
					mImgPathList.remove(path);
					mImgUriList.remove(Uri.fromFile(new File(path)).toString());
					mAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	protected GetImageBaseActivity.OnImagesSelectedListener getOnImagesSelectedListener() {
		return new OnImagesSelectedListener() {
			@Override
			public void onCameraGetImage(String imagePath, int currentIndex) {
				// Camera images must end in png or jpg in either case; the gallery path below also
				// accepts jpeg.
				if (imagePath != null &&
						(imagePath.endsWith(".png") || imagePath.endsWith(".PNG") || imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG"))){
					mImgPathList.add(imagePath);
					mImgUriList.add(Uri.fromFile(new File(imagePath)).toString());
					mAdapter.notifyDataSetChanged();
				}else{
					CommonMethod.showToast(mContext, "图片格式不正确，请选择png/jpg的图片文件");
				}
			}

			@Override
			public void onImagesSelected(List<String> imagePathList, int currentIndex) {
				// Each rejected path shows its own toast and is skipped; the adapter refreshes
				// once after the whole batch.
				for (String path : imagePathList){
					if (path != null &&
							(path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".JPEG") || path.endsWith(".jpeg"))){
						Uri uri = Uri.fromFile(new File(path));
						mImgPathList.add(path);
						mImgUriList.add(uri.toString());
					}else{
						CommonMethod.showToast(mContext, "图片格式不正确，请选择png/jpg的图片文件");
					}
				}

				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Submission happens in two steps: the text request must return an id before any photo can be
	 * attached to it.
	 */
	private void submitData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", ""+CommonField.user.getUser_id());
		params.put("name", met_name.getText().toString().trim());
		params.put("hospital", met_hospital.getText().toString().trim());
		params.put("department", met_office.getText().toString().trim());
		new SimpleTextRequest().post("jointreviewer/applytext", params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultFail(ModelJsonEncode errorStruct) {
				if (errorStruct != null){
					CommonMethod.showToast(mContext, errorStruct.getMsg());
				}else{
					CommonMethod.showToast(mContext, getString(R.string.submit_error));
				}
			}

			@Override
			public void onResultSuccess(String responseStr) {
				if (!TextUtils.isEmpty(responseStr)){
					try {
						JSONObject obj = new JSONObject(responseStr);
						// getInt throws when "id" is missing, and the catch swallows it; an id of
						// zero or less starts no upload and shows nothing.
						int order_id = obj.getInt("id");

						if (order_id > 0){
							uploadImage(order_id);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void uploadImage(int id){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("r","jointreviewer/applyimg");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", ""+id);
		// Uploads are started together, one request per photo, so the counter must be zeroed
		// before any response can arrive.
		mStatus = 0;

		for (String img : mImgPathList){
			String imgPath = img;
			if (imgPath.indexOf("file://") == 0){
				imgPath = imgPath.substring(7);
			}
			HttpUtils.uploadFile(urlParams, params, new File(imgPath), new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					CommonMethod.showToast(mContext, "图片上传失败");
				}

				@Override
				public void onResponse(String response, int id) {
					ModelJsonEncode json = CommonMethod.getJsonEncode(response);
					if (json.getError() == 0){
						// Success is reported as message 0 instead of counting here, so the
						// counter is only touched inside mHandler.
						mHandler.sendEmptyMessage(0);
					}else{
						CommonMethod.showToast(mContext, json.getMsg());
					}
				}
			});
		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0){
				mStatus++;
				// The screen closes only when the count equals the photo total; with 3 photos it
				// needs three messages, and any failed upload leaves it open.
				if (mStatus == mImgPathList.size()){
					CommonMethod.showToast(mContext, "数据提交成功，请等待后台认证");
					finish();
				}
			}
		}
	};

	private void loadState(){
		// The state request is sent with no parameters.
		new SimpleTextRequest().execute("jointreviewer/applystate", null, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultFail(ModelJsonEncode errorStruct) {
				//加载状态失败，隐藏提示信息
				mll_authInfo.setVisibility(View.GONE);
			}

			@Override
			public void onResultSuccess(String responseStr) {
				try {
					JSONObject obj = new JSONObject(responseStr);
					int status = obj.getInt("is_joint_reviewer");
					String reason = obj.getString("message");
					// A status of 0 shows the rejection reason when one exists, 1 hides the
					// banner, and both leave submit enabled. A status of 2 shows "in review" and
					// disables submit. Any other value leaves the views as the layout set them.
					switch (status){
						case 0: //审核未通过
							if (!TextUtils.isEmpty(reason)){
								mll_authInfo.setVisibility(View.VISIBLE);
								mtv_authStatus.setText("审核未通过");
								mtv_authFilaReason.setText(reason);
							}else{
								mll_authInfo.setVisibility(View.GONE);
							}
							mbtn_submit.setEnabled(true);
							break;
						case 1:
							mll_authInfo.setVisibility(View.GONE);
							mbtn_submit.setEnabled(true);
							break;
						case 2: //审核中
							mll_authInfo.setVisibility(View.VISIBLE);
							mtv_authStatus.setText("审核中...");
							mbtn_submit.setEnabled(false);
							break;
						case 3: //审核通过
							// Returns RESULT_OK to the caller and marks the global user as a
							// reviewer, since approval is already granted and submit is disabled.
							setResult(RESULT_OK);
							mll_authInfo.setVisibility(View.VISIBLE);
							mtv_authStatus.setText("审核已通过，请返回重新进入人工关节登记");
							CommonField.user.setIs_joint_reviewer(1);
							mbtn_submit.setEnabled(false);
							break;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order (name, hospital, department, photos), and only the first failure
	 * is shown as a toast.
	 */
	private boolean checkData(){
		boolean isPass = false;
		String name = met_name.getText().toString().trim();
		String office = met_office.getText().toString().trim();
		String hospital = met_hospital.getText().toString().trim();
		if (TextUtils.isEmpty(name)){
			CommonMethod.showToast(mContext,"姓名不能为空");
		}else if(TextUtils.isEmpty(hospital)){
			CommonMethod.showToast(mContext,"医院不能为空");
		}else if(TextUtils.isEmpty(office)){
			CommonMethod.showToast(mContext,"科室不能为空");
		}else if (mImgPathList.size() <= 0){
			CommonMethod.showToast(mContext,"图片不能为空");
		}else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * Sends an "example" extra instead of the "imagePath" used for picked photos, and starts
	 * without a result, so nothing comes back to onActivityResult.
	 */
	private void showExampleImg(int whitch){
		Intent intent = new Intent(ActivityApplyReview.this, ActivityPicture.class);
		intent.putExtra("example", whitch);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_submit:
				try {
					if (checkData()){
						submitData();
					}
				}catch (Exception e){

				}
				break;
			case R.id.iv_example_two:
				showExampleImg(2);
				break;
		}
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("审核病历权限申请");
	}
}
