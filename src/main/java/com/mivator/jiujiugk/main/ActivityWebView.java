/*
 * Hosts a FragmentWebView with JavaScript and DOM storage on, loading the "url" extra, or a
 * bundled error page when offline at creation time. For the sitenew/index page a phone icon opens
 * a dialog; confirming sends an encrypted call/service request and shows the server's message.
 * Both the title's back button and the Back key step through web history before closing. A
 * non-empty "share" extra adds an icon that shares the current page's URL and title.
 */
package com.mivator.jiujiugk.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.fragment.FragmentWebView;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelShare;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ActivityWebView extends ActivityBase {

	/**
	 * Intent extra key; any non-empty value turns on the share icon in initTitle.
	 */
	public final static String ShareWebPage = "share";
	public static final String ExtraUrl = "url";
	private FragmentWebView fragmentWebView;
	private WebView webView1;
	private final int DialogCall = 0x1235;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		fragmentWebView = (FragmentWebView) getSupportFragmentManager().findFragmentById(R.id.fragment1);
		webView1 = fragmentWebView.getWebView();
		WebSettings settings = webView1.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		String url = getIntent().getStringExtra("url");
		// Only URLs containing "sitenew/index", as built by the user center, get the call button;
		// a null url is skipped.
		if (null != url && url.contains("sitenew/index")) {
			setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog(DialogCall);
				}
			});
		}
		
		// Connectivity is checked once, here; later loss of network is not handled by this class.
		if (CommonMethod.isNetworkConnections(mContext)) {
			fragmentWebView.setUrl(url);
		} else {
			fragmentWebView.setUrl("file:///android_asset/error.html");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DialogCall == id) {
			// The message shows the service phone number from the logged-in user.
			dialog = new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage(String.format("确认拨打后，您很快会收到示例诊所的电话，来电号码:%s，敬请留意接听", 
							CommonField.user.getService_phone_no()))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request parameters: r is the route, iv the key from getKeyIV, and
							// code the 3DES-encrypted JSON {"from_user_id":N} made with that same
							// key, matching the user center's scheme.
							String url = "call/service";
							Map<String, String> map = new HashMap<String, String>();
							map.put("r", url);
					        String key = CommonMethod.getKeyIV();
					        String user = String.format("{\"from_user_id\":%d}", CommonField.user.getUser_id());
					        String des = ThreeDESUtil.des3EncodeCBC(key, user);
					        map.put("iv", key);
					        map.put("code", des);
					        
							HttpUtil.get(map, new MyTextHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseString) {
									super.onSuccess(statusCode, headers, responseString);
									// The reply is decoded to JsonEncode and its msg shown in a
									// second, button-less dialog; only success is overridden.
									JsonEncode json = CommonMethod.getJsonEncode(responseString);
									new AlertDialog.Builder(mContext)
											.setTitle("提示")
											.setMessage(json.getMsg())
											.show();
								}
							});
						}
					}).setNegativeButton("取消", null).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the fragment also gets results from activities its web page starts.
		fragmentWebView.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initTitle() {
		//判断是否可以分享
		String share = getIntent().getStringExtra(ShareWebPage);
		if (!TextUtils.isEmpty(share)) {
			setTitleRightImage(R.drawable.ic_share, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
			// Mirrors onKeyDown: goes back in web history while there is any, and closes the
			// screen only at the first page.
			setTitleLeft("返回", R.drawable.icon_title_left, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webView1.canGoBack()) {
						webView1.goBack();
					} else {
						finish();
					}
				}
			});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed (true) only when the WebView can go back; otherwise the base class
		// handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView1.canGoBack()) {
			result = true;
			webView1.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void share() {
		ModelShare share = new ModelShare();
		share.setUrl(webView1.getUrl());
		share.setTitle(webView1.getTitle());
		// Shares with an empty image string; the URL and title come from whatever page is showing
		// at tap time.
		share.setImg("");
		CommonMethod.share(this, share.url, share.title, share.img);
	}
}
