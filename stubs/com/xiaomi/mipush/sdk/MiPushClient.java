/*
 * Stand-in for Xiaomi push (the SDK and its server can't be had): it keeps the registration.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static Context context;
	public static String appId;
	public static String appKey;

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushClient.context = context;
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
	}
}
