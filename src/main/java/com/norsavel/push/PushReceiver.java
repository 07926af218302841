/*
 * Handles Baidu push callbacks. A successful bind stores the ids on MainActivity and sets the
 * saved bind flag, and a successful unbind clears the flag. Each message is passed to the current
 * MainActivity's updateMessage.
 */
package com.norsavel.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

/**
 * 接收百度推送的绑定结果和消息
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String userId, String channelId) {
		// Error code 0 means success; any other code leaves the ids and the flag unchanged.
		if (errorCode == 0) {
			MainActivity.baiduUserId = userId;
			MainActivity.baiduChannelId = channelId;
			Utils.setBind(context, true);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode) {
		if (errorCode == 0) {
			Utils.setBind(context, false);
		}
	}

	@Override
	public void onMessage(Context context, String message) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		// With no current activity, the message is dropped.
		if (ma != null) {
			ma.updateMessage(message);
		}
	}
}
