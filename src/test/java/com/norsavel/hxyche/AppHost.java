package com.norsavel.hxyche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device and the page around MainActivity: boots it as Android does, reports the launch
 * page loaded as a real WebView does, and passes page calls to its own PluginManager as cordova.exec
 * does, keeping each reply as the JavaScript that the page would run.
 */
public class AppHost {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final WebView webView;
	public final String launchUrl;
	public final PluginManager pluginManager;
	public final List<String> replies = new CopyOnWriteArrayList<String>();
	public PrintStream out;
	public int waitMillis = 10000;
	private int callbackId;

	public AppHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		CordovaWebView appView = (CordovaWebView) field(CordovaActivity.class, "appView", activity);
		launchUrl = (String) field(CordovaActivity.class, "launchUrl", activity);
		webView = (WebView) appView.getView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, launchUrl, null);
		client.onPageFinished(webView, launchUrl);
		pluginManager = appView.getPluginManager();
		NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field(CordovaWebViewImpl.class,
				"nativeToJsMessageQueue", appView);
		queue.addBridgeMode(new NativeToJsMessageQueue.BridgeMode() {
			@Override
			public void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue) {
				String js = queue.popAndEncodeAsJs();
				replies.add(js);
				if (out != null) {
					out.println("reply: " + js);
				}
			}
		});
		queue.setBridgeMode(4);
		idle();
	}

	/** cordova.exec(success, error, service, action, args) */
	public void exec(String service, String action, String args) {
		pluginManager.exec(service, action, service + (++callbackId), args);
		idle();
	}

	/** Waits for the n-th reply (1-based), which plugins may send from other threads. */
	public String reply(int n) throws InterruptedException {
		for (int i = 0; i < waitMillis / 25 && replies.size() < n; i++) {
			Thread.sleep(25);
			idle();
		}
		return replies.size() < n ? null : replies.get(n - 1);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Class<?> type, String name, Object target) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
