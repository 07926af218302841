/*
 * Stand-in for Baidu push's receiver base class (the SDK can't be had): it turns the stand-in
 * service's broadcasts into the callbacks that the app's receiver uses.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.baidu.android.pushservice.action.EVENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("error", 0);
		if ("bind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"));
		} else if ("unbind".equals(method)) {
			onUnbind(context, errorCode);
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String userId, String channelId);

	public abstract void onUnbind(Context context, int errorCode);

	public abstract void onMessage(Context context, String message);
}
