/*
 * Dispatches JavaScript actions to device features: a one-shot location fix, placing a call,
 * starting an APK download, saving an image to the public pictures folder, sending a text share
 * intent, reading stored ids, vibrating, showing a toast and asking to exit. Most actions reach
 * MainActivity through ApplicationUtil.getCurrentActivity and cast it, so that activity must be
 * the current one. The location and image actions answer later through the static callbackContext,
 * so a newer call of either replaces the stored callback and only the newest receives replies.
 * execute returns whether the action ran; an exception is reported on the callback and makes the
 * result false.
 */
package com.norsavel.customplugin;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AppComm extends CordovaPlugin {
	/**
	 * Shared across all plugin instances; the asynchronous handlers read it at reply time rather
	 * than capturing the callback passed to them.
	 */
	static CallbackContext callbackContext;

	public static CallbackContext getCallbackContext() {
		return AppComm.callbackContext;
	}

	public static void setCallbackContext(CallbackContext callbackContext) {
		AppComm.callbackContext = callbackContext;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Returned to Cordova; false means the action was unknown or rejected, though an error may
		// already have been sent on the callback.
		boolean actionValid = false;
		try {
			if ("start_location".equals(action)) {
				setCallbackContext(callbackContext);
				this.startLocation(callbackContext);
				System.out.println("11111");
				actionValid = true;
			} else if (action.equals("call_phone")) {
				String phone = args.getString(0);
				if (phone == null || phone.length() <= 0) {
					callbackContext.error("请填写要拨打的电话号码");
					return false;
				}
				this.callPhone(phone, callbackContext);
				actionValid = true;
			} else if (action.equals("download_apk")) {
				String url = args.getString(0);
				if (url == null || url.length() <= 0) {
					callbackContext.error("请填写下载地址");
					return false;
				}
				// Success is sent only when MainActivity reports that the download was started;
				// otherwise nothing is sent and execute returns false.
				actionValid = this.DownloadApk(url);
				if (actionValid) {
					callbackContext.success();
				}
			} else if (action.equals("img_download")) {
				String imgUrl = args.getString(0);
				String imgName = args.getString(1);
				setCallbackContext(callbackContext);
				this.imgDownload(imgUrl, imgName, callbackContext);
				actionValid = true;
			} else if (action.equals("qq_share")) {
				setCallbackContext(callbackContext);
				String title = args.getString(0);
				String targetUrl = args.getString(1);
				String summary = args.getString(2);
				String imageUrl = args.getString(3);
				this.qqShare(title, targetUrl, summary, imageUrl, callbackContext);
				actionValid = true;
			} else if (action.equals("get_baidu_user")) {
				// The reply is a string assembled from the user and channel id fields held
				// statically on MainActivity.
				String result = "{'baidu_user_id':'"
						+ MainActivity.baiduUserId + "','baidu_channel_id':'"
						+ MainActivity.baiduChannelId + "'}";
				callbackContext.success(result);
				actionValid = true;
			} else if ("exit".equals(action)) {
				// The inner catch reports the error and leaves actionValid false, so execute
				// returns false without reaching the outer handler.
				try {
					this.ExitApp(callbackContext);
					actionValid = true;
				} catch (Exception ex) {
					callbackContext.error(ex.getMessage());
				}
			} else if (action.equals("play_vibrate")) {
				this.playVibrate();
				actionValid = true;
			} else if ("tip".equals(action)) {
				String message = args.getString(0);
				try {
					this.showTipMessage(message, callbackContext);
					actionValid = true;
				} catch (Exception ex) {
					callbackContext.error(ex.getMessage());
				}
			} else {
				// An unknown action gets an error on the callback and a false return.
				callbackContext.error("没有找到对应插件");
			}
		} catch (Exception ex) {
			callbackContext.error(ex.getMessage());
			return false;
		}

		return actionValid;
	}

	/**
	 * Asks the best enabled provider for a single fix, delivered on the main looper. The listener
	 * answers through the static callback, so a location or image request made before the fix
	 * arrives would receive it instead.
	 */
	private void startLocation(CallbackContext callbackContext) {
		MainActivity ma;
		try {
			ma = (MainActivity) ApplicationUtil.getCurrentActivity();
			LocationManager lm = (LocationManager) ma.getSystemService(Context.LOCATION_SERVICE);
			String provider = lm.getBestProvider(new Criteria(), true);
			lm.requestSingleUpdate(provider, new LocationListener() {
				public void onLocationChanged(Location location) {
					// For latitude 31.2 and longitude 121.5 the reply is
					// {'latitude':'31.2','longitude':'121.5'}.
					getCallbackContext().success("{'latitude':'" + location.getLatitude()
							+ "','longitude':'" + location.getLongitude() + "'}");
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (Exception ex) {
			callbackContext.error(ex.getMessage());
		}
	}

	/**
	 * ACTION_CALL dials at once without showing the dialer and needs the call permission at run
	 * time; the callback is not answered here.
	 */
	private void callPhone(String phone, CallbackContext callbackContext) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
				"tel:" + phone));
		cordova.getActivity().startActivity(intent);

	}

	private boolean DownloadApk(String url) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		return ma.startBroswer4DownloadApk(url);
	}

	private void imgDownload(final String imgUrl, final String imgName,
			CallbackContext callbackContext) {
		final MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		// Network and file I/O run on the thread pool, while the activity is looked up beforehand
		// on the calling thread.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// The file name comes from the caller, and an existing file with that name is
					// overwritten.
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					dir.mkdirs();
					File file = new File(dir, imgName);
					InputStream in = new URL(imgUrl).openStream();
					OutputStream out = new FileOutputStream(file);
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					byte[] buf = new byte[1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// Scanning the saved path makes the image visible to gallery apps.
					MediaScannerConnection.scanFile(ma, new String[] { file.getAbsolutePath() }, null, null);
					getCallbackContext().success(file.getAbsolutePath());
				} catch (Exception ex) {
					// Any failure, such as a malformed URL or a storage error, goes to the static
					// callback with the exception message.
					getCallbackContext().error(ex.getMessage());
				}
			}
		});
	}

	private void qqShare(String title, String targetUrl, String summary,
			String imageUrl, CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		// The plain-text send intent is bound to a single package, so startActivity throws when
		// that app is absent, and execute reports the error.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.tencent.mobileqq");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Summary, link and image URL go as three newline-separated lines of text; no image is
		// attached.
		intent.putExtra(Intent.EXTRA_TEXT, summary + "\n" + targetUrl + "\n" + imageUrl);
		ma.startActivity(intent);
		callbackContext.success();
	}

	private void playVibrate() {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 milliseconds.
		vibrator.vibrate(500);
	}

	private void showTipMessage(String message, CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		Toast.makeText(ma.getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Delegates to MainActivity's exit confirmation; the callback is not answered here.
	 */
	private void ExitApp(CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		ma.showExitApplicationConfirm();
	}
}
