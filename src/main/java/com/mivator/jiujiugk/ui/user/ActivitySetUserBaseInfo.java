/*
 * Lets the signed-in user view and edit their profile: avatar, real name, sex, job title,
 * hospital, department, birthday, mobile and certification status. Each label starts from the
 * shared CommonField.user object. Each edit sends a SimpleTextRequest, and only its success
 * callback writes the new value back into CommonField.user, updates the label and, for name, job,
 * department and avatar, sends a broadcast to other screens. Hospital and mobile are edited in
 * child activities; onActivityResult then re-reads them from CommonField.user. Job and department
 * option lists are fetched once and cached in parallel arrays, so a dialog index maps straight
 * back to a server id.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityMyQRCode;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.widget.MyDatePickerDialog;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout's rows all report to this one onClick, which dispatches on the view id.
 */
public class ActivitySetUserBaseInfo extends GetImageBaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the hospital chooser. The mobile screen uses request code 0, so
	 * onActivityResult can tell the two results apart.
	 */
	private static final int RequestSetHospital = 258;
	private ImageView imageView1;
	private TextView textView1, textView2, textView3, textView4, textView5, tvMobile;
	private EditText editTextSetName, metBirthday;
	
	/**
	 * Hint icon, shown only while certification is missing or has failed.
	 */
	private ImageView mivTishi;
	private TextView mtvAuthState;	//认证状态

	/**
	 * jobs and titleJobs share indices, as do departments and titleDepartements; a title array
	 * stays null until its list has been downloaded.
	 */
	private List<ModelJob> jobs;
	private List<ModelDepartment> departments;
	private String[] titleJobs;
	private String[] titleDepartements;
	/**
	 * Built in initParameter and reused by every job or department dialog.
	 */
	private SingleSelectDialog.OnOptionItemClickListener onJobClick, onDepartmentClick;
	/**
	 * Declared but never assigned or called anywhere in this class.
	 */
	private IFinishSelect finishSelectJob, finishSelectDepartment;

	private interface IFinishSelect {
		void result(int result);
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("个人信息");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_baseinfo);
		findViews();
		initParameter();
	}
	
	/**
	 * Refreshes the certification label when the user returns, for example from the authentication
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setAuth();
	}

	private void initParameter() {
		// which indexes jobs, matching the order of the titleJobs array the dialog showed. The
		// global user and the label change only after the server accepts the update.
		onJobClick = new SingleSelectDialog.OnOptionItemClickListener() {
			@Override
			public void onOptionClicked(View view, final int which) {
				final int id = jobs.get(which).job_id;
				final String title = jobs.get(which).job_title;
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("job_id", id + "");
				new SimpleTextRequest().execute("user/updateJob", paramsMap, new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						CommonField.user.setJob_id(id);
						CommonField.user.setJob_title(title);
						textView3.setText(title);
						sendBroadcast(new Intent("com.mivator.jiujiugk.change_job_title"));// 发送更改职称广播
					}
				});
			}
		};

		// Same pattern as onJobClick: the chosen department's id is sent to the server, and on
		// success it is stored in the global user, the label is updated and a broadcast is sent.
		onDepartmentClick = new SingleSelectDialog.OnOptionItemClickListener() {
			@Override
			public void onOptionClicked(View view, final int which) {
				final int id = departments.get(which).hospital_department_id;
				final String title = departments.get(which).title;
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("hospital_department_id", id + "");
				new SimpleTextRequest().execute("user/updateHospitalDepartment", paramsMap, new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						CommonField.user.setHospital_department_id(id);
						CommonField.user.setHospital_department_title(title);
						textView5.setText(title);
						sendBroadcast(new Intent("com.mivator.jiujiugk.change_department_title"));// 发送更改科室广播
					}
				});
			}
		};
	}

	/**
	 * Wires all rows, fills each label from CommonField.user, then requests the birthday from the
	 * server. It runs in onCreate before initParameter, which is fine because the listeners are
	 * only needed after a click.
	 */
	private void findViews() {
		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		findViewById(R.id.linearLayout3).setOnClickListener(this);
		findViewById(R.id.linearLayout4).setOnClickListener(this);
		findViewById(R.id.linearLayout5).setOnClickListener(this);
		findViewById(R.id.linearLayout6).setOnClickListener(this);
		findViewById(R.id.linearLayout7).setOnClickListener(this);
		findViewById(R.id.linearLayout8).setOnClickListener(this);
		findViewById(R.id.linearLayout9).setOnClickListener(this);
		findViewById(R.id.linearLayout10).setOnClickListener(this);
		findViewById(R.id.linearLayout11).setOnClickListener(this);
		findViewById(R.id.ll_invite_code).setOnClickListener(this);
		findViewById(R.id.ll_mobile).setOnClickListener(this);
		findViewById(R.id.ll_qrcode).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_auth).setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), imageView1);

		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		metBirthday = (EditText) findViewById(R.id.et_birthday);

		mtvAuthState = (TextView) findViewById(R.id.tv_auth_state);
		mivTishi = (ImageView) findViewById(R.id.iv_tishi);

		textView1.setText(CommonField.user.getRealname());
		// A sex value of 2 shows one label; every other value, including unset, shows the other.
		textView2.setText(CommonField.user.getSex() == 2 ? "女" : "男");
		textView3.setText(CommonField.user.getJob_title());
		textView4.setText(CommonField.user.getHospital_title());
		textView5.setText(CommonField.user.getHospital_department_title());
		tvMobile.setText(CommonField.user.getMobile());
		setAuth();
		getUserBirthday();
	}


	/**
	 * Maps getCerti_id() to the status text. Codes 0 and 2 also show the hint icon, while 1 and 3
	 * leave it hidden. Any other code hides the icon and leaves the previous text in place.
	 */
	private void setAuth() {
		mivTishi.setVisibility(View.GONE);
		switch (CommonField.user.getCerti_id()) {
			case 0: {
				mtvAuthState.setText("未认证");
				mivTishi.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				mtvAuthState.setText("已认证");
				break;
			}
			case 2: {
				mtvAuthState.setText("认证失败");
				mivTishi.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				mtvAuthState.setText("认证中...");
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearLayout1:
				showSelectionImgDialog(1, 0);
				break;
			case R.id.linearLayout2:
				showSetUserNameDialog();
				break;
			case R.id.linearLayout3:
				setSex();
				break;
			case R.id.linearLayout4:
				setJob();
				break;
			case R.id.linearLayout5:
				// The chooser result comes back through onActivityResult with RequestSetHospital.
				startActivityForResult(new Intent(mContext, ActivityChooseHospital.class), RequestSetHospital);
				break;
			case R.id.linearLayout6:
				setDepartements();
				break;
			case R.id.linearLayout7:
				startActivity(new Intent(mContext, ActivitySetUserSpeciality.class));
				break;
			case R.id.linearLayout8:
				startActivity(new Intent(mContext, ActivitySetUserExperience.class));
				break;
			case R.id.linearLayout9:
				startActivity(new Intent(mContext, ActivitySetCharge.class));
				break;
			case R.id.linearLayout10:
				startActivity(new Intent(mContext, ActivitySetSignature.class));
				break;
			case R.id.linearLayout11:
				CommonMethod.showToast(this,"开发中");
				break;
			case R.id.ll_invite_code:
				startActivity(new Intent(mContext, ActivityInviteCode.class));
				break;
			case R.id.ll_mobile:
				// The mobile screen's result comes back through onActivityResult with request code
				// 0.
				startActivityForResult(new Intent(mContext, ActivityChangeMobile.class), 0);
				break;
			case R.id.ll_qrcode:
				startActivity(new Intent(mContext, ActivityMyQRCode.class));
				break;
			case R.id.ll_birthday:
				setBirthday();
				break;
			case R.id.ll_auth:
				startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Opens a date picker preset to today. After the user confirms in a second dialog, it shows
	 * the chosen date and posts it to the server.
	 */
	private void setBirthday() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final StringBuilder startTime = new StringBuilder();
		// 构建弹出框
		DatePickerDialog datePickerDialog = new MyDatePickerDialog(mContext,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
				// 触发事件
				startTime.append(year+"-"+(monthOfYear + 1)+"-"+dayOfMonth);
				// Date text is year-month-day without zero padding. For example, monthOfYear 2 and
				// day 5 in year Y becomes "Y-3-5", because monthOfYear is zero-based.
				CommonMethod.getAlertDialog(mContext, "提示", "确定修改生日为: "+startTime.toString()+" 吗？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field changes as soon as the user confirms, before the server
						// answers.
						metBirthday.setText(startTime.toString());
						HashMap<String, String> paramsMap = new HashMap<>();
						paramsMap.put("birthday", startTime.toString());
						new SimpleTextRequest().execute("three_Four_My/birthday", paramsMap, new SimpleTextRequest.RequestCallback() {
						});
					}
				}, "取消",null).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	/**
	 * Loads birthday and email from the server. Both are stored in the global user, but only the
	 * birthday is shown.
	 */
	private void getUserBirthday() {
		new SimpleTextRequest().execute("three_Four_My/request", null, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws if a key is missing. The catch below then skips every later
					// line, so a missing birthday also leaves the email unset.
					String birthday = jsonObject.getString("birthday");
					String email = jsonObject.getString("email");
					CommonField.user.setEmail(email);
					CommonField.user.setBirthday(birthday);
					metBirthday.setText(birthday);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Child screens update CommonField.user themselves; this method only repaints the matching
	 * label, and only when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				tvMobile.setText(CommonField.user.getMobile());
			} else if (requestCode == RequestSetHospital) {
				textView4.setText(CommonField.user.getHospital_title());
			}
		}
	}

	private void setSex() {
		final String[] sexItems = {"男", "女"};
		CommonMethod.showSingleSelectDialog(mContext, "请选择", sexItems, new SingleSelectDialog.OnOptionItemClickListener() {
			@Override
			public void onOptionClicked(View view, int which) {
				// Dialog position 0 is stored as sex 1 and position 1 as sex 2, the same coding
				// that findViews reads.
				final int sex = (which == 0 ? 1 : 2);
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("sex", sex + "");
				new SimpleTextRequest().execute("user/updateSex", paramsMap, new SimpleTextRequest.RequestCallback() {
					@Override
					public void onResultSuccess(String result) {
						CommonField.user.setSex(sex);
						textView2.setText(sex == 1 ? "男" : "女");
					}
				});
			}
		});
	}

	/**
	 * The first call downloads the job list and opens the dialog from the callback. Later calls
	 * reuse the cached titles without another request.
	 */
	private void setJob() {
	    if (titleJobs == null) {
	        new SimpleTextRequest().execute("user/jobList", null, new SimpleTextRequest.RequestCallback() {
	            @Override
	            public void onResultSuccess(String result) {
	                ModelDataJob data = new Gson().fromJson(result, ModelDataJob.class);
	                // Gson fills the private ModelJob fields by reflection, so field names must
	                // match the JSON keys.
	                jobs = new ArrayList<>(data.items);
	                int count = jobs.size();
	                titleJobs = new String[count];
	                for (int i = 0; i < count; i++) {
	                    titleJobs[i] = jobs.get(i).job_title;
	                }
	                CommonMethod.showSingleSelectDialog(mContext, "请选择职称", titleJobs, onJobClick);
	            }
	        });
	    } else {
		CommonMethod.showSingleSelectDialog(mContext, "请选择职称", titleJobs, onJobClick);
	    }
	}


	/**
	 * Same lazy download and cache as setJob, using the department list and onDepartmentClick.
	 */
	private void setDepartements() {
		if (titleDepartements == null) {
			new SimpleTextRequest().execute("hospitalDepartment/list", null, new SimpleTextRequest.RequestCallback() {
				@Override
				public void onResultSuccess(String result) {
					ModelDataDepartment data = new Gson().fromJson(result, ModelDataDepartment.class);
					departments = new ArrayList<>(data.items);
					int count = departments.size();
					titleDepartements = new String[count];
					for (int i = 0; i < count; i++) {
						ModelDepartment model = departments.get(i);
						titleDepartements[i] = model.title;
					}
					CommonMethod.showSingleSelectDialog(mContext, "请选择科室", titleDepartements, onDepartmentClick);
				}
			});
		} else {
			CommonMethod.showSingleSelectDialog(mContext, "请选择科室", titleDepartements, onDepartmentClick);
		}
	}

	/**
	 * Gson target types. Each field is read or written only by reflection and by this class.
	 */
	private class ModelJob {
	    private int job_id;
	    private String job_title;
	}

	private class ModelHospital {
	    private int hospital_id;
	    private String title;
	}

	private class ModelDepartment {
		private int hospital_department_id;
		private String title;
	}

	private class ModelDataHospital {
	    private List<ModelHospital> items;
	}

	private class ModelDataDepartment {
		private List<ModelDepartment> items;
	}

	private class ModelDataJob {
	    private List<ModelJob> items;
	}

	/**
	 * Edits the real name in a dialog seeded with the current value. The dialog closes on either
	 * button, whether or not the request succeeds.
	 */
	private void showSetUserNameDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_alert_dialog_edittext, null);
		editTextSetName = (EditText) view.findViewById(R.id.et_al);
		editTextSetName.setText(CommonField.user.getRealname());

		new AlertDialog.Builder(mContext).setTitle("修改姓名").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, so a name of only spaces counts as empty and no request is
				// sent.
				final String name = editTextSetName.getText().toString().trim();
				if (name.equals("")) {
					CommonMethod.showToast(mContext, "姓名不能为空");
				} else {
					HashMap<String, String> paramsMap = new HashMap<>();
					paramsMap.put("user_id", CommonField.user.getUser_id() + "");
					paramsMap.put("realname", name);
					new SimpleTextRequest().execute("user/updateRealname", paramsMap, new SimpleTextRequest.RequestCallback() {
						@Override
						public void onResultSuccess(String result) {
							sendBroadcast(new Intent("com.mivator.jiujiugk.change_user_name"));// 发送更改用户名广播 
							// The name is also kept in shared preferences under "user_name",
							// beside the in-memory user.
							SPUtils.getSP(mContext).edit().putString("user_name", name).apply();
							CommonField.user.setRealname(name);
							textView1.setText(name);
						}
					});
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Supplies the base activity's image callbacks. A camera path is uploaded directly, while a
	 * gallery pick is first sent to cropping.
	 */
	@Override
	protected OnImagesSelectedListener getOnImagesSelectedListener() {
		return new OnImagesSelectedListener() {
			@Override
			public void onCameraGetImage(String imagePath, int actionType) {
				uploadImage(imagePath);
			}

			@Override
			public void onImagesSelected(List<String> result, int actionType) {
				// Only the first selected image is used; a null or empty result does nothing.
				if (result != null && result.size() > 0) {
					String imagePath = result.get(0);
					if (imagePath.indexOf("file://") == 0) {
						imagePath = imagePath.substring(7);
					}
					// imageUri is a field inherited from the base activity.
					imageUri = Uri.fromFile(new File(imagePath));
					if (imageUri != null) {
						CommonMethod.cropImage(imageUri, ActivitySetUserBaseInfo.this);
					}
				}
			}
		};
	}
	
	/**
	 * Uploads the avatar file with a progress dialog. Each of the three outcomes ends in a toast
	 * or the new image: a missing file, a network error, or a response with a non-zero error code.
	 */
	private void uploadImage(String imagePath) {
		HashMap<String, String> urlParams = new HashMap<>();
		// The endpoint name goes in the URL parameter "r", and the user id goes in the form
		// parameters.
		urlParams.put("r", "user/updateAvatar");

		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", CommonField.user.getUser_id() + "");

		String path = imagePath;
		if (imagePath.indexOf("file://") == 0) {
			path = imagePath.substring(7);
		}
		File file = new File(path);
		if (file.exists()) {
			// The progress dialog is dismissed on both the error and the response path.
			final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
			progress.show();
			HttpUtils.uploadFile(urlParams, params, file, new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					progress.dismiss();
					CommonMethod.showToast(mContext, "头像上传失败");
				}

				@Override
				public void onResponse(String response, int id) {
					progress.dismiss();

					ModelJsonEncode modelJsonEncode = CommonMethod.getJsonEncode(response);
					// The response is an envelope: error 0 means success, and iv and code carry
					// the encrypted user JSON.
					if (modelJsonEncode.getError() == 0) {

						String resultString = ThreeDESUtil.des3DecodeCBC(modelJsonEncode.getIv(), modelJsonEncode.getCode());
						Gson gson = new Gson();
						// Only the avatar URL is copied from the decoded user into the global
						// user.
						final ModelUser modelUser = gson.fromJson(resultString, ModelUser.class);
						CommonField.user.setAvatar(modelUser.getAvatar());
						Glide.with(mContext)
								.load(modelUser.getAvatar())
								.asBitmap()
								.centerCrop()
								.into(new BitmapImageViewTarget(imageView1) {
									@Override
									protected void setResource(Bitmap resource) {
										// Runs once Glide has the new bitmap. The cached avatar
										// file at the user avatar path is deleted, and the new URL
										// is broadcast with the extra "img_url".
										File avatarFile = new File(CommonMethod.getUserAvatarPath(mContext));
										if (avatarFile.exists()) {
											avatarFile.delete();
										}
										Intent intent = new Intent("com.mivator.jiujiugk.change_avatar");
										intent.putExtra("img_url", modelUser.getAvatar());
										sendBroadcast(intent);
										// Rounds the bitmap into a circle, as displayCircleImage
										// does when the screen opens.
										RoundedBitmapDrawable circularBitmapDrawable =
												RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
										circularBitmapDrawable.setCircular(true);
										imageView1.setImageDrawable(circularBitmapDrawable);
									}
								});
					} else {
						CommonMethod.showToast(mContext, "头像上传失败");
					}
				}
			});
		} else {
			CommonMethod.showToast(mContext, "头像处理失败");
		}
	}

}
