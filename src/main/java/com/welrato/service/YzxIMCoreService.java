/*
 * Runs a background service that owns the TCP connection lifecycle: on creation it initialises
 * tools and the SDK, connects if the network is up, and registers a connectivity receiver.
 * Connection callbacks clear the shared connecting flag under TcpConnectionHelper.lock, report
 * status codes through ListenerDispatcher, and then either send an authentication request or
 * schedule a retry with a growing delay. Network changes disconnect on loss and start a
 * three-second reconnect timer on recovery. The static mContext and ccs fields give other code a
 * Context; ccs is set in onCreate.
 */
package com.welrato.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.welrato.core.SdkInitializer;
import com.welrato.core.TcpConnectionHelper;
import com.welrato.data.UcsReason;
import com.welrato.data.UserData;
import com.welrato.listener.IConnectionListener;
import com.welrato.listener.ListenerDispatcher;
import com.welrato.tools.CustomLog;
import com.welrato.tools.FileTools;
import com.welrato.tools.NetWorkTools;
import com.welrato.tools.StringUtils;
import com.welrato.tools.ToolsInitializer;
import com.welrato.tools.tcp.packet.IGGAuthBySKRequest;
import com.welrato.tools.tcp.packet.IGGAuthRequest;

import java.util.Date;
import java.util.Timer;

/**
 * TCP client connection background service
 * 
 */
public class YzxIMCoreService extends Service implements IConnectionListener{ 
	
	public static Context mContext;
	/**
	 * Non-null while a reconnect task is scheduled; handleConnectivityChange uses this to avoid
	 * scheduling a second one.
	 */
	private Timer reconnectTimer;// 自动重连定时器
	public static YzxIMCoreService ccs = null;
	ConnectivityManager connectivityManager;
	public NetworkInfo mNetworkInfo;
	BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	
	
	/**
	 * Stores the caller's context in mContext before starting, so getInstance has a Context even
	 * before onCreate sets ccs; a null context does nothing.
	 */
	public static void startCurrentService(Context context) {
		
		if(context != null) {
			CustomLog.v("start service ...");
			mContext = context;
			Intent intent = new Intent(mContext,YzxIMCoreService.class);
			mContext.startService(intent);
		}
	}
	
	
	
	/**
	 * 如果mContext为null 则返回上下文ccs
	 */
    public static Context getInstance() {
    	if (mContext != null)
			return mContext;
    	else 
    		return ccs;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	

	@Override
	public void onConnectionFailed(UcsReason reason) {
		CustomLog.v("onConnectionFailed ... code:"+reason.getReason()+"  reason:"+reason.getReason()+"  loginFlag:"+UserData.loginFlag);
		// Clears the flag under the helper's lock so a later connect attempt is not blocked.
		synchronized(TcpConnectionHelper.lock) {
			TcpConnectionHelper.connecting = false;
        }
		IGGAuthRequest.clearAuthingFlag();
		// Status 300109 means TCP failed while the network was up; 300602 means the network itself
		// is down.
		if(NetWorkTools.isNetWorkConnect(mContext)){
			ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(300109).setMsg("tcp 连接失败"));
		}else{
			ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(300602).setMsg("网络断开"));
		}
		// Retries only with a working network and a logged-in user or a stored token; otherwise
		// any pending retry is cancelled and the count reset.
		if(NetWorkTools.isNetWorkConnect(mContext) && (UserData.loginFlag || !StringUtils.isEmpty(UserData.getLoginToken()))){
			int delay = 0;
			// Picks the delay by retry count, capped at the last entry: the fifth failure
			// (retryCount 4) gives 2, and every failure past the eighth gives 6.
			if(retryCount < retryDelays.length){
				delay = retryDelays[retryCount];
			}else{
				delay = retryDelays[retryDelays.length-1];
			}
			// Each delay unit is 30000 ms, so a delay of 2 waits 60 seconds and the cap of 6 waits
			// 3 minutes.
			Date date = new Date(System.currentTimeMillis() + delay*30000);
			retryCount++;
			retryTimer = new Timer();
			retryTimer.schedule(new RetryTask(this), date);
		}else{
			if (retryTimer!= null) {
				retryTimer.cancel();
				retryTimer = null;
			}
			retryCount = 0;
		}
	}

	@Override
	public void onConnectionSuccessful() {
		CustomLog.v("ConnectionSuccessful ...");
		synchronized(TcpConnectionHelper.lock) {
			TcpConnectionHelper.connecting = false;
        }
		ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(300108).setMsg("TCP 连接成功"));
		
		//登陆
		String authId = UserData.getLoginToken();
		
		// A logged-in user re-authenticates by session; otherwise a token triggers a full auth
		// with the device id. Either path resets retry state, and with neither, nothing is sent.
		if(UserData.loginFlag){
			CustomLog.d("TCP网络连接重登陆");
			new IGGAuthBySKRequest().onSendMessage();
			if(retryTimer != null){
				retryTimer.cancel();
				retryTimer = null;
			}
			retryCount = 0;
		}else if(!StringUtils.isEmpty(authId)){
			TelephonyManager tm = (TelephonyManager) YzxIMCoreService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			
			new IGGAuthRequest(authId, tm.getDeviceId().getBytes()).onSendMessage();
			if(retryTimer != null){
				retryTimer.cancel();
				retryTimer = null;
			}
			retryCount = 0;
		}

	}


	@Override
	public void onCreate() {
		super.onCreate();
		CustomLog.v("onCreate ... ");
		// Tools are initialised and ccs set before SdkInitializer and the network check, because
		// getInstance falls back to ccs when mContext is null.
		ToolsInitializer.getInstance().init();

		ccs = this;
		SdkInitializer.init(this);
		
		//Connect when the network is available
		if (NetWorkTools.isNetWorkConnect(YzxIMCoreService.getInstance())) {
			System.out.println("网络连接");
			TcpConnectionHelper.connect();
		}
		
		//Listen the network status change
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		FileTools.createFolder();
	}
	


	@Override
	public void onDestroy() {
		// Timers are cancelled before disconnecting so no scheduled task fires after teardown.
		unregisterReceiver(connectivityReceiver);
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
		TcpConnectionHelper.disconnect();
		ListenerDispatcher.getInstance().release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	


		
		ListenerDispatcher.getInstance().onServiceStart();
		
		// START_NOT_STICKY means the system will not recreate the service after killing it; it
		// must be started again.
		return START_NOT_STICKY;
	}
	
	 /**
     * 网络状态改变的广播接收器
     * 当网络断开 直接关闭TCP链接
     * 当网络连接 如果TCP未连接则启动重连定时器
     * @param intent
     */
    final synchronized void handleConnectivityChange(Intent intent) {

		mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This check and the availability check below are independent, so both branches can run on
        // one broadcast.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) || !NetWorkTools.isNetWorkConnect(YzxIMCoreService.getInstance())) {
            // Communication Interruption - Notification disconnect event
        	CustomLog.e("网络断开");

			if (reconnectTimer != null) {
				reconnectTimer.cancel();
				reconnectTimer = null;
			}
			TcpConnectionHelper.disconnect();
			ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(300602).setMsg("网络断开"));
        }
       
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
		
        	CustomLog.e("网络连接成功"+"isConnected:" + TcpConnectionHelper.isConnected());
        	ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(300605).setMsg("网络已连接"));
       
        //TCP状态无效（断开）才去连接
    		if (!TcpConnectionHelper.isConnected()) {
			
    			if (reconnectTimer == null) {
    				System.out.println("开启重连定时器");
    				reconnectTimer = new Timer();
    				reconnectTimer.schedule(new ReconnectTask(this), (long) 3*1000);
    			}else{
    				System.out.println("定时器不为NULL");
    			}
			
		}
        }
    }
    
    //连接失败重试
    private Timer retryTimer;
    private int retryCount = 0;
    /**
     * Delays in 30-second units, indexed by retryCount.
     */
    private int[] retryDelays = {1,1,1,1,2,2,4,6};
    
}
