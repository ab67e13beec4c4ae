/*
 * Keeps the static isNetConnect flag in step with connectivity broadcasts, which
 * ActivityUserCenter reads, and shows a toast whenever the network is lost.
 */
package com.mivator.jiujiugk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;

/**
 * 受监听网络广播类
 */
public class BroadcastRecieverNetState extends BroadcastReceiver {
	
	//网络连接状态
	public static boolean isNetConnect = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Recomputed on every broadcast rather than read from the intent.
		isNetConnect = CommonMethod.isNetworkConnections(context);
		MyLog.i("网络连接："+isNetConnect);
		if(!isNetConnect){
			CommonMethod.showToast(context,"网络连接不可用");
		}
	}

}
