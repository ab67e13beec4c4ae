package com.mivator.jiujiugk.comm;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.common.MyLog;

import org.apache.http.Header;

@Deprecated
public class MyTextHttpResponseHandler extends TextHttpResponseHandler{
	/**
	 * Fired when a request fails
	 *
	 * @param responseString The response body, if any
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		String str = responseString==null?"返回null":responseString;
		MyLog.e( "failure:"+str);
		onFinish();
	}

	/**
	 * Called when a request succeeds
	 *
	 * @param response The response body, if any
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		String str = response==null?"返回null":response;
		MyLog.i(  str);

	}

}
