/*
 * A Cordova plugin that asks the user to take a photo or pick images from the gallery, then
 * returns the resulting file path or paths to JavaScript. execute saves the callback context in a
 * static field and shows a dialog whose two items call takePicture or choosePicture. Those methods
 * store photoPath and multiple on the instance and start an activity for result. onActivityResult
 * reads those fields, so it relies on the same instance and on execute having run first.
 * Cancelling the dialog, or any result other than OK, reports success with an empty string.
 */
package com.norsavel.hxyche.customplugin.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.Arrays;

/**
 * 处理调用系统的图片
 */

public class PictureComm  extends CordovaPlugin {


	/**
	 * Shared by every call: each execute overwrites it, so a result still pending from an earlier
	 * call is delivered to the newest callback.
	 */
	static CallbackContext callbackContext;
	public static CallbackContext getCallbackContext() {
		return callbackContext;
	}
	public static void setCallbackContext(CallbackContext callbackContext) {
		PictureComm.callbackContext = callbackContext;
	}
	/**
	 * Serves both as the dialog item index (0 is the first item) and as the request code that
	 * onActivityResult checks.
	 */
	private final static int TAKE_PICTURE = 0;

	private final static int CHOOSE_PICTURE = 1;
	private static PictureComm instance;
	private String photoPath;
	private boolean multiple;
	public PictureComm(){instance=this;}

	public static PictureComm getInstance(){
		return instance;
	}
	@Override
	public boolean execute(String action, JSONArray jsonArray, final CallbackContext callbackContext) throws JSONException {
		setCallbackContext(callbackContext);
		String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MainActivity";
		// Needs ApplicationUtil to hold a MainActivity here; any other Activity type makes this
		// cast throw ClassCastException.
		final MainActivity ma = (MainActivity)ApplicationUtil.getCurrentActivity();
		final AlertDialog.Builder builder 	= new AlertDialog.Builder(ma);
		builder.setTitle("图片来源");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				getCallbackContext().success("");
			}
		});
		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				getCallbackContext().success("");
				builder.create().hide();
			}
		});

		if("danxuan".equals(action)){ //单选
			final String max        = jsonArray.getString(0);
			final String selectUrls = jsonArray.getString(1);
			// True unless the third argument is exactly the string false.
			final boolean upload    = jsonArray.getString(2)==null || !jsonArray.getString(2).equals("false");

			builder.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					switch (arg1) {
					case TAKE_PICTURE:
						takePicture(PHOTO_DIR, false);
						break;
					case CHOOSE_PICTURE:
						choosePicture(Action.ACTION_PICK, 1, false);
						break;
					default:
						break;
					}
				}
			});
		}
		// With any other action the dialog is still shown, offering only cancel.
		if("duoxuan".equals(action)){ //多选
			final String  max        = jsonArray.getString(0);
			final String  has_upload_num    = jsonArray.getString(2);
			final String  limit_upload_num    = jsonArray.getString(1);

			builder.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					// Index 1 is the limit and index 2 the count already uploaded: 9 and 3 give 6,
					// which is sent as the picker's max.
					int allow_upload_num = Integer.parseInt(limit_upload_num) - Integer.parseInt(has_upload_num);
					switch (arg1) {
					case TAKE_PICTURE:
						takePicture(PHOTO_DIR, true);
						break;
					case CHOOSE_PICTURE:
						choosePicture(Action.ACTION_MULTIPLE_PICK, allow_upload_num, true);
						break;
					default:
						break;
					}
				}
			});
		}
		builder.create().show();
		return true;
	}

	private void takePicture(String dir, boolean multiple) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File photo = new File(folder, System.currentTimeMillis() + ".jpg");
		// Kept because the camera writes to this file and returns no path; onActivityResult
		// reports it later.
		photoPath = photo.getAbsolutePath();
		this.multiple = multiple;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		cordova.startActivityForResult(this, intent, TAKE_PICTURE);
	}

	private void choosePicture(String action, int max, boolean multiple) {
		this.multiple = multiple;
		cordova.startActivityForResult(this, new Intent(action).putExtra("max", max), CHOOSE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			getCallbackContext().success("");
			return;
		}
		String[] paths = requestCode == TAKE_PICTURE ? new String[] { photoPath } : data.getStringArrayExtra("paths");
		// When multiple is set, the paths become a JSON array string, for example ["/a.jpg"] for
		// one camera shot; otherwise only the first path is sent.
		getCallbackContext().success(multiple ? new JSONArray(Arrays.asList(paths)).toString() : paths[0]);
	}
}
