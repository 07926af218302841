/*
 * Cordova plugin that offers an app update. execute shows the change description in a dialog and
 * reports the user's choice, "wait" or "update", through the stored static callback. Choosing
 * update shows a spinner and downloads the package on a background thread to wegj.apk in external
 * storage. It then posts back through the Handler to hide the spinner and start installation.
 * Installation goes ahead only when the archive's package name matches this app's and its
 * signatures equal the installed ones; otherwise the file is deleted.
 */
package com.norsavel.hxyche.customplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;
import com.norsavel.hxyche.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class UpdateComm extends CordovaPlugin {
	static CallbackContext callbackContext;
	private static final String TAG = "Update";
	/**
	 * Bound to the looper of the thread that constructs the plugin; download results are posted
	 * through it so pBar and the install intent are handled there.
	 */
	private Handler handler = new Handler();  
	private int newVerCode =1000000;
	private String newVerName ="";

	public static CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public static void setCallbackContext(CallbackContext callbackContext) {
		UpdateComm.callbackContext = callbackContext;
	}

	/**
	 * Read once at construction, so it stays whichever activity was current at that moment.
	 */
	private MainActivity activity = (MainActivity) ApplicationUtil
			.getCurrentActivity();

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Any failure, such as a missing description argument, is swallowed and returns false
		// without a reply.
		boolean res=false;
		try{
			setCallbackContext(callbackContext);
			String update_desc = args.getString(0);
			doNewVersionUpdate(update_desc);
			res=true;
		}
		catch(Exception ex){}
		return res;
	}

	private boolean getServerVerCode() {
		return true;
	}

	/**
	 * 已是最新版本不需要更新
	 */
	private void notNewVersionShow() {
		int verCode = Config.getVerCode(activity);
		String verName = Config.getVerName(activity);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(",\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming this notice finishes the activity.
								activity.finish();
							}
						}).create();// 创建
		dialog.show();
	}
	/**
	 * 更新处理
	 * 
	 */
	private void doNewVersionUpdate(String update_desc) {
		StringBuffer sb = new StringBuffer();
		sb.append("新版改动:\n");
		// Each "|" starts a new line, so "Fixes|Speed" shows as two lines under the heading.
		sb.append(update_desc.replace("|", "\n"));
		// The positive button means postpone and the negative button starts the update.
		Dialog dialog = new AlertDialog.Builder( activity).setTitle(
				"软件更新").setMessage(
						sb.toString())
						.setPositiveButton("以后再说",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										UpdateComm.getCallbackContext().success("wait");
									}
								}).setNegativeButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												UpdateComm.getCallbackContext().success("update");
												// pBar must be created before downFile runs, because
												// downFile shows it at once.
												pBar = new ProgressDialog(activity);
												pBar.setMessage("正在下载请稍候...");
												pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
												downFile("http://updates.example/download/app.apk");
											}
										}).create();// 创建
		dialog.show();
	}
	
	void wait_update() {
		
	}

	public ProgressDialog pBar;
	/**
	 * 实现文件下载
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				try {
					// 对网络资源进行下载其实就是一个从输入流处取得数据保存到本地的过程
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);

					// 此时对象已经含有了通过URL传递相关资源信息，以取得文件长度
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"wegj.apk");

						// 这里就不是用openFileOutput了。那是在手机程序里面的方法，我们是想把他保存在sd卡中
						fileOutputStream = new FileOutputStream(file);

						
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies in 1024-byte chunks until read returns -1, and count totals the
						// bytes; a 2500-byte body is written as 1024, 1024 and 452.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}

					// When getContent returned null no file is written, yet down() still runs and
					// update() checks whatever wegj.apk already exists.
					if (fileOutputStream != null) {

						fileOutputStream.flush();// 好了不要忘了关闭flush栈，否则最后的数据会丢失

						fileOutputStream.close();

						
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();
						}
					});
				}

				catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();
						}
					});
				}
			}

		}.start();
	}

	void down() {
		// pBar and startActivity are touched only through the Handler, never on the download
		// thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	// 安装回调
	void update() {
		// 安装
		File apk = new File(Environment.getExternalStorageDirectory(), "wegj.apk");
		// A file that fails the check is deleted and the install is skipped without a message.
		if (!hasMatchingSignature(apk)) {
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo gives null for an unreadable or non-APK file, and a package name
		// other than this app's is refused before signatures are compared.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares both arrays element by element in order, so the archive must
			// carry exactly the installed signature set.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the archive is refused.
			return false;
		}
	}

}
