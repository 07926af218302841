/*
 * Stand-in for Baidu push's service (the SDK and its server can't be had). startWork binds at once
 * and hands the app's receiver the result; the ids, which the real service assigns, are made here
 * from the api key and the app's package. sendMessage delivers a message as the service would.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	static CustomPushNotificationBuilder notificationBuilder;

	public static void startWork(Context context, int loginType, String apiKey) {
		String seed = apiKey + "/" + context.getPackageName();
		context.sendBroadcast(event(context, "bind")
				.putExtra("user_id", UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", ""))
				.putExtra("channel_id", String.valueOf(Math.abs((long) seed.hashCode()))));
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(event(context, "unbind"));
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static void sendMessage(Context context, String message) {
		context.sendBroadcast(event(context, "message").putExtra("message", message));
	}

	private static Intent event(Context context, String method) {
		return new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
				.putExtra("method", method).putExtra("error", 0);
	}
}
