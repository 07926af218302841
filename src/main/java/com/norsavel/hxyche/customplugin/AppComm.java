/*
 * Cordova plugin that dispatches script calls by action name. It dials a phone number, opens a
 * download URL through MainActivity's browser intent, and accepts several other actions. For some
 * actions it keeps the caller's callback in a static field. Exceptions, including JSONException
 * from missing arguments, become an error reply with false, and an unmatched action gets an error
 * message and false.
 */
package com.norsavel.hxyche.customplugin;

import android.content.Intent;
import android.net.Uri;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppComm extends CordovaPlugin {

	/**
	 * Static, so one slot is shared by every instance, and each action that sets it overwrites the
	 * previous caller's callback.
	 */
	static CallbackContext callbackContext;

	public static CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public static void setCallbackContext(CallbackContext callbackContext) {
		AppComm.callbackContext = callbackContext;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		try {
			if ("start_location".equals(action)) {
				setCallbackContext(callbackContext);
				startLocation(callbackContext);
				System.out.println("11111");
				return true;
			}
			else if (action.equals("call_phone")) {
				// An empty number gets its own error reply; a missing argument throws and is
				// reported by the catch below.
				String phoneNo = args.getString(0);
				if (phoneNo != null && phoneNo.length() > 0) {
					// ACTION_CALL dials without a dialer confirmation step and needs the
					// CALL_PHONE permission; if that permission is missing, the exception reaches
					// the catch below.
					callPhone(phoneNo, callbackContext);
					return true;
				} else {
					callbackContext.error("请填写要拨打的电话号码");
					return false;
				}
			}
			else if (action.equals("download_apk")) {
				String url = args.getString(0);
				if (url != null && url.length() > 0) {
					// Success is sent only when an app accepted the URL; on false no reply is
					// sent.
					boolean flag = DownloadApk(url);
					if (flag) {
						callbackContext.success();
					}
					return flag;
				} else {
					callbackContext.error("请填写下载地址");
					return false;
				}
			}
			else if (action.equals("img_download")) {
				String imgUrl = args.getString(0);
				String imgName = args.getString(1);
				// Both arguments are read first, so a missing name fails before the callback is
				// stored.
				setCallbackContext(callbackContext);
				imgDownload(imgUrl, imgName, callbackContext);
				return true;
			}
			else if (action.equals("qq_share")) {
				setCallbackContext(callbackContext);
				String title=args.getString(0);
				String targetUrl=args.getString(1);
				String summary=args.getString(2);
				String imageUrl=args.getString(3);
				qqShare(title,targetUrl,summary,imageUrl,callbackContext);
				return true;
			}
			else if(action.equals("get_baidu_user")){
				setCallbackContext(callbackContext);
				// Replies at once with an empty string through the callback just stored.
				AppComm.getCallbackContext().success("");
				return true;
			}
			else if(action.equals("play_vibrate")){
				// Accepted with true and no reply.
				return true;
			}
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
			return false;
		}
		// Reached for any action name not matched above.
		callbackContext.error("没有找到对应插件");
		return false;
	}

	

	private void startLocation(CallbackContext callbackContext)
	{
		try {
			MainActivity ma=(MainActivity)ApplicationUtil.getCurrentActivity();
		} catch (Exception ex) {
			String msg = ex.getMessage();
		}
	}

	private void callPhone(String phone,
			CallbackContext callbackContext) {
		// The number is appended to "tel:" without encoding, so "123" becomes tel:123.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));    
		cordova.getActivity().startActivity(intent);
	}

	private boolean DownloadApk(String url) {
		// The cast assumes the current activity is MainActivity; otherwise it throws
		// ClassCastException, which execute's catch reports.
		MainActivity ma=(MainActivity)ApplicationUtil.getCurrentActivity();
		return ma.startBroswer4DownloadApk(url);
	}
	private void imgDownload(String imgUrl,String imgName,
			CallbackContext callbackContext) {
		MainActivity currentActivity = (MainActivity)ApplicationUtil.getCurrentActivity();
	}
	private void qqShare(String title, String targetUrl,
			String summary, String imageUrl,
			CallbackContext callbackContext) {
		MainActivity currentActivity = (MainActivity)ApplicationUtil.getCurrentActivity();
	}

}
