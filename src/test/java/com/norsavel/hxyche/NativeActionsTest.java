/*
 * Exercises the AppComm and EventComm actions and the options menu on a booted MainActivity. It
 * checks the intents, dialogs, toasts, system services and replies each one produces. Reply
 * numbers count only the actions that answer. A call_phone that starts its intent sends nothing,
 * so the next reply belongs to a later call.
 */
package com.norsavel.hxyche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.Window;

import com.norsavel.hxyche.customplugin.EventComm;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class NativeActionsTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		// The callback context is static and survives earlier tests, so it is cleared before each
		// boot.
		EventComm.setCallbackContext(null);
		host = new AppHost();
	}

	private Intent started() {
		return shadowOf(host.activity.getApplication()).getNextStartedActivity();
	}

	private void press(int button) {
		// Idling the main looper lets the button's handler, and anything it posts, run before the
		// assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.idle();
	}

	@Test
	public void menuExitConfirmedLoadsThePagesOnExitAndMovesBack() {
		host.activity.openOptionsMenu();
		AppHost.idle();
		host.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				shadowOf(host.activity).getOptionsMenu().findItem(R.id.action_exit_id));
		assertEquals("确定要退出程序吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming hands the page its exit hook and sends the task to the back rather than
		// finishing it.
		assertEquals("javascript:on_exit();", shadowOf(host.webView).getLastLoadedUrl());
		assertTrue(shadowOf(host.activity).isTaskMovedToBack());
	}

	@Test
	public void exitDialogAnswersEventCommsCallback() throws Exception {
		host.exec("EventComm", "exit", "[]");
		press(AlertDialog.BUTTON_NEGATIVE);
		// Declining answers "wait" on the same callback.
		assertTrue(host.reply(1).contains("[\"wait\"]"));
		host.exec("EventComm", "exit", "[]");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.reply(2).contains("'EventComm2',true,1,[\"exit\"]"));
		// Answering "exit" releases the stored callback.
		assertNull(EventComm.getCallbackContext());
		AlertDialog confirmed = ShadowAlertDialog.getLatestAlertDialog();
		host.exec("AppComm", "exit", "[]");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A later exit request builds and shows a new dialog instead of reusing the confirmed one.
		assertTrue(again != confirmed && again.isShowing());
	}

	@Test
	public void tipShowsAToast() {
		host.exec("EventComm", "tip", "[\"hello\"]");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		host.exec("AppComm", "tip", "[\"again\"]");
		assertEquals("again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callAndBrowserDownloadStartTheirIntentsOrAnswerErrors() throws Exception {
		host.exec("AppComm", "call_phone", "[\"10086\"]");
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		host.exec("AppComm", "call_phone", "[\"\"]");
		// This is reply 1 because the successful call above answered nothing. An empty number is
		// an error with status 9.
		assertTrue(host.reply(1).contains(",false,9,[\"请填写要拨打的电话号码\"]"));

		host.exec("AppComm", "download_apk", "[\"http://127.0.0.1/app.apk\"]");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/app.apk", view.getDataString());
		// Unlike call_phone, download_apk answers success after opening the link.
		assertTrue(host.reply(2).contains("'AppComm3',true,"));
		host.exec("AppComm", "download_apk", "[\"\"]");
		assertTrue(host.reply(3).contains(",false,9,[\"请填写下载地址\"]"));

		host.exec("AppComm", "nope", "[]");
		// Unknown AppComm actions answer an error with status 9, not the invalid-action status
		// that ImageCache uses.
		assertTrue(host.reply(4).contains(",false,9,[\"没有找到对应插件\"]"));
	}

	@Test
	public void locationAnswersOneFixOrAnError() throws Exception {
		host.exec("AppComm", "start_location", "[]");
		LocationManager lm = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
		// A fix is simulated on every enabled provider, yet exactly one reply must arrive, as
		// checked below.
		for (String provider : lm.getProviders(true)) {
			Location location = new Location(provider);
			location.setLatitude(31.5);
			location.setLongitude(121.25);
			shadowOf(lm).simulateLocation(location);
		}
		assertEquals("cordova.callbackFromNative('AppComm1',true,1,[\"{'latitude':'31.5','longitude':'121.25'}\"],false);",
				host.reply(1));
		assertEquals(1, host.replies.size());

		for (String provider : lm.getAllProviders()) {
			// With every provider disabled, starting location answers an error instead of waiting.
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		host.exec("AppComm", "start_location", "[]");
		assertTrue(host.reply(2).contains("'AppComm2',false,9,"));
	}

	@Test
	public void imgDownloadSavesIntoPicturesOrAnswersError() throws Exception {
		HttpServer server = Loopback.echo();
		host.exec("AppComm", "img_download", "[\"" + Loopback.url(server) + "\",\"p.jpg\"]");
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.jpg");
		assertTrue(host.reply(1).contains("[\"" + file.getPath().replace("/", "\\/") + "\"]"));
		// The saved file holds the echo server's reply to a plain GET, so the body was written as
		// received.
		assertEquals("GET null null ", new String(Files.readAllBytes(file.toPath())));
		server.stop(0);
		host.exec("AppComm", "img_download", "[\"" + Loopback.REFUSED + "\",\"q.jpg\"]");
		assertTrue(host.reply(2).contains("'AppComm2',false,9,"));
	}

	@Test
	public void qqShareHandsTheLinkToQq() throws Exception {
		host.exec("AppComm", "qq_share", "[\"Title\",\"http://t/1\",\"Summary\",\"http://t/1.jpg\"]");
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mobileqq", share.getPackage());
		assertEquals("Title", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text joins the summary, the link and the image URL with newlines.
		assertEquals("Summary\nhttp://t/1\nhttp://t/1.jpg", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(host.reply(1).contains(",true,1,"));
	}

	@Test
	public void vibrateAndWakeLock() {
		host.exec("AppComm", "play_vibrate", "[]");
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		host.controller.pause().stop().destroy();
		// Taking the activity through pause, stop and destroy releases the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
