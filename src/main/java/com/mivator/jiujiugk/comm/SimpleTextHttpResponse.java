/*
 * Sends a GET request whose params carry a route value r, an IV from CommonMethod.getKeyIV and the
 * given code encrypted with 3DES in CBC mode under that IV, and turns the reply into one of two
 * callbacks. A reply whose error field is 0 reaches resultSuceess, decrypted first when it carries
 * iv or code; any other error value, or a failed request, reaches resultError.
 */
package com.mivator.jiujiugk.comm;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreeDESUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SimpleTextHttpResponse {

	/**
	 * Same as the four-argument excute with no extra params; a new map is created there.
	 */
	public void excute(String r, String code, final ISimpleResponseResult response){
		excute(r, null, code, response);
	}

	/**
	 * Callbacks with empty bodies, so a caller overrides only the ones it needs.
	 */
	public static class ISimpleResponseResult{
		public void resultSuceess(String result){
		}
		public void resultError(ModelJsonEncode result){
		}

	}


	public void excute(String r, Map<String, String> params, String code, final ISimpleResponseResult response){

		// A caller's map is used as is, so its r, iv and code keys are overwritten.
		if(params==null){
			params = new HashMap<String, String>();
		}

		params.put("r", r);
		//iv
		String iv = CommonMethod.getKeyIV();
		//code
		String encodedCode = ThreeDESUtil.des3EncodeCBC(iv, code);

		params.put("iv", iv);
		params.put("code", encodedCode);
		HttpUtil.get(params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int errCode, Header[] responseHeaders, String resultStr) {

				ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(resultStr);
				if(jsonEncode.getError()==0){

					MyLog.i( resultStr  );
					//解密
					if(jsonEncode.getIv()==null && jsonEncode.getCode()==null){//json字符串没有加密时
						response.resultSuceess(resultStr);
					}else {//接受到一个需要解密的json字符串，response的json字符串是经过3DES加密的
						// Reached when at least one of iv and code is present; the decrypted text,
						// not resultStr, goes to the caller.
						String decodedCode = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(),jsonEncode.getCode());
                        MyLog.i( decodedCode );
						response.resultSuceess(decodedCode);
					}
				}else {                   //返回错误信息
					MyLog.i(jsonEncode.getError()+"\t"+jsonEncode.getMsg());
					response.resultError(jsonEncode);
				}

			}

			@Override
			public void onFailure(int errCode, Header[] headers, String statusResult, Throwable e) {
				String str = statusResult==null?"服务器返回数据null":statusResult;
				MyLog.e( str);
				// The caller hears of the failure too, with the server's error when the body holds one.
				ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(statusResult);
				response.resultError(jsonEncode == null ? new ModelJsonEncode() : jsonEncode);

			}


		});
	}

}
