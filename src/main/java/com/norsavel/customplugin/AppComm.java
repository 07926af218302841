package com.norsavel.customplugin;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppComm extends CordovaPlugin {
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
				actionValid = this.DownloadApk(url);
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
				String result = "{'baidu_user_id':'"
						+ MainActivity.baiduUserId + "','baidu_channel_id':'"
						+ MainActivity.baiduChannelId + "'}";
				callbackContext.success(result);
				actionValid = true;
			} else if ("exit".equals(action)) {
				try {
					this.ExitApp(callbackContext);
					actionValid = true;
				} catch (Exception ex) {
					callbackContext.error(ex.getMessage());
				}
			} else if ("tip".equals(action)) {
				String message = args.getString(0);
				try {
					this.showTipMessage(message, callbackContext);
					actionValid = true;
				} catch (Exception ex) {
					callbackContext.error(ex.getMessage());
				}
			} else {
				callbackContext.error("没有找到对应插件");
			}
		} catch (Exception ex) {
			callbackContext.error(ex.getMessage());
			return false;
		}

		return actionValid;
	}

	private void startLocation(CallbackContext callbackContext) {
		MainActivity ma;
		try {
			ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	private void callPhone(String phone, CallbackContext callbackContext) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
				"tel:" + phone));
		cordova.getActivity().startActivity(intent);

	}

	private boolean DownloadApk(String url) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		boolean flag = ma.startBroswer4DownloadApk(url);
		return flag;
	}

	private void imgDownload(String imgUrl, String imgName,
			CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
	}

	private void qqShare(String title, String targetUrl, String summary,
			String imageUrl, CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
	}

	private void showTipMessage(String message, CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		Toast.makeText(ma.getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	private void ExitApp(CallbackContext callbackContext) {
		MainActivity ma = (MainActivity) ApplicationUtil.getCurrentActivity();
		ma.showExitApplicationConfirm();
	}
}
