/*
 * Lets the user send free-text feedback and ask for a callback from the service line. The submit
 * button is enabled only while the text box holds at least one character. Pressing it posts the
 * text and the user id as JSON, encrypted with ThreeDESUtil under a fresh key from
 * CommonMethod.getKeyIV, and closes the screen once the server answers with error 0. The phone
 * icon in the title opens a managed confirm dialog whose OK button sends a similar encrypted GET
 * request and shows the server's message.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.TextWatcherBase;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.RequestParams;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.view.common.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 意见反馈
 *
 */
public class Activity_Feedback extends ActivityBase implements View.OnClickListener{

	private EditText met_feedback;
	private Button mbtn_submit;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the callback dialog.
	 */
	private final int DialogCall = 0x1235;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView()
	{
		met_feedback = (EditText) findViewById(R.id.et_feedback);
		mbtn_submit = (Button) findViewById(R.id.btn_feedback);
		// Disabled at start because the box is empty; the watcher below keeps it in step with the
		// text.
		mbtn_submit.setEnabled(false);
		mbtn_submit.setOnClickListener(this);
		
		met_feedback.addTextChangedListener(new TextWatcherBase() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any character, spaces included, enables the button.
				if (met_feedback.getText().toString().length() > 0) {
					mbtn_submit.setEnabled(true);
				} else {
					mbtn_submit.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("意见反馈");
		
		setTitleLeftDefaultReturn();
		
		setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The Activity's managed-dialog mechanism calls onCreateDialog with this id.
				showDialog(DialogCall);	
			}});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_feedback:
			//意见反馈
			final String str_feedback = met_feedback.getText().toString();
			String key = CommonMethod.getKeyIV();
			//{"user_id":1,"content":"反馈"}
			String json = String.format("{\"user_id\":\"%s\",\"content\":%s}", CommonField.user.getUser_id(), new Gson().toJson(str_feedback));
			Log.d("test", json);
			
			HashMap<String, String> map = new HashMap<String, String>();
			// r names the server route. iv carries the key from getKeyIV and code the 3DES-CBC
			// ciphertext of the JSON made with that key, so each request uses its own key.
			map.put("r", "feedbacker/index");
			RequestParams pa_map = new RequestParams();
			pa_map.put("iv", key);
			pa_map.put("code", ThreeDESUtil.des3EncodeCBC(key, json));
			
			HttpUtil.post(map, pa_map, new MyTextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Gson gson_note = new Gson();
					JsonEncode json_encoder = gson_note.fromJson(responseString, JsonEncode.class);
					// A null parse or a nonzero error leaves the screen open and shows no message
					// here.
					if(json_encoder != null && json_encoder.getError() == 0){
						CommonMethod.showToast(Activity_Feedback.this, "您的反馈已提交到后台，感谢您提出的宝贵意见");
						finish();
					}
					super.onSuccess(statusCode, headers, responseString);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
					Log.d("test", statusCode+"");
					// Any transport or HTTP failure keeps the screen and its text, so the user can
					// press submit again.
					CommonMethod.showToast(Activity_Feedback.this, "提交失败，请稍后再试");
					super.onFailure(statusCode, headers, responseBytes, throwable);
				}
			});
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any other id is handed to the base class.
		if(DialogCall == id)
		{
			MyDialog.Builder builder = new MyDialog.Builder(mContext)
			.setTitle("提示")
			.setMsg(String.format("确认拨打后，您很快会收到玖玖骨科的电话，来电号码:%s，敬请留意接听", CommonField.user.getService_phone_no()))
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("r", "call/service");
					String keyiv = CommonMethod.getKeyIV();
					// Here the user id is formatted with %d, so it goes out as a JSON number. For
					// this GET request, iv and code travel in the same map as the route.
					String code = ThreeDESUtil.des3EncodeCBC(keyiv, String.format("{\"from_user_id\":%d}", CommonField.user.getUser_id()));
					map.put("iv", keyiv);
					map.put("code", code);
					HttpUtil.get(map, new MyTextHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
						
							// The server's msg is shown in a second dialog whatever its error
							// value is.
							JsonEncode json = CommonMethod.getJsonEncode(responseString);
							new MyDialog.Builder(mContext)
							.setTitle("提示")
							.setMsg(json.getMsg())
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create().show();
						}
					});
				
					
				}
			}).setNegativeButton("取消", null);
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
}
