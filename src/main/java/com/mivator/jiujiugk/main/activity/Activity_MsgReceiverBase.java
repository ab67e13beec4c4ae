/*
 * Abstract base for screens that react to broadcasts: initTitle forwards to initTitle1, and
 * MsgBroadcastReceiver hands each received intent to the subclass's onReceiveMessage.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivator.jiujiugk.main.ActivityBase;

/**
 * 消息接收界面基类
 */
public abstract class Activity_MsgReceiverBase extends ActivityBase {

	@Override
	protected void initTitle() {
		initTitle1();
	}

	protected abstract void initTitle1();

	protected abstract void onReceiveMessage(Context context, Intent intent);

	protected class MsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveMessage(context, intent);
		}
	}
}
