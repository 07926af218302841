/*
 * Checks how MainActivity's start-up chooses and drives push registration and how push messages
 * reach the page. It also checks a page hook and the running-service check. Push calls are
 * observed as application broadcasts carrying a "method" extra. The bind flag is read from the
 * same default preferences that Utils uses.
 */
package com.norsavel.hxyche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.norsavel.push.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void clear() {
		// These statics outlive a single test, so each test starts with empty ids and no MiPush
		// app id.
		MainActivity.baiduUserId = "";
		MainActivity.baiduChannelId = "";
		MiPushClient.appId = null;
	}

	private List<String> pushCalls() {
		List<String> calls = new ArrayList<String>();
		// Broadcasts are kept in the order sent, so the list shows the order of calls.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			calls.add(intent.getStringExtra("method"));
		}
		return calls;
	}

	@Test
	public void firstStartBindsAndThePageGetsTheIds() throws Exception {
		AppHost host = new AppHost();
		// A fresh start with no bind flag binds exactly once, and the bind result fills the ids.
		assertEquals("[bind]", pushCalls().toString());
		assertTrue(Utils.hasBind(host.activity));
		assertFalse(MainActivity.baiduUserId.isEmpty());
		host.exec("AppComm", "get_baidu_user", "[]");
		// The ids come back as a single-quoted JSON-like string inside the callback's argument
		// array.
		assertEquals("cordova.callbackFromNative('AppComm1',true,1,[\"{'baidu_user_id':'" + MainActivity.baiduUserId
				+ "','baidu_channel_id':'" + MainActivity.baiduChannelId + "'}\"],false);", host.reply(1));
	}

	@Test
	public void startWhenBoundStopsAndStartsAgain() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("bind_flag", true).commit();
		AppHost host = new AppHost();
		assertEquals("[unbind, bind]", pushCalls().toString());
		assertTrue(Utils.hasBind(host.activity));
		assertFalse(MainActivity.baiduChannelId.isEmpty());
	}

	@Test
	public void messageReachesThePage() throws Exception {
		AppHost host = new AppHost();
		PushManager.sendMessage(host.activity, "say \"hi\"");
		AppHost.idle();
		// Double quotes in the message become single quotes, so the JavaScript string literal
		// stays closed.
		assertEquals("javascript:updateBaiduPushMessage(\"say 'hi'\");", shadowOf(host.webView).getLastLoadedUrl());
		PushManager.sendMessage(host.activity, "C:\\x\n2");
		AppHost.idle();
		// Backslashes are doubled and the newline becomes \n, giving a valid one-line literal.
		assertEquals("javascript:updateBaiduPushMessage(\"C:\\\\x\\n2\");", shadowOf(host.webView).getLastLoadedUrl());
	}

	@Test
	public void pageHookAndServiceCheck() throws Exception {
		AppHost host = new AppHost();
		host.activity.picChooseTemp();
		AppHost.idle();
		assertEquals("javascript:window.pic_choose_temp();", shadowOf(host.webView).getLastLoadedUrl());

		ActivityManager.RunningServiceInfo push = new ActivityManager.RunningServiceInfo();
		push.service = new ComponentName("com.norsavel.hxyche", "com.baidu.android.pushservice.PushService");
		ActivityManager am = (ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(push));
		// The check matches a running service by its class name.
		assertTrue(host.activity.isServiceWork(host.activity, "com.baidu.android.pushservice.PushService"));
		assertFalse(host.activity.isServiceWork(host.activity, "com.baidu.android.pushservice.Other"));
	}

	@Test
	public void miPhonesRegisterMiPushInsteadOfBaidu() throws Exception {
		ShadowBuild.setModel("MI 9");
		AppHost host = new AppHost();
		// On a model reported as "MI 9", start-up registers MiPush with the configured app id,
		// makes no Baidu calls and leaves the bind flag unset.
		assertEquals("YOUR_MIPUSH_APP_ID", MiPushClient.appId);
		assertTrue(pushCalls().isEmpty());
		assertFalse(Utils.hasBind(host.activity));
	}
}
