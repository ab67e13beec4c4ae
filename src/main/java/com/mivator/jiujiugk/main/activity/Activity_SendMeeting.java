/*
 * Collects a meeting's details, validates them and posts them with one picked image to a server
 * endpoint. onClick drives everything: the date fields open date-then-time pickers, the credit
 * field opens a yes/no chooser, and submit runs checkData and then submitData. submitData uploads
 * on a pool thread and reports back through mHandler, whose message codes 0, 1 and 2 mean success,
 * generic failure and server error. onActivityResult fills or trims mImgUriList and mImgPath from
 * gallery, camera and picture-viewer results. The begin and end strings share one Calendar and
 * must pass checkMeetingDate before they appear in their fields.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterImageGridView;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityPicture;
import com.mivator.jiujiugk.model.ModelMsg;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 发布会议
 */
public class Activity_SendMeeting extends ActivityBase implements View.OnClickListener{
	
	private EditText mET_title,mET_address,mET_host,mET_fuzeren,mET_fuzerendh,mET_fuzerenemail,mET_date,mET_cost,mET_description,mET_xuefen;
	private EditText met_endData;
	private GridView mGV_img;
	private AdapterImageGridView mAdapter;
	private ArrayList<String> mImgUriList;
	/**
	 * Filesystem path of the most recently added image. It is what gets uploaded and what the
	 * picture viewer is opened with.
	 */
	private String mImgPath;
	private EditText met_chengbanfang;
	private EditText met_dahuizhuxi;
	private final String SENDMEETING_URL = "http://www.meeting-portal.example/api/reg_hyfb.php";
	
	//删除图片的请求码
	private final int DELETE_PICTURE = 0x106;

	/**
	 * Shared by the start and end pickers, so each dialog opens at whatever date and time was
	 * chosen last in either one.
	 */
	private final Calendar date = Calendar.getInstance(Locale.CHINESE);
	private Handler mHandler;
	/**
	 * Start and end strings as last accepted by checkMeetingDate. Either may be null until its
	 * picker is first confirmed, and checkMeetingDate then skips the comparison.
	 */
	private String mBeginDate;
	private String mEndDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_meeting);
		initView();
		initHandler();
	}

	/**
	 * Binds every form field. The two date fields and the credit field take clicks instead of
	 * typing, and so does the grid, whose cell at index mImgUriList.size() acts as the add-image
	 * entry.
	 */
	private void initView() {
		mET_title = (EditText) findViewById(R.id.et_smeeting_title);
		mET_address = (EditText) findViewById(R.id.et_smeeting_address);
		mET_host = (EditText) findViewById(R.id.et_smeeting_host);
		mET_fuzeren = (EditText) findViewById(R.id.et_smeeting_fuzeren);
		mET_fuzerendh = (EditText) findViewById(R.id.et_smeeting_fuzerendh);
		mET_fuzerenemail = (EditText) findViewById(R.id.et_smeeting_hyfuzerenemail);
		mET_date = (EditText) findViewById(R.id.et_smeeting_date);
		mET_date.setOnClickListener(this);
		met_endData = (EditText) findViewById(R.id.et_smeeting_end_date);
		met_endData.setOnClickListener(this);
		mET_cost = (EditText) findViewById(R.id.et_smeeting_cost);
		mET_description = (EditText) findViewById(R.id.et_smeeting_description);
		mGV_img = (GridView) findViewById(R.id.gv_smeeting_img);	
		mET_xuefen  = (EditText)findViewById(R.id.et_xuefen);
		mET_xuefen.setOnClickListener(this);
		
		met_chengbanfang = (EditText) findViewById(R.id.et_smeeting_chengbanfang);
		met_dahuizhuxi  = (EditText)findViewById(R.id.et_smeeting_dahuizhuxi);
		
		findViewById(R.id.btn_smeeting_cancel).setOnClickListener(this);
		findViewById(R.id.btn_smeeting_submit).setOnClickListener(this);
		
		mImgUriList = new ArrayList<String>();
		mAdapter = new AdapterImageGridView(this, mImgUriList, 1);
		mGV_img.setAdapter(mAdapter);
		mGV_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击最后一项添加图片，否则查看/删除图片
				if(position == mImgUriList.size()){
					showGetImgDialog(4097, 1);
				}else{
					Intent intent = new Intent(mContext, ActivityPicture.class);
					intent.putExtra("imagePath", mImgPath);
					startActivityForResult(intent, DELETE_PICTURE);
				}
			}
		});
	}

	private void initHandler() {
		// Created on the UI thread from onCreate, so the upload callbacks can hand results to it
		// and the toasts and finish run on the main looper.
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					CommonMethod.showToast(Activity_SendMeeting.this, "发布会议成功, 请等待后台审核完成",Gravity.CENTER);
					// Hands RESULT_OK to the activity that started this screen before closing it.
					setResult(RESULT_OK);
					finish();
					break;
				case 1:
					Toast.makeText(Activity_SendMeeting.this, "上传数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					{
						Bundle bundle = msg.getData();						
						// Shows the server's own error text, which OnSuccess puts under the
						// "error" key.
						Toast.makeText(Activity_SendMeeting.this, bundle.getString("error"), Toast.LENGTH_SHORT).show();
						break;					
					}
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void initTitle() {
		setTitleCenterText("发布会议");
		setTitleLeftDefaultReturn();
	}
	
	/**
	 * Must only run after checkData returns true, which is how it is called from onClick. The form
	 * text is read on the UI thread into an effectively final map before the background task
	 * starts.
	 */
	private void submitData() {
		//等待对话框
		final MyProgressDialog progressDialog = MyProgressDialog.createDialog(this, "正在发布...");
		progressDialog.show();
		//参数
		final Map<String, String> params = new HashMap<String, String>();
		params.put("hyname", mET_title.getText().toString());
		// Start and end are sent as one field joined by " --- ", for example "s --- e".
		params.put("hytime", mET_date.getText().toString()+" --- "+met_endData.getText().toString());
		params.put("hyaddress", mET_address.getText().toString());
		params.put("hyxuefen", mET_xuefen.getText().toString());
		params.put("hyshoufei", mET_cost.getText().toString());
		params.put("hyzhuban", mET_host.getText().toString());
		params.put("hyjianjie", mET_description.getText().toString());
		params.put("hyfuzeren", mET_fuzeren.getText().toString());
		params.put("hyfzerendh", mET_fuzerendh.getText().toString());
		params.put("hyfuzerenemail", mET_fuzerenemail.getText().toString());
		
		params.put("dahuizhuxi", met_dahuizhuxi.getText().toString());
		params.put("chengbanfang", met_chengbanfang.getText().toString());
		
		/*参数，是否能报名默认设置为：是
		 * 参数，是否已结束默认设置为：否*/
		params.put("shifoubaoming", "是");
		params.put("shifoujieshu", "否");
		
		Log.d("test","chengbanfang:"+params.get("chengbanfang"));
		
		// The file and its name are only set when an image is listed; checkData already guarantees
		// at least one.
		File file = null;
		String suf = null;
		if(mImgUriList!=null && mImgUriList.size()>0){
			file = new File(mImgPath);
			// The part after the last '/', so a path like "/x/y/pic.jpg" gives "pic.jpg".
			suf = mImgPath.substring(mImgPath.lastIndexOf("/") + 1);
		}
		// Final copies are needed because the anonymous Runnable captures them.
		final File finalFile = file;
		final String finalSuf = suf;

		ThreadHelper.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				URLConnectionUtil.uploadDataAndFile(SENDMEETING_URL, params, finalFile, finalSuf, new URLConnectionUtil.RequestHandler() {
					@Override
					public void OnSuccess(int statusCode, String responseString) {
						Log.d("test",responseString);
						ModelMsg msg1;
						try {
							// A body that is not valid JSON becomes code 1. Gson can also return
							// null here, for example for an empty body, and a null result falls
							// through to the success branch.
							msg1 = new Gson().fromJson(responseString,ModelMsg.class);
						} catch (JsonParseException e) {
							mHandler.sendEmptyMessage(1); //上传出错-->提示稍后再试
							progressDialog.dismiss();
							return;
						}
						
						// Only a non-null error field counts as a server-side rejection. Any other
						// parsed reply is treated as success.
						if(msg1!=null && msg1.getError()!=null)
						{
							Message msg = new Message();
							msg.what = 2;//服务器端出错-->显示错误信息。
							Bundle bundle = new Bundle();
							bundle.putString("error", msg1.getError());
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else
						{
							
							Message msg = new Message();
							msg.what = 0; //服务器端成功-->提示用户等待审核。
							Bundle bundle = new Bundle();
							bundle.putString("result", responseString);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						
						progressDialog.dismiss();
					}
					
					@Override
					public void OnError(int statusCode, String responseString) {
						// Status 289 adds an image-upload toast before the generic failure message
						// that every error shows.
						if(statusCode==289)
						{
							CommonMethod.showToast(Activity_SendMeeting.this, "图片上传失败");
						}
						mHandler.sendEmptyMessage(1); //上传出错-->提示稍后再试
						progressDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 检查该activity中发布会议的填写数据是否完整
	 * @return 完整返回true 否则返回false
	 */
	private boolean checkData(){
		// Checks the fields in a fixed order and toasts only the first problem it finds, so the
		// user fixes one field per submit. Returns true only when every branch passes, including a
		// non-empty image list.
		boolean result = false;
		if(TextUtils.isEmpty(mET_title.getText().toString())){
			// toString on the parsed HTML discards the span styling, so the toast shows the plain
			// prompt text.
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">名称</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_host.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">主办方</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(met_chengbanfang.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">承办方</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(met_dahuizhuxi.getText().toString())){
			String info = Html.fromHtml("请填写大会主席").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_address.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">地址</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_date.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">开始时间</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(met_endData.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">结束时间</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_cost.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">注册费</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_xuefen.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">学分</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_fuzeren.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">会议秘书</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mET_fuzerendh.getText().toString())){
			String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">电话</d>").toString();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}else{
			String mobiles=mET_fuzerendh.getText().toString();
			// The phone must be exactly 11 characters and start with "1". Other characters are not
			// checked, so the email check is reached only after this passes.
			if(mobiles.startsWith("1") && 11==mobiles.length())
			{	
				if(TextUtils.isEmpty(mET_fuzerenemail.getText().toString())){
					String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">邮箱</d>").toString();
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}else{
					//验证邮箱的格式是否正确
					String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					String email = mET_fuzerenemail.getText().toString();
					Pattern p = Pattern.compile(strPattern);     
					boolean b;
					b = p.matcher(email).matches();

					if(!b ){
						String info = Html.fromHtml("请填写正确的邮箱").toString();
						Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					}
					else if(TextUtils.isEmpty(mET_description.getText().toString())){
						String info = Html.fromHtml("请填写会议<d color=\"#0000FF\">描述</d>").toString();
						Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					}else if(mImgUriList.size() <= 0){
						String info = Html.fromHtml("请上传会议<d color=\"#0000FF\">图片</d>").toString();
						Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					}else{
						result = true;
					}
				}
			}
			else{
				String info = Html.fromHtml("请填写正确的负责人电话").toString();
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}		
		}

		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing, because all three request codes are handled
		// only on RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 256:// 相册中

				mImgPath = CommonMethod.getFetchImagePath(mContext, data);
				// Only .png, .jpg and .jpeg endings in all-lower or all-upper case are accepted.
				// Mixed-case endings such as ".Jpg" are rejected with the format toast.
				if(mImgPath != null 
					&& (mImgPath.endsWith(".png") || mImgPath.endsWith(".PNG")
						|| mImgPath.endsWith(".jpg") || mImgPath.endsWith(".JPG")
						|| mImgPath.endsWith(".JPEG") || mImgPath.endsWith(".jpeg"))){
					final Uri uri = Uri.fromFile(new File(mImgPath));
					mImgUriList.add(uri.toString());	
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
				}
				break;
			case 257:// 拍照
				// imageUri comes from the base activity's camera flow; when it is null the camera
				// result is ignored.
				if(imageUri!=null)
				{
					mImgPath = imageUri.getPath();
					final Uri uri = Uri.fromFile(new File(mImgPath));
					mImgUriList.add(uri.toString());		
					mAdapter.notifyDataSetChanged();
				}
				
				break;
				
			case DELETE_PICTURE:
				// Rebuilds the same Uri.fromFile string form used when adding, so List.remove
				// matches by string equality.
				String uri_delete = Uri.fromFile(new File(data.getStringExtra("imgPath"))).toString();
				mImgUriList.remove(uri_delete);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_smeeting_date:
			// Date first, then time: the time dialog is only created inside onDateSet, so
			// confirming the date is required to reach it.
			DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					date.set(Calendar.YEAR, year);
					date.set(Calendar.MONTH, monthOfYear);
					date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    
					TimePickerDialog mTimePickerDialog = new TimePickerDialog(Activity_SendMeeting.this, new TimePickerDialog.OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							date.set(Calendar.HOUR_OF_DAY, hourOfDay);
							date.set(Calendar.MINUTE, minute);
							// Month is shifted by one because Calendar months start at 0. Hours
							// are unpadded but minutes are padded, so hour 9 minute 5 gives "9:05"
							// and minute 30 gives "30".
							mBeginDate = date.get(Calendar.YEAR)+"-"+(date.get(Calendar.MONTH)+1)+"-"+date.get(Calendar.DAY_OF_MONTH)+" "+date.get(Calendar.HOUR_OF_DAY)+":";
							if(date.get(Calendar.MINUTE)<10){
								mBeginDate+="0"+date.get(Calendar.MINUTE);
							}else {
								mBeginDate+=date.get(Calendar.MINUTE);
							}
							
							if(checkMeetingDate(mBeginDate,mEndDate)){
								mET_date.setText(mBeginDate);
							}else {
								// On rejection the field keeps its old text and mBeginDate is
								// reset from it, keeping the string in step with what is
								// displayed.
								mBeginDate = mET_date.getText().toString();
							}
							
						}
					}, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
					mTimePickerDialog.show();

				}
			}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.show();

			break;
		case R.id.et_smeeting_end_date:
			DatePickerDialog mDatePickerDialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					date.set(Calendar.YEAR, year);
					date.set(Calendar.MONTH, monthOfYear);
					date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    
					TimePickerDialog mTimePickerDialog = new TimePickerDialog(Activity_SendMeeting.this, new TimePickerDialog.OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							date.set(Calendar.HOUR_OF_DAY, hourOfDay);
							date.set(Calendar.MINUTE, minute);
							// Built like mBeginDate and validated against it, so an end time
							// earlier than the shown start is refused the same way.
							mEndDate = date.get(Calendar.YEAR)+"-"+(date.get(Calendar.MONTH)+1)+"-"+date.get(Calendar.DAY_OF_MONTH)+" "+date.get(Calendar.HOUR_OF_DAY)+":";
							
							if(date.get(Calendar.MINUTE)<10){
								mEndDate+="0"+date.get(Calendar.MINUTE);
							}else {
								mEndDate+=date.get(Calendar.MINUTE);
							}

							if(checkMeetingDate(mBeginDate,mEndDate)){
							met_endData.setText(mEndDate);
							}else {
								// A rejected end time is replaced by the field's current text,
								// which is empty if no end time was accepted yet.
								mEndDate = met_endData.getText().toString();
							}
							
						}
					}, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
					mTimePickerDialog.show();

				}
			}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog1.show();

			break;
		case R.id.et_xuefen:
			final SelectDialog.Builder builder1 = new  SelectDialog.Builder(this)
			.setOption(new String[]{"有","无"})
			.setOnOptionClickListener(new SelectDialog.OnOptionClickListener() {
				
				@Override
				public void onOptionClick(View v, int which) {
					// Option 0 writes "有"; any other index writes "无".
					mET_xuefen.setText(which== 0? "有":"无");
				}
			})
			.setTitle("是否有学分");
			builder1.create().show();
			break;
		case R.id.btn_smeeting_cancel:
			finish();
			break;
		case R.id.btn_smeeting_submit:
			// submitData is reached only when every validation in checkData passes.
			if(checkData()){
				submitData();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 判断会议开始时间是否晚于会议结束时间
	 * @param beginDate 开始时间
	 * @param endDate 结束时间
	 * @return false表示开始时间晚于结束时间，其余情况返回true
	 */
	private boolean checkMeetingDate(String beginDate,String endDate){
		// Defaults to true, so the date is accepted when either string is empty or when parsing
		// throws.
		boolean isEdit = true;
		if(!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)){
			// The non-padded strings built in onTimeSet still parse with this pattern, because
			// numeric fields separated by '-', ' ' or ':' accept fewer digits.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date1 = sdf.parse(beginDate);
				Date date2 = sdf.parse(endDate);
				
				// Both times are at minute precision, so the difference divides exactly into
				// minutes. Equal start and end give 0 and are allowed, while a start one minute
				// after the end gives 1 and is refused.
				long result = (date1.getTime() - date2.getTime())/60000;
				if(result>0){
					CommonMethod.showToast(this, "会议开始时间不能晚于会议结束时间");
					isEdit = false;
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return isEdit;
	}
	
}
