/*
 * Hosts the Cordova web view and sets up push delivery before loading the start page. On devices
 * whose model name contains "MI" in any case, it registers with MiPush, but only from the main
 * process. On all other devices it restarts the Baidu PushManager with the manifest api_key and
 * installs a custom notification layout under builder id 1. It holds a partial wake lock from
 * creation until destruction. Plugins reach it through ApplicationUtil's current activity for the
 * exit confirmation, browser downloads and calls into page JavaScript, and dialog answers go back
 * to script through EventComm's stored callback.
 */
package com.norsavel.hxyche;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.norsavel.hxyche.customplugin.EventComm;
import com.norsavel.hxyche.util.ApplicationUtil;
import com.norsavel.push.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	/**
	 * Static strings that start empty; nothing in this activity assigns them.
	 */
	public static String baiduUserId = "";
	public static String baiduChannelId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so any lookup through ApplicationUtil during Cordova's
		// set-up gets this instance; UpdateComm, for one, reads it once when the plugin is
		// constructed.
		ApplicationUtil.setCurrentActivity(this);
		super.onCreate(savedInstanceState);
		// 推送设置
		String mtype = Build.MODEL;
		// The model is upper-cased and "MI" is searched anywhere in it, so both "Mi 8" and "Redmi
		// Note" match.
		if (mtype != null && mtype.toUpperCase().indexOf("MI") >= 0) {
			// shouldInit is true only when the current pid belongs to the process named after the
			// package, so other processes of the app skip registration.
			if (shouldInit()) {
				MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
						"YOUR_MIPUSH_APP_KEY");
			}
		} else {
			// 以apikey的方式登录，一般放在主Activity的onCreate中
			// 这里把apikey存放于manifest文件中，只是一种存放方式，
			// 您可以用自定义常量等其它方式实现，来替换参数中的Utils.getMetaValue(MainActivity.this,"api_key")
			Utils.logStringCache = Utils.getLogText(getApplicationContext());

			Resources resource = this.getResources();
			String pkgName = this.getPackageName();

			String apiKey = Utils.getMetaValue(MainActivity.this, "api_key");

			// Both branches end with the service started with the same key; when a binding is
			// already recorded, the service is stopped first so startWork begins fresh.
			if (!Utils.hasBind(getApplicationContext())) {
				System.out.println("--------------------unBind");
				PushManager.startWork(getApplicationContext(),
						0, apiKey);
			} else {
				System.out.println("--------------------hasBind");
				PushManager.stopWork(getApplicationContext());
				PushManager.startWork(getApplicationContext(),
						0, apiKey);
			}
			// Push: 设置自定义的通知样式，具体API介绍见用户手册，如果想使用系统默认的可以不加这段代码
			// 请在通知推送界面中，高级设置->通知栏样式->自定义样式，选中并且填写值：1，
			// 与下方代码中 PushManager.setNotificationBuilder(this, 1, cBuilder)中的第二个参数对应
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(resource.getIdentifier(
					"notification_custom_builder", "layout", pkgName),
					resource.getIdentifier("notification_icon", "id", pkgName),
					resource.getIdentifier("notification_title", "id", pkgName),
					resource.getIdentifier("notification_text", "id", pkgName));

			// Notifications built from this layout cancel themselves when tapped and vibrate by
			// default.
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(getApplicationInfo().icon);
			cBuilder.setLayoutDrawable(resource.getIdentifier(
					"simple_notification_icon", "drawable", pkgName));
			// The sound is a fixed media id appended to the internal audio content URI.
			cBuilder.setNotificationSound(Uri
					.withAppendedPath(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							"6").toString());
			PushManager.setNotificationBuilder(this, 1, cBuilder);
		}
		// Taken before the page loads and held until onDestroy releases it.
		acquireWakeLock();
		loadUrl(launchUrl);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("on start ------------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// Cancelling discards any task scheduled on this timer and ends its thread.
		timer.cancel();
		System.out.println("ondestroy---------------------------");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only exit, opens the exit confirmation; returning false lets normal
		// menu processing go on.
		showExitApplicationConfirm();
		return false;
	}

	public void on_exit_2_invokejs() {
		// Posted to the web view's thread because loading a javascript: URL must happen on the UI
		// thread, and callers may be on other threads.
		appView.getView().post(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl("javascript:on_exit();");
			}
		});
	}

	public void showExitApplicationConfirm() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("确定要退出程序吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// If script is waiting on an EventComm call, the answer goes through that
						// callback, which is then cleared so it is answered only once; otherwise
						// the page's global on_exit is called directly.
						CallbackContext cbc = EventComm.getCallbackContext();
						if (cbc != null) {
							cbc.success("exit");
							EventComm.setCallbackContext(null);
						} else {
							on_exit_2_invokejs();
						}

						// The task only moves to the background and is not finished, so the
						// process and web view keep running.
						MainActivity.this.moveTaskToBack(true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CallbackContext cbc = EventComm.getCallbackContext();
						if (cbc != null) {
							// On cancel the stored callback is answered with "wait" but is not
							// cleared.
							cbc.success("wait");
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Returns true only when startActivity returns without throwing; it returns false, for
	 * example, when no installed app handles the URL.
	 */
	public boolean startBroswer4DownloadApk(String url) {
		boolean flag = false;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			flag = true;
		} catch (Exception e) {

		}
		return flag;
	}

	public void picChooseTemp() {
		appView.getView().post(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl("javascript:window.pic_choose_temp();");
			}
		});
	}

	/**
	 * Null until acquireWakeLock runs, and null again after releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock;

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// PARTIAL keeps the CPU running while the screen may turn off, and ON_AFTER_RELEASE
			// briefly keeps the screen on after release; the tag is this class's canonical name.
			wakeLock = pm
					.newWakeLock(
							PowerManager.ON_AFTER_RELEASE
									| PowerManager.PARTIAL_WAKE_LOCK,
							this.getClass().getCanonicalName());
			if (wakeLock != null) {
				Log.i(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// Only a held lock is released and dropped, so a call before acquire, or a second call,
		// does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.i(TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void updateMessage(String message) {
		// Double quotes become single quotes, and JSONObject.quote escapes and wraps the rest, so
		// a"b reaches script as updateBaiduPushMessage("a'b"). A null message throws before
		// anything is loaded.
		message = message.replace("\"", "\'");
		System.out.println(message);
		appView.loadUrl("javascript:updateBaiduPushMessage(" + JSONObject.quote(message) + ");");
	}

	Timer timer = new Timer();
	/**
	 * Each run logs the time and calls isServiceWork with an empty name, which logs every running
	 * Baidu service it finds.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			System.out.println("task---" + new Date());
			isServiceWork(getApplicationContext(), "");
		}
	};

	/**
	 * 判断指定的百度服务是否正在运行
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 400 running services are examined.
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(400);
		for (int i = 0; i < myList.size(); i++) {
			ActivityManager.RunningServiceInfo si = myList.get(i);
			String mName = si.service.getClassName();
			// Only class names containing ".baidu." are logged and compared, and the loop stops at
			// the first exact match with serviceName.
			if (mName.indexOf(".baidu.") >= 0) {
				System.out.println("service " + i + "-----" + mName + ":"
						+ si.started);
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		}
		return isWork;
	}

	/**
	 * True when a running process has this pid and a name equal to the package name, meaning the
	 * code runs in the main process rather than a ":suffix" process.
	 */
	private boolean shouldInit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
