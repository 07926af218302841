/*
 * Drives the UpdateComm plugin through the host. In the first call's dialog, the positive button
 * answers "wait". In the second call's dialog, the negative button answers "update" and shows a
 * spinner while a download runs. The spinner is polled until it closes. A second download then
 * fetches from a local server, and the test checks that no apk file is written and no activity is
 * started.
 */
package com.norsavel.hxyche.customplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.norsavel.hxyche.AppHost;
import com.norsavel.hxyche.Loopback;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCommTest {
	@Test
	public void laterAnswersWaitAndUpdateDownloadsButInstallsNoForeignApk() throws Exception {
		AppHost host = new AppHost();
		// The "|"-separated change list becomes one line per item in the dialog message, as the
		// assertion below shows.
		host.exec("UpdateComm", "", "[\"fixes|speed\"]");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		assertEquals("新版改动:\nfixes\nspeed", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.reply(1).contains("[\"wait\"]"));

		host.exec("UpdateComm", "", "[\"x\"]");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(host.reply(2).contains("[\"update\"]"));
		UpdateComm plugin = (UpdateComm) host.pluginManager.getPlugin("UpdateComm");
		assertTrue(plugin.pBar.isShowing());
		// The fixed download address never resolves: the failed download closes the spinner.
		for (int i = 0; i < 400 && plugin.pBar.isShowing(); i++) {
			Thread.sleep(25);
			AppHost.idle();
		}
		assertFalse(plugin.pBar.isShowing());

		// The download address in the code is fixed: drive the download from this machine instead.
		HttpServer server = Loopback.echo();
		File apk = new File(Environment.getExternalStorageDirectory(), "wegj.apk");
		// Clearing earlier starts means the final check sees only what this download starts.
		shadowOf(host.activity.getApplication()).clearNextStartedActivities();
		plugin.downFile(Loopback.url(server));
		for (int i = 0; i < 200 && plugin.pBar.isShowing(); i++) {
			Thread.sleep(25);
			AppHost.idle();
		}
		server.stop(0);
		assertFalse(plugin.pBar.isShowing());
		assertFalse(apk.exists());
		assertNull(shadowOf(host.activity.getApplication()).getNextStartedActivity());
	}
}
