/*
 * Shows a medical tool's web page in a WebView, using the tool model passed in the intent, and
 * offers a share button in the title bar. The collection state at open time is stored in
 * mOldCollect and compared with mCurCollect when the user leaves by the title back button or the
 * system back key. If the two differ, RESULT_COLLECT_CHANGEED is set so the calling screen knows
 * to refresh. mCurCollect changes only when the server replies to an encrypted collection request,
 * and that reply also swaps the title's right icon.
 */
package com.mivator.jiujiugk.main.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelMedTool;
import com.mivator.jiujiugk.model.ModelShare;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MedToolWebView extends ActivityBase {

	public static final String MEDTOOL = "medtool";//intent传值的key
	public static final int RESULT_COLLECT_CHANGEED = 1;//回传收藏状态改变的标识
	private static final String SHARED_URL = "http://www.medtool-host.example/tool/score/Pub/tool.html";

	private ModelMedTool mTool; //小工具的模型类
	private int mOldCollect; //打开小工具前是否收藏
	private int mCurCollect; //当前的收藏状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webveiw);
		initView();
	}

	/**
	 * 加载布局并初始化参数
	 */
	private void initView() {
		// If the extra is missing, nothing is set up and both collection states stay 0, so leaving
		// sets no result.
		mTool = (ModelMedTool) getIntent().getSerializableExtra(MEDTOOL);
		if (mTool != null) {
			mOldCollect = mTool.getCollection();
			// Both states start equal, so leaving without toggling sets no result.
			mCurCollect = mOldCollect;
			WebView mwebView = (WebView) findViewById(R.id.webview1);

			// need to enable javascript
			WebSettings settings = mwebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setLoadWithOverviewMode(true);
			// With LOAD_NO_CACHE, every open fetches the tool page from the network instead of
			// from the cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDomStorageEnabled(true);

			// load the web site
			mwebView.loadUrl(mTool.getSrc_url());

			//设置标题右侧分享
			setTitleRightImage(R.drawable.ic_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModelShare share=new ModelShare();
					// The share link is the fixed page plus the tool id, so id 12 gives
					// "...tool.html?id=12".
					share.setUrl(SHARED_URL+"?id="+mTool.getId());
					// The title is read when the button is clicked, so it is whatever page title
					// has loaded by then.
					share.setTitle(mwebView.getTitle());
					share.setImg("");
					CommonMethod.share(Activity_MedToolWebView.this,
							share.url,share.title,share.img);
				}
			});
			setTitleCenterText(mTool.getName());
		}

	}

	@Override
	protected void initTitle() {
		setTitleLeft("返回", R.drawable.icon_title_left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断返回上一页面时是否需要刷新数据
				if (mOldCollect != mCurCollect) {
					// setResult must run before finish so the result reaches the caller.
					setResult(RESULT_COLLECT_CHANGEED);
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mOldCollect != mCurCollect) {
			setResult(RESULT_COLLECT_CHANGEED);
		}
		super.onBackPressed();
	}

	/**
	 * 收藏或取消收藏该小工具
	 */
	private void collectTool() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("r", "collection/update");
		String keyiv=CommonMethod.getKeyIV();
		// The user id and tool id are sent as JSON, encrypted with a fresh key/iv that is also
		// sent as "iv".
		String code=ThreeDESUtil.des3EncodeCBC(keyiv, "{\"user_id\":\""+ CommonField.user.getUser_id()+"\",\"zi_id\":\""+ mTool.getId()+"\"}");
		map.put("iv", keyiv);
		map.put("code",code);
		HttpUtil.get(map, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final String responseString) {
				JsonEncode encode=CommonMethod.getJsonEncode(responseString);
				// Only error 0 is handled, and the reply is decrypted with the iv that the
				// response carries.
				if(encode.getError()==0){
					String code=encode.getCode(),iv=encode.getIv();
					String result=ThreeDESUtil.des3DecodeCBC(iv,code);
					Log.d("test",result);
					try {
						JSONObject json=new JSONObject(result);
						// Each new listener calls collectTool again, so every tap sends another
						// toggle request.
						if(json.getInt("collection")==1){//collection=1 收藏成功
							mCurCollect=1;
							setTitleRightImage(R.mipmap.ic_authed, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									collectTool();
								}
							});
						}else{//collection=0 取消收藏
							mCurCollect=0;
							setTitleRightImage(R.mipmap.ic_uncollect, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									collectTool();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, final String responseString, Throwable throwable) {
			}

		});
	}

}
