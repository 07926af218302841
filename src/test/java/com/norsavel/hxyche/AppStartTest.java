/*
 * Checks what booting MainActivity through AppHost leaves behind: the activity registered as
 * current, the asset launch page loaded, and each plugin service name resolved to its class.
 */
package com.norsavel.hxyche;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.norsavel.hxyche.util.ApplicationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startLoadsLaunchPageAndRegistersPlugins() throws Exception {
		AppHost host = new AppHost();
		assertEquals(host.activity, ApplicationUtil.getCurrentActivity());
		assertEquals("file:///android_asset/www/index.html", host.launchUrl);
		assertEquals(host.launchUrl, shadowOf(host.webView).getLastLoadedUrl());
		String[][] plugins = {
				{ "AppComm", "com.norsavel.customplugin.AppComm" },
				{ "EventComm", "com.norsavel.hxyche.customplugin.EventComm" },
				{ "UpdateComm", "com.norsavel.hxyche.customplugin.UpdateComm" },
				{ "PictureComm", "com.norsavel.hxyche.customplugin.camera.PictureComm" },
				{ "ApiRequest", "com.norsavel.customplugin.ApiRequest" },
				{ "ImageCache", "com.norsavel.customplugin.ImageCache" } };
		// Full class names are compared, so a service mapped to another class with the same simple
		// name still fails.
		for (String[] plugin : plugins) {
			assertEquals(plugin[1], host.pluginManager.getPlugin(plugin[0]).getClass().getName());
		}
	}
}
