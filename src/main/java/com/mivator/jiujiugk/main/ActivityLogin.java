/*
 * Login screen that signs a user in with a mobile number and an SMS confirmation code. On start it
 * enables push services and, when a user is already held in CommonField.user, forwards to the
 * authentication, main or welcome screen. Requesting a code checks the number, encrypts it with
 * 3DES, posts it and starts a 60-second countdown driven by a Timer posting to mHandler. Login
 * encrypts the number and code, posts them, and on success stores the decrypted user globally and
 * in shared preferences before opening the welcome screen. Each request uses a fresh key/IV, sent
 * next to the ciphertext.
 */
package com.mivator.jiujiugk.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.TextWatcherBase;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.RequestParams;
import com.mivator.jiujiugk.main.activity.Activity_NewMain;
import com.mivator.jiujiugk.main.activity.Activity_Welcome;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelUser;

import io.rong.push.PushContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ActivityLogin extends FragmentActivity {
	private EditText editText1,editText2;
	private TextView textView1,textView2;
	private Context mContext;
	private MyTextWatcher watcher;
	private final int MessageSendCode=0x100;
	/**
	 * Countdown length; timeLeft counts down from this value and is reset to it when it reaches
	 * zero.
	 */
	private final int SendTimeCount = 60;//s
	private int timeLeft = SendTimeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		PushContext.init(mContext);
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
		PushAgent.getInstance(mContext).onAppStart();
		//是否绑定友盟推送
		String deviceToken = UmengRegistrar.getRegistrationId(mContext);  
		   MyLog.i("UmengDeviceToken====="+deviceToken);
		   
		// An already loaded user skips the form: a deep link with data=auth opens the
		// authentication screen, an openWebView extra passes its URL to the main screen, and
		// anything else goes to the welcome screen.
		if(null!=CommonField.user){
			Uri uriData = getIntent().getData();  
	        if (uriData != null) {  
	        	String data = uriData.getQueryParameter("data");
		        if (!TextUtils.isEmpty(data)) {  
	                if(data.equals("auth")){//只处理auth的请求，跳转到用户认证页面
	                	startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
	                	finish();
	                	return;
	                }
	                
	           }  
	        } 
			
			String url = getIntent().getStringExtra("openWebView");
			if(TextUtils.isEmpty(url)){
				Intent intent = new Intent(mContext,Activity_Welcome.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(mContext,Activity_NewMain.class);
				intent.putExtra("openWebView", url);
				startActivity(intent);
				finish();
			}
		}
		
		// Only the auth branch returns, so the other redirect branches still bind the views after
		// calling finish().
		findViews();
		
		// Translucent status and navigation bar flags are only applied on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from reaching mHandler after the screen is
		// gone.
		sendcodeTimer.cancel();
	}

	/**
	 * Receives one tick per second from sendcodeTimer. The first tick shows "60 (s)" and leaves
	 * 59; after sixty more ticks timeLeft is 0, and the next tick restores the label, re-enables
	 * the button and resets the count to 60.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageSendCode:
				if(timeLeft==0){
					textView2.setText("发送验证码");
					textView2.setEnabled(true);
					timeLeft = SendTimeCount;
				}else{
					textView2.setEnabled(false);
					textView2.setText(timeLeft+" (s)");
					timeLeft--;
				}
				break;

			default:
				break;
			}
		}
	};
	private String identifyingCodel = null;
	private void sendCode(){
		String account = editText1.getText().toString().trim();
		
		if(!CommonMethod.isNetworkConnections(mContext)){
			CommonMethod.showToast(mContext, "网络连接不可用");
			return;
		}
		if(TextUtils.isEmpty(account)){
			CommonMethod.showToast(mContext, "请先输入手机号码");
			return;
		}
		// The number must start with 1 and have exactly 11 characters; 10 characters or a leading
		// 2 are rejected.
		if(!account.startsWith("1")||11!=account.length()){
			CommonMethod.showToast(mContext, "手机号码格式不正确");
			return;
		}
		
		// A new key/IV is made for every request and sent in the iv parameter so the server can
		// decrypt code.
		String key_ViParmas = CommonMethod.getKeyIV();
		String name_pwd = "{\"mobile\":\""+account+"\"}";
		String encode = ThreeDESUtil.des3EncodeCBC(key_ViParmas, name_pwd);
		// An empty ciphertext ends the request silently, before the countdown starts.
		if(TextUtils.isEmpty(encode)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("r", "account/getRegisterConfirmation");
		RequestParams paras = new RequestParams();
		paras.put("iv", key_ViParmas);
		paras.put("code", encode);
		
		// The countdown starts as soon as the request is sent, not when the reply comes, so the
		// button is locked even if the request fails. When timeLeft is 0 the task cancels itself
		// but still posts one last message, which resets the button.
		sendcodeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(timeLeft==0){
					cancel();
				}
				mHandler.sendEmptyMessage(MessageSendCode);
			}
		}, 0, 1000);
		
		HttpUtil.post(params, paras, new MyTextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode jsonEncode = CommonMethod.getJsonEncode(responseString);
				if(jsonEncode!=null&&0==jsonEncode.getError()){
					String keyIv= jsonEncode.getIv();
					String code = jsonEncode.getCode();
					// The reply is decrypted with the iv the server returned, not the one this
					// request sent.
					String decode = ThreeDESUtil.des3DecodeCBC(keyIv, code);
					ModelDecodeConfirmation confirmation = new Gson().fromJson(decode, ModelDecodeConfirmation.class);
					identifyingCodel = confirmation.getConfirmation();
				}else{
					CommonMethod.showToast(mContext, null==jsonEncode?"服务器无响应":jsonEncode.getMsg());
				}
			}
			
		});
	}
	/**
	 * A single background thread runs the countdown task; onDestroy cancels it.
	 */
	final Timer sendcodeTimer = new Timer("sendcode");
	/**
	 * Gson target for the decrypted reply; its field is filled from the JSON key confirmation.
	 */
	private class ModelDecodeConfirmation{
		private String confirmation;

		public String getConfirmation() {
			return confirmation;
		}

	}
	private void findViews() {
		editText1 = (EditText) findViewById(R.id.editText1 );
		editText2 = (EditText) findViewById(R.id.editText2);
		textView1 = (TextView) findViewById(R.id.textView1 );
		textView2 = (TextView) findViewById(R.id.textView2);
		
		textView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		watcher = new MyTextWatcher();
		editText1.addTextChangedListener(watcher);
		editText2.addTextChangedListener(watcher);
	}
	private class MyTextWatcher extends TextWatcherBase {

		@Override
		public void afterTextChanged(Editable s) {
			// Called on every edit of either field, so the login button follows checkInputData
			// live.
			textView1.setEnabled(checkInputData());
		}
		
	}
	
	private boolean checkInputData() {
		String id = editText1.getText().toString().trim();
		String pwd = editText2.getText().toString().trim();
		// Both trimmed fields must be non-empty and the mobile number exactly 11 characters; the
		// code may be any length.
		return (!TextUtils.isEmpty(id))&&(!TextUtils.isEmpty(pwd))&&(id.length()==11);
		
	}
	private void login() {
		final MyProgressDialog progressDialog = MyProgressDialog.createDialog(this, "正在登录...");
		progressDialog.show();
		// Disabled until the reply arrives to block repeated logins; both failure paths enable it
		// again.
		textView1.setEnabled(false);
		// Sent as typed, without the trimming checkInputData applies.
		final String mobile = editText1.getText().toString();
		final String password = editText2.getText().toString();
		
		String key_ViParmas = CommonMethod.getKeyIV();
		String name_pwd = "{\"mobile\":\""+mobile+"\",\"confirmation\":\""+password+"\"}";
		String encode = ThreeDESUtil.des3EncodeCBC(key_ViParmas, name_pwd);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("r", "account/register");
		RequestParams paras = new RequestParams();
		paras.put("iv", key_ViParmas);
		paras.put("code", encode);
		
		HttpUtil.post(params, paras, new MyTextHttpResponseHandler(){

			/**
			 * 成功
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				
				JsonEncode jsonEncode = CommonMethod.getJsonEncode(responseString);
				if(jsonEncode!=null&&0==jsonEncode.getError()){
					String keyIv= jsonEncode.getIv();
					String code = jsonEncode.getCode();
					String decode = ThreeDESUtil.des3DecodeCBC(keyIv, code);
					  
					Gson gson = new Gson();
					ModelUser user = gson.fromJson(decode, ModelUser.class);
					// This is the same field onCreate checks to skip the form.
					CommonField.user = user;
					//登陆成功，保存token值
					 getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit()
						.putInt("id", user.getUser_id())
						.putString("user_name", user.getRealname())
						.putString("user_token", user.getIm_token())
						.commit();
					Intent intent = new Intent(ActivityLogin.this,Activity_Welcome.class);
					startActivity(intent);
					finish();
					
				}else{
					String msg = null;
					if(null==jsonEncode){
						msg = "服务器无响应";
					}else{
						msg = jsonEncode.getMsg();
					}
					CommonMethod.showToast(mContext, msg);
					textView1.setEnabled(true);
					
				}
				// Runs after both the success and the error branch, so the dialog always closes
				// once a reply is parsed.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed request re-enables login and closes the dialog before showing a generic
				// message.
				textView1.setEnabled(true);
				progressDialog.dismiss();
				CommonMethod.showToast(mContext, "登录失败，请稍后再试");
			}
			
		});
		
	}
	
	
}
